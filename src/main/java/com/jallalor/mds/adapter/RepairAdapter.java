/*
 * Binds repair recommendations to list rows, showing each item's text and, when a matching image
 * file exists, that image. Image files are looked up under the directory passed to the
 * constructor.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.diagnosis.dtc.Recommendations;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class RepairAdapter extends BaseListAdapter<Recommendations> {

    private String imagePath;

    public RepairAdapter(Context context, List<Recommendations> items, String img) {
        super(context, items, R.layout.item_dialog_repair);
        this.imagePath = img;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Recommendations item, int position) {
        // A null item is skipped, leaving the row as it was last bound.
        if (item != null) {
            holder.getTextView(R.id.tv_detail_repair).setText(item.getText());
            // The path is the directory plus the item's image name, so "/sdcard/repair" and
            // "a.png" give "/sdcard/repair/a.png". If no such file exists the image view is
            // hidden; otherwise Picasso loads it with car_auto as both placeholder and error
            // image.
            String path = imagePath + File.separator + item.getImg();
            Log.e("DTC", "path=" + imagePath + File.separator + item.getImg());
            File file = new File(path);
            if (file.exists()) {
                holder.getImageView(R.id.img_repair).setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(file).placeholder(R.drawable.car_auto).error(R.drawable.car_auto).into(holder.getImageView(R.id.img_repair));
            } else {
                holder.getImageView(R.id.img_repair).setVisibility(View.GONE);
            }
        }
    }
}
