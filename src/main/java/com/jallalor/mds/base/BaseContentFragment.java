/*
 * Wraps each subclass layout inside a shared base frame, keeps the fragment registered with the
 * default EventBus while its view exists, and offers helpers that launch activities with a slide
 * transition. Visibility-hint changes are mirrored into userVisible and routed to onVisible, which
 * calls lazyLoad, or to onInvisible. A posted Message triggers refresh on the main thread.
 */
package com.jallalor.mds.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.callback.MenuCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseContentFragment extends Fragment {

    /**
     * Mirrors the last hint passed to setUserVisibleHint; stays false until a hint arrives.
     */
    public boolean userVisible = false;

    protected MenuCallback callback;

    protected PreferenceStore sharedFileUtils;
    protected RelativeLayout contentLayout;

    /**
     * Resets the stored login and device fields, closes the vehicle authorisation manager, clears
     * the application's login user and signs the analytics profile off. sharedFileUtils is
     * assigned only in onCreateView, so call this after the view exists.
     */
    protected void clearUserSession() {
        C90Application application = C90Application.getInstance();

        sharedFileUtils.setUserVci("");
        sharedFileUtils.setVciFunctionPowers("");
        sharedFileUtils.setLoginUser("");
        VehicleAuthorManager.getInstance().close();
        sharedFileUtils.setVciStatus("");
        sharedFileUtils.setVciImpose("");
        sharedFileUtils.setVciCount(0);
        sharedFileUtils.setGuid("");
        application.setLoginUser(null);
        MobclickAgent.onProfileSignOff();
    }

    public abstract int getLayoutId();

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedFileUtils = PreferenceStore.getInstance(getActivity(), "shared_file");
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        // Paired with the unregister in onDestroyView, so events reach the fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rlContent);

        // Inflating with contentLayout as parent but attachToRoot false gives the child that
        // layout's params; addView then attaches it.
        View childView = inflater.inflate(getLayoutId(), contentLayout, false);
        contentLayout.addView(childView);
        return view;
    }

    public void startActivityNewTask(Intent intent, Class<?> cls) {
        intent.setClass(getContext(), cls);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void openActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void loginAgain() {
    }

    public PreferenceStore getSharedFileUtils() {
        return sharedFileUtils;
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
    }

    /**
     * Catch-all subscriber on the posting thread; it also gives every subclass at least one
     * subscriber method, which EventBus requires for register to succeed.
     */
    @Subscribe
    public void onEvent(Object action) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {
        refresh();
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
        // Every hint change calls onVisible or onInvisible, so lazyLoad can run more than once per
        // fragment.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    public android.app.Activity getHostActivity() { return getActivity(); }
}
