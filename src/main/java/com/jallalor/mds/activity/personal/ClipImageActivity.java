/*
 * Crops an image passed as the intent's data, using one of three ClipViewLayout views chosen by
 * the int "type" extra, which defaults to 1. ViewUtils.inject fills the annotated fields in
 * onCreate, and that must happen before setListener uses cancel and ok. onResume shows only the
 * chosen layout and loads the image into it. OK clips the image, writes it as a JPEG in the cache
 * directory and returns that file's Uri with RESULT_OK, while cancel just finishes.
 */
package com.jallalor.mds.activity.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.view.ClipViewLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends ActivityBase implements View.OnClickListener {
    @ViewInject(R.id.clipViewLayout1)
    private ClipViewLayout clipLayoutOne;
    @ViewInject(R.id.clipViewLayout2)
    private ClipViewLayout clipLayoutTwo;
    @ViewInject(R.id.clipViewLayout3)
    private ClipViewLayout clipLayoutThree;
    @ViewInject(R.id.btn_cancel)
    private TextView       cancel;
    @ViewInject(R.id.bt_ok)
    private TextView       ok;
    /**
     * 1, 2 or 3 selects a layout. Any other value loads no image, and saveCroppedImage then finds
     * no bitmap and returns without finishing.
     */
    private int            type;


    /**
     * Clips from the layout that matches type. A null bitmap is logged and the activity stays open
     * with no result.
     */
    private void saveCroppedImage() {
        Bitmap zoomedCropBitmap = null;
        if (type == 1) {
            zoomedCropBitmap = clipLayoutOne.clip();
        } else if (type == 2) {
            zoomedCropBitmap = clipLayoutTwo.clip();
        } else if (type == 3) {
            zoomedCropBitmap = clipLayoutThree.clip();
        }
        if (zoomedCropBitmap == null) {
            Log.e("android", "zoomedCropBitmap == null");
            return;
        }

        // The millisecond timestamp in the name gives each crop its own cache file.
        Uri uri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis()
                + ".jpg"));
        if (uri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    // Writes the bitmap as JPEG at quality 90.
                    zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            } catch (IOException ex) {
                Log.e("android", "Cannot open file: " + uri, ex);
            } finally {
                // The stream is closed in finally whether or not compress succeeded or opening
                // threw.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The file Uri goes back as the result data and the activity closes.
            Intent intent = new Intent();
            intent.setData(uri);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initData() {
        // Read once in onCreate; onResume and saveCroppedImage both depend on it.
        type = getIntent().getIntExtra("type", 1);
    }

    private void setListener() {
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.bt_ok:
            saveCroppedImage();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initData();
        setListener();
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image is loaded here rather than in onCreate, so it is set again each time the
        // activity resumes.
        if (type == 1) {
            clipLayoutOne.setVisibility(View.VISIBLE);
            clipLayoutTwo.setVisibility(View.GONE);
            clipLayoutThree.setVisibility(View.GONE);
            clipLayoutOne.setImageSrc(getIntent().getData());
        } else if (type == 2) {
            clipLayoutTwo.setVisibility(View.VISIBLE);
            clipLayoutOne.setVisibility(View.GONE);
            clipLayoutThree.setVisibility(View.GONE);
            clipLayoutTwo.setImageSrc(getIntent().getData());
        } else if (type == 3) {
            clipLayoutThree.setVisibility(View.VISIBLE);
            clipLayoutOne.setVisibility(View.GONE);
            clipLayoutTwo.setVisibility(View.GONE);
            clipLayoutThree.setImageSrc(getIntent().getData());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip_image;
    }

}
