/*
 * Builds a root view once per instance and reuses it across view recreation, running initViews on
 * each view creation and initData once the activity exists. Its main job is routing activity
 * results through nested fragments: a child's startActivityForResult climbs the chain of
 * BaseFragment parents, each remembering which child asked, and the top one starts the activity.
 * The result then walks back down those remembered children until one with nothing pending handles
 * it in handleActivityResult. It also hides the soft keyboard on pause.
 */
package com.jallalor.mds.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context activityContext;

    public View rootView;
    protected PreferenceStore sharedFileUtils;

    /**
     * The child whose request this fragment forwarded upward; set while a result is outstanding
     * and cleared once the result is passed down.
     */
    private BaseFragment pendingFragment;

    // Routes the request through the parent fragment so the result is delivered back to the sender.
    private void forwardStartActivityForResult(Intent intent, int resultCode, BaseFragment sender) {
        // Records the sender before going further up so the result can retrace this path; the
        // resultCode argument is used as the request code.
        this.pendingFragment = sender;

        Fragment parentFragment = getParentFragment();
        if (parentFragment == null || !(parentFragment instanceof BaseFragment)) {
            super.startActivityForResult(intent, resultCode);
        } else {
            ((BaseFragment)parentFragment).forwardStartActivityForResult(intent, resultCode, this);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    public abstract void initData(Bundle savedInstanceState);

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.pendingFragment != null) {
            this.pendingFragment.onActivityResult(requestCode, resultCode, data);
            this.pendingFragment = null;
        }
        else {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initViews has already run when initData is called.
        initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("==BaseFragment", "=onCreate=");
        activityContext = getActivity();

        try {
            getActivity();
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } catch (Exception e) {
        }
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedFileUtils = PreferenceStore.getInstance(getActivity(), "shared_file");
        // When the view is recreated, the cached rootView may still sit in its old container; a
        // view can have only one parent, so it is detached first.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every view creation, including when rootView was reused, so initViews must
        // tolerate running again on the same views.
        initViews();
        return rootView;
    }

    public abstract void initViews();

    @Override
    public void onPause() {
        super.onPause();
        // getCurrentFocus() returns null when no view has focus; the catch absorbs that and any
        // other failure so pausing is not interrupted.
        try {
            InputMethodManager im = (InputMethodManager) (getActivity())
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    protected void lazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.logInfo("==BaseFragment", "=setUserVisibleHint=");
        if (getUserVisibleHint()) {
            onVisible();
            Logger.logInfo("==BaseFragment", "==setUserVisibleHint1111=" + isVisibleToUser);
        } else {
            onInvisible();
            Logger.logInfo("==BaseFragment", "==setUserVisibleHint2222=" + isVisibleToUser);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null || !(parentFragment instanceof BaseFragment)) {
            // A top-level fragment clears pendingFragment so the result of its own request goes to
            // its own handleActivityResult.
            this.pendingFragment = null;
            super.startActivityForResult(intent, requestCode);
        } else {
            ((BaseFragment)parentFragment).forwardStartActivityForResult(intent, requestCode, this);
        }
    }

    public android.app.Activity getHostActivity() { return getActivity(); }
}
