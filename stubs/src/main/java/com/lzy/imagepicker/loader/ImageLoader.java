// Stands in for ImagePicker's ImageLoader (Maven Central does not serve ImagePicker): what the
// picker uses to show images.
package com.lzy.imagepicker.loader;

import java.io.Serializable;

/**
 * Declares nothing here; ImagePicker's ImageLoader declares displayImage and clearMemoryCache.
 */
public interface ImageLoader extends Serializable {
}
