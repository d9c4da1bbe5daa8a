// Stands in for ImagePicker's GlideImageLoader (Maven Central does not serve ImagePicker): the loader the
// app hands the picker; the picker's own screens, which would show images with it, are not here.
package com.lzy.imagepicker.loader;

/**
 * Has no methods here, because this ImageLoader declares none; ImagePicker's GlideImageLoader
 * loads and shows images with Glide.
 */
public class GlideImageLoader implements ImageLoader {
}
