// Stands in for the ImagePicker build's picker host (an addition to ImagePicker, kept beside its
// GlideImageLoader): the screen that opens the picker and gets its results.
package com.lzy.imagepicker.loader;

import android.app.Activity;

public interface Host {
    Activity getActivity();
}
