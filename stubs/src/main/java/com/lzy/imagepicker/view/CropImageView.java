// Stands in for ImagePicker's CropImageView (Maven Central does not serve ImagePicker); only its
// crop-frame shapes are used here.
package com.lzy.imagepicker.view;

/**
 * Not a view here, unlike ImagePicker's CropImageView, which extends ImageView.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
