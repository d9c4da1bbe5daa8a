// Stands in for the ImagePicker build's picker helper (an addition to ImagePicker, kept beside its
// GlideImageLoader). Without ImagePicker's screens, the select dialog opens the system's image
// chooser (the dialog layouts are not used) and the preview opens the system's image viewer, which
// deletes nothing; the host hands its activity results to onActivityResult.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageHelper {
    private static final int REQUEST_SELECT = 0x1601;
    private static final int REQUEST_PREVIEW = 0x1602;

    private static Callback callback;
    private static ArrayList<ImageItem> previewImages;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (requestCode == REQUEST_SELECT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            ImageItem item = new ImageItem();
            item.path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            ArrayList<ImageItem> images = new ArrayList<>();
            images.add(item);
            callback.onSelectResult(images);
        } else if (requestCode == REQUEST_PREVIEW) {
            callback.onPreviewResult(previewImages);
        }
    }

    public static void setCallback(Callback callback) {
        ImageHelper.callback = callback;
    }

    public static void showSelectDialog(Host host, int dialogLayoutId, int itemLayoutId) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        host.getActivity().startActivityForResult(intent, REQUEST_SELECT);
    }

    public static void startPreview(Host host, ArrayList<ImageItem> images, int position, boolean deletable) {
        previewImages = images;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = images.get(position).path;
        intent.setDataAndType(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path), "image/*");
        host.getActivity().startActivityForResult(intent, REQUEST_PREVIEW);
    }
}
