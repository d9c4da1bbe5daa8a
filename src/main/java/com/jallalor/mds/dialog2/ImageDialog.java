/*
 * Shows an image file from disk inside an AlertDialog whose title comes from a string resource.
 * The constructor only stores the activity and path; each call to show2 builds, shows and returns
 * a new dialog, replacing the one kept in the field.
 */
package com.jallalor.mds.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallalor.mds.hjgc60.R;

public class ImageDialog {
    private AlertDialog dialog;
    private Activity  activity;
    private ImageView imageView;
    private String    imagePath;
    public ImageDialog(Activity activity, String  imagePath){
        this.activity = activity;
        this.imagePath = imagePath;
    }
    public AlertDialog show2(){
        LinearLayout  layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.mdslist_show_image,null);
        imageView = (ImageView) layout.findViewById(R.id.mdslistimage);
        // A null or empty path leaves the ImageView without a bitmap. Backslashes become forward
        // slashes before decoding, so "a\b.png" is read as "a/b.png".
        if(imagePath != null && !imagePath.equals("")){
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath.replace("\\","/"));
            imageView.setImageBitmap(bitmap);
        }

        // Both buttons have empty labels and only dismiss. They reach the dialog through the
        // field, which is assigned from show() before any click can run.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.str_VIN_image_position))
                .setView(layout)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageDialog.this.dialog.dismiss();
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageDialog.this.dialog.dismiss();
                    }
                })
                .show();
        return  dialog;
    }
}
