/*
 * Inflates the view_pin layout into itself and keeps the id_icon_end image, so its picture can be
 * swapped later by resource id. Every constructor calls initView, so that child exists before
 * setEndPinImg is used.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallalor.mds.hjgc60.R;

public class PinView extends RelativeLayout {

    private ImageView endPinImage;

    public PinView(Context context) {
        super(context);
        initView(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pin, this);
        endPinImage = (ImageView) findViewById(R.id.id_icon_end);
        ImageView shadowPinImage = (ImageView) findViewById(R.id.id_icon_shadow);

    }

    public void setEndPinImg(int endPimResId) {
        // The id must name a drawable resource, which is loaded from this view's resources and set
        // as the image.
        endPinImage.setImageDrawable(getResources().getDrawable(endPimResId));
    }
}
