/*
 * Binds vehicle function menu entries into fixed-size cards. Each card gets a paper background
 * chosen by position from twelve drawables, the entry's caption, a label shown when the entry
 * reports permission, and an icon loaded with Picasso. In icon mode, the icon comes only from a
 * local file under basePath. Otherwise the local file is tried first with caches bypassed. If it
 * is absent, the image is fetched from a URL built on AppConfig.functionImageUrl and saved to that
 * local path, so later binds find it on disk. Entries with an empty caption get only the size and
 * background.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util.FileUtils;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SpecialFuncAdapter extends BaseListAdapter<VehicleMenu> {
    private String basePath;
    private Context context;
    /**
     * Card width and height in pixels, applied to every item's paper layout.
     */
    private int itemWidth, itemHeight;
    /**
     * Shared between binds; each call overwrites it with the drawable for the current position.
     */
    private Drawable background;
    /**
     * The twelve backgrounds that bindViewHolder cycles through by position.
     */
    private int[] paperDrawables = new int[]{R.drawable.paper00, R.drawable.paper01, R.drawable.paper02,
            R.drawable.paper03, R.drawable.paper04, R.drawable.paper05, R.drawable.paper06,
            R.drawable.paper07, R.drawable.paper08, R.drawable.paper09, R.drawable.paper10, R.drawable.paper11};
    private boolean loadIcon;//是否加载效果icon图

    public SpecialFuncAdapter(Context context, List<VehicleMenu> data, String basePath, int itemWidth, int itemHeight) {
        this(context, data, basePath, itemWidth, itemHeight, false);

    }

    @Override
    public void bindViewHolder(ViewHolder holder, VehicleMenu data, int position) {
        holder.getTextView(R.id.tvFuncName).setText(data.getCaption());
        // The label is a fixed string, shown only when isHavePermission is true and hidden
        // otherwise.
        if (data.isHavePermission()) {
            holder.getTextView(R.id.tvBuy).setText("购买");
            holder.getTextView(R.id.tvBuy).setVisibility(View.VISIBLE);
        } else {
            holder.getTextView(R.id.tvBuy).setVisibility(View.GONE);
        }

        Resources res = context.getResources();

        // Example: position 13 maps to 13 % 12 = 1, the second drawable, while positions below 12
        // map to themselves.
        int itemIndex = position >= 12 ? position % 12 : position;
        background = res.getDrawable(paperDrawables[itemIndex]);

        // getCaption must not return null here; an empty caption skips icon loading.
        if (!data.getCaption().isEmpty()) {
            if (loadIcon) {// 特殊功能 显示 icon图和本地名称
                holder.getTextView(R.id.tvFuncName).setText(data.getCaption());
                holder.getView(R.id.relativeLayout_paper).setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
                holder.getView(R.id.relativeLayout_paper).setBackground(background);
                // Icon mode joins basePath and path with no separator and uses the icon name
                // unchanged.
                File icon = new File(basePath + data.getPath() + File.separator + data.getIcon());
                if (icon.exists())
                    Picasso.with(context).load(icon).fit().placeholder(R.drawable.car_auto).error(R.drawable.car_auto).into(holder.getImageView(R.id.ivFuncIcon));
            } else {
                try {
                    holder.getView(R.id.relativeLayout_paper).setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
                    holder.getView(R.id.relativeLayout_paper).setBackground(background);
                    // Backslashes in the icon name become the platform separator, so an icon named
                    // img\a.png becomes img/a.png.
                    String uri = basePath + File.separator + data.getPath() + File.separator + data.getIcon().replace("\\", File.separator);
                    final File file = new File(uri);
                    // Both NO_CACHE policies make Picasso skip its memory and disk caches, so the
                    // current file content is read on each bind.
                    if (file.exists())
                        Picasso.with(context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.car_auto).error(R.drawable.car_auto).into(holder.getImageView(R.id.ivFuncIcon));
                    else {
                        // The missing directories are created before the download so the save in
                        // onSuccess has a directory to write into.
                        File parentDir = new File(file.getParent());
                        if (!parentDir.exists())
                            parentDir.mkdirs();
                        // The remote URL adds "MOBILE" and the same relative path as the local
                        // file, so a downloaded image lands exactly where the local check looks
                        // next time.
                        Picasso.with(context).load(AppConfig.functionImageUrl + "MOBILE" + File.separator + data.getPath() + File.separator + data.getIcon().replace("\\", File.separator)).placeholder(R.drawable.car_auto).error(R.drawable.car_auto).into(holder.getImageView(R.id.ivFuncIcon), new Callback() {
                            @Override
                            public void onSuccess() {
                                // The cast relies on Picasso having set a BitmapDrawable; its
                                // bitmap is written to the local file.
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) holder.getImageView(R.id.ivFuncIcon).getDrawable();
                                // 可以保存图片
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                FileUtils.saveBitmap(file, bitmap);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building paths or starting a load falls back to the
                    // default car image.
                    holder.getImageView(R.id.ivFuncIcon).setImageResource(R.drawable.car_auto);
                }
            }
        } else {
            // Entries without a caption still get the fixed size and background, so they match the
            // other cards.
            holder.getView(R.id.relativeLayout_paper).setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            holder.getView(R.id.relativeLayout_paper).setBackground(background);
        }

    }

    /**
     * loadIcon selects local-only icon loading; the five-argument constructor passes false.
     */
    public SpecialFuncAdapter(Context context, List<VehicleMenu> data, String basePath, int itemWidth, int itemHeight, boolean loadIcon) {
        super(context, data, R.layout.specil_func_list_item_view);
        this.basePath = basePath;
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.loadIcon = loadIcon;

    }

}
