/*
 * Hosts one full-size ImageView fed by setImageSrc; clip() renders what that view currently shows
 * into an offscreen bitmap and returns its centred square as a new bitmap.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows an image and cuts out the centred square of what is shown.
 */
public class ClipViewLayout extends FrameLayout {

    private ImageView imageView;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // CENTER_CROP makes the image cover the whole view, so the square cut from the render
        // holds no empty margin.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageSrc(Uri uri) {
        imageView.setImageURI(uri);
    }

    /**
     * Returns null while the view has no size.
     */
    public Bitmap clip() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(shown));
        int side = Math.min(width, height);
        // The side is the shorter dimension and the offsets centre it: a 300x500 view gives a
        // 300x300 square starting at (0, 100).
        return Bitmap.createBitmap(shown, (width - side) / 2, (height - side) / 2, side, side);
    }
}
