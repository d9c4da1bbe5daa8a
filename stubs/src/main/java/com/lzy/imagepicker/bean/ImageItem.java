// Stands in for ImagePicker's ImageItem (Maven Central does not serve ImagePicker): one image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    /**
     * Only the path here; ImagePicker's ImageItem also has name, size, width and height.
     */
    public String path;
}
