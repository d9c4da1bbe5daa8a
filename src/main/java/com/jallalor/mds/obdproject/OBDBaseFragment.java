/*
 * Base for fragments hosted by an OBDBaseActivity: onCreateView inflates a shared frame layout and
 * places the subclass layout from getLayoutId inside its content area. Navigation calls
 * (addFragment, goBack, startActivityOfClass) go through the host captured in onAttach. The
 * preference store is fetched in onCreateView, so subclasses must call super.onCreateView before
 * they read sharedFileUtils.
 */
package com.jallalor.mds.obdproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public abstract class OBDBaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by addFragmentAt, goBack and startActivityOfClass, so those calls
     * need the fragment to be attached.
     */
    private OBDBaseActivity activity;
    protected PreferenceStore sharedFileUtils;
    protected RelativeLayout contentLayout;

    private <T extends OBDBaseFragment> void addFragmentAt(T fragment, boolean addToBackStack, int pos) {
        activity.switchFragment(this, fragment, addToBackStack, pos);
    }

    public void handleResult(int op, int result, @Nullable Bundle data) {
    }

    public void goBack() {
        activity.onBackPressed();
    }

    /**
     * Fragment.instantiate builds the instance through its public no-argument constructor and sets
     * args as its arguments; the cast is unchecked but holds because cls names T.
     */
    public final <T extends OBDBaseFragment> T newFragment(Class<T> cls,
                                                           Bundle args) {
        return (T) Fragment
                .instantiate(getContext(), cls.getName(), args);
    }

    public PreferenceStore getSharedFileUtils() {
        return sharedFileUtils;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an OBDBaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (OBDBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.sharedFileUtils = PreferenceStore.getInstance(getActivity(), "shared_file");
        View parent = inflater.inflate(R.layout.fragment_obd_base_layout, container, false);
        contentLayout = (RelativeLayout) parent.findViewById(R.id.rlContent);
        // Inflated without attaching and then added, so it takes its layout params from
        // contentLayout, the rlContent view of the shared frame.
        View contentView = inflater.inflate(getLayoutId(), contentLayout, false);
        contentLayout.addView(contentView);
        return parent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public abstract int getLayoutId();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    protected final <T extends Activity> void startActivityOfClass(Class<T> cls) {
        startActivity(new Intent(activity, cls));
    }

    /**
     * Delegates with position -1 to the host's switchFragment, which receives this fragment as
     * well as the new one.
     */
    public final <T extends OBDBaseFragment> void addFragment(T fragment, boolean addToBackStack) {
        addFragmentAt(fragment, addToBackStack, -1);
    }

    public void loginAgain() {
    }

    public Activity getHostActivity() { return getActivity(); }

    final void onHostEvent(@NonNull OBDBaseActivity.FragmentOptions msg) {
    }

}
