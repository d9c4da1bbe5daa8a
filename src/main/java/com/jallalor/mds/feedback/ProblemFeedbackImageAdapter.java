/*
 * Grid adapter for feedback screenshots. It shows each bitmap with a delete button and, while
 * under the limit, one extra add tile at the end. Deletes are only reported through
 * ListImageChange: the owner changes the list and can pass a new one to
 * notifyDataSetChanged(List).
 */
package com.jallalor.mds.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

public class ProblemFeedbackImageAdapter extends BaseListAdapter<Bitmap> {

    private Context context;
    private final String TAG = getClass().getSimpleName();
    private List<Bitmap> mBitmaps;
    private ListImageChange listImageChange;
    private boolean isHaveImage = false;
    /**
     * Maximum number of tiles shown, counting the add tile while room remains; both setImageCount
     * and setMaxImages change it.
     */
    private int maxImages = 7;


    public ProblemFeedbackImageAdapter(Context context, List<Bitmap> list, ListImageChange listImageChange) {
        super(context, list, R.layout.layout_problem_feedback_image_adapter);
        this.mBitmaps = list;
        this.listImageChange = listImageChange;
        this.context = context;
    }


    public interface ListImageChange {
        void remove(int index);
    }

    @Override
    public int getItemCount() {
        // One slot is counted for the add tile. With maxImages 7, six bitmaps give 7 items. Seven
        // bitmaps give 8, which exceeds 7, so the count drops to 7 and the add tile disappears.
        int i = 1;
        if (mBitmaps != null) {
            i += mBitmaps.size();
        }
        if (i > maxImages) {   //达到图片上限，不再显示添加按钮
            i = mBitmaps.size();
        }
        return i;
    }

    public int getMaxImages() {
        return maxImages;
    }

    public void notifyDataSetChanged(List<Bitmap> bitmapList) {
        this.mBitmaps = bitmapList;
        this.notifyDataSetChanged();
    }

    public void setImageCount(int Count) {
        maxImages = Count;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, Bitmap bitmap, int position) {


        // Positions inside the bitmap list show that bitmap, and the position past the end is the
        // add tile. The bitmap argument is not used; mBitmaps is read instead.
        if (mBitmaps != null && position < mBitmaps.size()) {
            Glide.with(context).load(mBitmaps.get(position)).apply
                    (new RequestOptions().priority(Priority.HIGH).centerCrop()).into(viewHolder.getImageView(R.id.feedback_imageView));
            viewHolder.getButton(R.id.bt_delete).setVisibility(View.VISIBLE);
            viewHolder.getButton(R.id.bt_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter removes nothing itself; the callback must update the list before
                    // this refresh can show the change.
                    listImageChange.remove(position);
                    ProblemFeedbackImageAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            // The add tile image is chosen by StrTableUtils.language, with a separate drawable for
            // "en_US".
            if (StrTableUtils.language.equals("en_US")) {
                Glide.with(context).load(R.drawable.net_image_add_en).apply(new
                        RequestOptions().priority(Priority.HIGH).fitCenter()).into(viewHolder.getImageView(R.id.feedback_imageView));
            } else {
                Glide.with(context).load(R.drawable.net_image_add).apply(new
                        RequestOptions().priority(Priority.HIGH).fitCenter()).into(viewHolder.getImageView(R.id.feedback_imageView));
            }

            // FIT_XY is set after the Glide request, and the add tile has no delete button.
            viewHolder.getImageView(R.id.feedback_imageView).setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.getButton(R.id.bt_delete).setVisibility(View.GONE);
        }
    }
}
