/*
 * Shows a full-screen dialog fragment whose image Glide loads from a fixed PNG in the download
 * directory. The ad's link and description come from JSON kept in the PreferenceStore given to the
 * constructor. Tapping the image opens IWebViewActivity on that link and closes the dialog.
 * Tapping the close view only closes it. onCreate sets the dialog style, then onCreateView builds
 * the views, sets click listeners and loads the ad.
 */
package com.jallalor.mds.dialog2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.jallalor.mds.activity.IWebViewActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.advertise.AdvertiseBean;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.File;

/**
 * 首页弹窗广告
 */
@SuppressLint("ValidFragment")
public class AdvertiseDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView adImage;
    /**
     * Stays null when the fragment is made with the no-argument constructor, and then no ad
     * metadata is parsed.
     */
    private PreferenceStore homeData;
    /**
     * Filled by loadAdvertise; while it is null, tapping the image does nothing.
     */
    private AdvertiseBean.Advertise advertise;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public AdvertiseDialogFragment() {
    }

    public AdvertiseDialogFragment(PreferenceStore home) {
        homeData = home;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ims_advertise_layout, container, false);
        // Color 0 is fully transparent, so only the inflated layout is visible over the screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        View cancelImg = view.findViewById(R.id.btn_dialog_close);
        cancelImg.setOnClickListener(this);
        // Must be assigned before loadAdvertise, which uses it as the Glide target.
        adImage = (ImageView) view.findViewById(R.id.davertise_img);
        adImage.setOnClickListener(this);
        loadAdvertise();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_close:
                dismiss();
                break;
            case R.id.davertise_img:
                // Without parsed metadata there is no URL to open, so the tap is ignored and the
                // dialog stays open.
                if (advertise != null) {
                    Intent intent = new Intent(getActivity(), IWebViewActivity.class);
                    android.os.Bundle extras = new Bundle();
                    extras.putString("URL", advertise.getForwardUrl());
                    extras.putString("TITLE", advertise.getMessageDesc());
                    extras.putString("result", "home");
                    intent.putExtras(extras);
                    startActivity(intent);
                    // Closes the dialog once the web page is launched, so it does not reappear
                    // when the user comes back.
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // and not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    private void loadAdvertise() {
        if (homeData != null) {
            advertise = GsonUtils.fromJson(homeData.getHomeAdvertise(), AdvertiseBean.Advertise.class);
        }
        // The image path does not depend on the metadata, so the picture shows even when advertise
        // is null.
        String advPath = StoragePaths.downloadDir + File.separator + "hjg-home-advertise.png";
        Glide.with(this).load(advPath).into(adImage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
