/*
 * Lists photos picked for upload with their names, and lets each filled entry be removed. Binding
 * only shows the UploadPhotoInfo state. Removal is handed to the PhotoRemoveListener together with
 * the row position.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.model.UploadPhotoInfo;

import java.util.List;

public class UploadPhotoAdapter extends BaseListAdapter<UploadPhotoInfo> {
    public interface PhotoRemoveListener {
        void remove(int pos);
    }

    /**
     * Must not be null, because both delete handlers call it without a check.
     */
    private PhotoRemoveListener removeListener;

    public UploadPhotoAdapter(Context context, List<UploadPhotoInfo> list, PhotoRemoveListener removeListener) {
        super(context, list, R.layout.layout_upload_photo_adapter);
        String tag = getClass().getSimpleName();
        this.removeListener = removeListener;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void bindViewHolder(ViewHolder holder, UploadPhotoInfo entity, int position) {
        ImageView iv = holder.getImageView(R.id.feedback_imageview);
        // An entry without a bitmap hides the delete area and clears the image, so a recycled row
        // does not keep showing the previous photo.
        if (entity.getBitmap() != null) {
            holder.getView(R.id.relatDel).setVisibility(View.VISIBLE);
            iv.setImageBitmap(entity.getBitmap());
        } else {
            holder.getView(R.id.relatDel).setVisibility(View.GONE);
            iv.setImageBitmap(null);
        }
        holder.getTextView(R.id.tvName).setText(entity.getPhotoName());
        // The delete area and the delete button both report the same position, captured at bind
        // time. Their handlers are replaced on each bind, so a recycled row reports its own
        // position.
        holder.getView(R.id.relatDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeListener.remove(position);
            }
        });
        holder.getButton(R.id.problem_feedback_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeListener.remove(position);
            }
        });
    }

}
