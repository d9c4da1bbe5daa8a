// Stands in for the ImagePicker build's result callback (an addition to ImagePicker, kept beside its
// GlideImageLoader): the images left after a preview, and the images picked.
package com.lzy.imagepicker.loader;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public interface Callback {
    void onPreviewResult(ArrayList<ImageItem> images);

    void onSelectResult(ArrayList<ImageItem> images);
}
