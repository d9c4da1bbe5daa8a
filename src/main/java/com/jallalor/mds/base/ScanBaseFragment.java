/*
 * Base for screens hosted by ScanBaseActivity: it caches its root view across view recreation,
 * stays registered with the default EventBus from onResume until onDestroy, and hands navigation
 * to the host through switchFragment, popToRoot and onBackPressed. A pending record supplied
 * through setPendingRequest holds result flags and saved state. On a lost Bluetooth link,
 * subclasses either return to the root screen or show a non-cancelable countdown dialog; both
 * paths drop the loaded protocol library.
 */
package com.jallalor.mds.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jallalor.mds.dialog2.TimingDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.b.vciview.VciView;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base fragment for the screens hosted by {@link ScanBaseActivity}.
 */

public abstract class ScanBaseFragment extends Fragment implements VciView, TimingDialog.Builder.TimingListener, View.OnClickListener {
    protected PreferenceStore sharedFileUtils;

    public View rootView;
    /**
     * Static, so it is shared by every instance; dismissDialog closes whichever dialog any
     * instance stored last.
     */
    protected static Dialog alertDialog;
    private ScanBaseActivity scanActivity;

    /**
     * setPendingData writes into this record and fails with a NullPointerException if
     * setPendingRequest never set it.
     */
    private ScanBaseActivity.FragmentRecord pendingRequest;

    @Override
    public PreferenceStore getSharedFileUtils() {
        return sharedFileUtils;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ScanBaseActivity, or this cast throws ClassCastException; the
        // reference backs every navigation call.
        this.scanActivity = (ScanBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        sharedFileUtils = PreferenceStore.getInstance(getActivity(), "shared_file");
        // setBusy and updateView run before createContentView, so on first creation rootView is
        // still null while updateView runs.
        setBusy(false);
        updateView();

        if (rootView == null) {
            rootView = createContentView(inflater, container);
        }

        // A cached rootView may still be attached to the previous container; a view can have only
        // one parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();

        // onResume runs each time the fragment returns to the foreground, and EventBus rejects a
        // second registration of the same subscriber, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected abstract void updateView();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    public void setFullScreen() {
        int systemUiVisibility;
        // The two flag sets differ only in IMMERSIVE_STICKY versus LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // The flags go to the decor view, the window attributes and the window's fullscreen flag;
        // nothing happens when there is no activity or window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private <T extends ScanBaseFragment> void startFragmentInternal(T fragment, boolean clearTask, int targetRequestCode) {
        scanActivity.switchFragment(this, fragment, clearTask, targetRequestCode);
    }

    public final <T extends ScanBaseFragment> void startFragment(T fragment, int targetRequestCode) {
        // clearTask is always true for this entry point.
        startFragmentInternal(fragment, true, targetRequestCode);
    }

    protected final void setPendingData(int resultCode, @NonNull Bundle savedState) {
        pendingRequest.restoreFlags = resultCode;
        pendingRequest.savedState = savedState;
    }

    /**
     * Package-private, so only classes in this package can attach the pending record.
     */
    final void setPendingRequest(@NonNull ScanBaseActivity.FragmentRecord pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    protected void setBusy(boolean value) {
    }

    public void onResultReceived(int requestCode, int resultCode, @Nullable Bundle data) {
    }

    protected void showMessage(String msg) {
        // Skips showing when the fragment is detached, since the dialog needs a live activity.
        if (isAdded() && getActivity() != null) {
            LoadingDialog.show(getActivity(), msg, false, false, false, null);
        }
    }

    protected void cancelToast() {
        LoadingDialog.dismiss();
    }

    public final <T extends ScanBaseFragment> T createFragment(Class<T> clazz, Bundle args) {
        // Fragment.instantiate creates the class reflectively through its public no-argument
        // constructor and attaches args; the cast matches because the instance is built from
        // clazz.
        return (T) Fragment.instantiate(getContext(), clazz.getName(), args);
    }

    protected void onStateChanged(int state) {
    }

    protected void onBackgroundChanged(int state) {
    }

    protected void onBluetoothDisconnected() {
        // The protocol library is dropped and the shared dialog closed before the host pops back
        // to its root screen, after which fullscreen mode is reapplied.
        ProtocolLibLoader.getInstance().deleteLibrary();
        dismissDialog();
        scanActivity.popToRoot();
        setFullScreen();
    }

    public void handleBack() {
        scanActivity.onBackPressed();
    }

    protected void dismissDialog() {
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    protected void clearProtocolState() {
        DataCache.clearByteCache();
        DataCache.clearListCache();
        ProtocolLibLoader.getInstance().deleteLibrary();
    }

    // Shows a non-cancelable countdown dialog after the Bluetooth link is lost.
    protected void showDisconnectDialog() {
        // Closes any dialog already held in the shared field and clears cached protocol data
        // before the new dialog replaces it.
        dismissDialog();
        clearProtocolState();

        TimingDialog.Builder timingBuilder = new TimingDialog.Builder(getActivity());
        timingBuilder.setSummary(getString(R.string.str_alert_info_caption));
        timingBuilder.setMessage(getString(R.string.bluetooth_disconnected_will_return_home));
        timingBuilder.setTimeout(5);
        timingBuilder.bindContext(getContext());
        timingBuilder.setTimingListener(this);
        timingBuilder.setCancelable(false);
        alertDialog = timingBuilder.create();
        alertDialog.setOwnerActivity(getActivity());
        // Non-cancelable is set on both the builder and the built dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void loginAgain() {
    }

    protected void setMainLeftBackBtClOnClickListener(View.OnClickListener listener) {
    }

    protected void setMainLeftJbtLogoOnClickListener(View.OnClickListener listener) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void refreshView() {
    }

    /**
     * Sticky, so the last sticky Message posted is delivered when the fragment registers in
     * onResume; priority 100 places it ahead of lower-priority main-thread subscribers. The body
     * is empty for subclasses to override.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = true)
    public void onEvent(Message msg) {
    }
}
