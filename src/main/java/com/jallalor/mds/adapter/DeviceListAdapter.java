/*
 * Feeds a ListView with one row per downloadable device data package. Each row shows a fixed
 * device icon, the brand, version and description, and the package's download state. getView
 * inflates or recycles a row and caches its child views in a ViewHolder stored as the row's tag.
 * It then fills the static text and hands the row to updateProgress, which picks the layout, icon
 * and status text from the item's Progress. Tapping the description header flips the description's
 * visibility directly on the row views through toggleExplain, so the expanded state lives in the
 * views and not per item.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jallalor.mds.base.BaseListAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.FileSizeFormat;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.squareup.picasso.Picasso;

import java.util.List;

/**设备下载列表适配器*/
public class DeviceListAdapter extends BaseListAdapter<DownloadVehicleData,ListView> implements SectionIndexer {

    public DeviceListAdapter(Context context, List<DownloadVehicleData> needDownVvList) {
        super(context, needDownVvList);

    }

    /**
     * Every section index resolves to position 0, every position resolves to section 0, and no
     * section objects are exposed, so the list behaves as a single section.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    public class ViewHolder {
        public TextView brandText;//车型
        public TextView versionText;//车型版本
        public ImageView stateIcon;//下载状态图标
        public TextView statusText;//状态文字
        public TextView explainContentText;//车型描述信息
        public TextView fileSizeText;//文件总大小
        public TextView progressSizeText;//已下载大小
        public LinearLayout explainHeader;//车型描述信息 头
        public ImageView brandIcon;//设备图标
        public ProgressBar progressBar;//下载进度条
        public LinearLayout detailLayout;//下载进度
        public LinearLayout beforeDownloadLayout;//下载文件总大小
        public View dividerLine;//分隔线
    }


    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row needs no further
     * findViewById searches. Each id must exist in the row layout, or its field stays null and the
     * later binding fails on it.
     */
    private ViewHolder createViewHolder(View v){
        ViewHolder holder=new ViewHolder();
        holder.brandText=(TextView)v.findViewById(R.id.tvLoadBrand);
        holder.versionText=(TextView)v.findViewById(R.id.tvLoadVersion);
        holder.stateIcon=(ImageView)v.findViewById(R.id.ivDownloadState);
        holder.statusText= (TextView)v.findViewById(R.id.tvLoadFileSize);
        holder.fileSizeText= (TextView)v.findViewById(R.id.tvDownloadBeforeLoadFileSize);
        holder.progressSizeText= (TextView)v.findViewById(R.id.tvDownloadAfterLoadProgressAndFileSize);
        holder.brandIcon= (ImageView)v.findViewById(R.id.ivLoadBrand);
        holder.progressBar=(ProgressBar)v.findViewById(R.id.progressBarLoad);
        holder.explainContentText=(TextView)v.findViewById(R.id.tvExplainContent);
        holder.explainHeader=(LinearLayout)v.findViewById(R.id.llExplainContent);
        TextView tvExplain=(TextView)v.findViewById(R.id.tvExplainLabel);
        holder.detailLayout= (LinearLayout)v.findViewById(R.id.llDownloadDetailContent);
        holder.beforeDownloadLayout= (LinearLayout)v.findViewById(R.id.llDownloadBeforeShow);
        holder.dividerLine=(View)v.findViewById(R.id.dividerLine);
        return holder;
    }

    /**
     * Chooses between two looks. With no Progress the row shows the start icon and the item's
     * total file size. Otherwise it shows the progress bar and a current/total size pair, and then
     * the status picks the icon and status text.
     */
    private void updateProgress(DownloadVehicleData data,ViewHolder holder){
        Progress progress=data.getProgress();
        if(progress==null){
            holder.progressBar.setVisibility(View.GONE);//datalist未下载
            holder.statusText.setText("");
            holder.stateIcon.setImageResource(R.drawable.download_start);
            holder.versionText.setText(data.getMaxver());
            holder.beforeDownloadLayout.setVisibility(View.VISIBLE);//datalist未下载
            holder.progressSizeText.setText("");
            holder.fileSizeText.setVisibility(View.VISIBLE);
            holder.fileSizeText.setText(FileSizeFormat.formatSize(data.getFilesize()));
            return;
        }
        // fraction is treated as 0..1 and scaled to a whole percent, with truncation: a fraction
        // of 0.375 gives 37.
        holder.progressBar.setProgress((int)(progress.fraction*100));
        holder.progressBar.setVisibility(View.VISIBLE);//datalist已下载
        holder.beforeDownloadLayout.setVisibility(View.GONE);//datalist已下载
        holder.detailLayout.setVisibility(View.VISIBLE);
        holder.progressSizeText.setVisibility(View.VISIBLE);
        // Both sizes come from the Progress record here, so the total is the size the downloader
        // reports rather than the item's listed file size.
        holder.progressSizeText.setText(FileSizeFormat.formatSize(progress.currentSize)+"/"+FileSizeFormat.formatSize(progress.totalSize));
        holder.fileSizeText.setVisibility(View.GONE);
        switch (progress.status){
            case Progress.LOADING://下载中
                // While loading, the status line is the formatted speed followed by "/S", and the
                // icon switches to pause.
                holder.statusText.setText(FileSizeFormat.formatSize(progress.speed)+"/S");
                holder.stateIcon.setImageResource(R.drawable.download_pause);
                break;

            case Progress.WAITING://等待
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.statusText.setText(R.string.str_download_waitting_msg);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;

            case Progress.FINISH://完成
                holder.stateIcon.setImageResource(R.drawable.download_finish);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setText(R.string.str_download_and_unzip_finish_msg);
                // Clearing the size pair leaves only the finished message on a completed row.
                holder.progressSizeText.setText("");
                break;
            // PAUSE and NONE share one look: the pause message, the continue icon and a visible
            // bar.
            case Progress.PAUSE://暂停
            case Progress.NONE:
                holder.statusText.setText(R.string.str_download_pause_msg);
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            // A failed task uses the same continue icon as a paused one but hides the bar.
            case Progress.ERROR://失败
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.statusText.setText(R.string.str_download_failed_msg);
                holder.progressBar.setVisibility(View.GONE);

                break;
            case Progress.UNZIPPING://解压中
                holder.statusText.setText(R.string.str_download_unzipping_msg);
                holder.stateIcon.setImageResource(R.drawable.download_pause);
                break;
        }

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // items and context come from BaseListAdapter, so position must lie within items.
        final DownloadVehicleData data = items.get(position);
        ViewHolder holder;
        // A new row view is inflated and tagged with a fresh holder only the first time. A
        // recycled view reuses its holder, so every view written for one item has to be written
        // again for the next.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_load_child_new, null);
            holder=createViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // The icon is always the same bundled drawable, which Picasso also uses as its placeholder
        // and error image.
        loadDeviceImage(holder.brandIcon);
        // A null brand becomes empty text, so a recycled row does not keep the previous item's
        // brand.
        if (data.getVehicleBrand() == null) {
            holder.brandText.setText("");
        } else {
            holder.brandText.setText(data.getVehicleBrand());
        }
        holder.versionText.setText(data.getMaxver());
        holder.explainHeader.setTag(position);//记录位置
        // A new listener is attached on every bind and replaces the one left from the row's
        // earlier item.
        holder.explainHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExplain(view);
            }
        });
        // language is dereferenced here, so it must be set before any row is bound.
        if(StrTableUtils.language.equals("en_US")){//判断语言是否是英文 显示固定英文
            holder.explainContentText.setText("Optimization update");
        }else{
            holder.explainContentText.setText(data.getDesc());
        }
        // Runs last, so its visibility choices and, for the not-downloaded case, its version text
        // are what the row finally shows.
        updateProgress(data,holder);
        return convertView;
    }

    private void loadDeviceImage(ImageView imageView){
        Picasso.with(context).load(R.drawable.device_vci).placeholder(R.drawable.device_vci).error(R.drawable.device_vci).into(imageView);

    }

    /**
     * v is the clicked header, and both labels are searched inside it, so they must be descendants
     * of that header. The content's current visibility decides the next state: GONE becomes
     * VISIBLE with the explain_hide arrow, and anything else becomes GONE with the explain_show
     * arrow.
     */
    private void toggleExplain(View v){
        final TextView tvExplain=(TextView)v.findViewById(R.id.tvExplainLabel);
        final TextView tvExplainValue=(TextView)v.findViewById(R.id.tvExplainContent);
        boolean visible=false;
        if(tvExplainValue.getVisibility()==View.GONE){
            tvExplainValue.setVisibility(View.VISIBLE);
            visible=true;
        }else {
            tvExplainValue.setVisibility(View.GONE);
        }
        Drawable drawable=null;
        if(visible)
            drawable = context.getResources().getDrawable(R.drawable.explain_hide);
        else
            drawable = context.getResources().getDrawable(R.drawable.explain_show);
        // setCompoundDrawables draws each drawable within its own bounds, so the arrow is given
        // its minimum size here. Without that it would have empty bounds and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable []drawables=tvExplain.getCompoundDrawables();
        //取得左图
        Drawable leftDrawable =drawables[0];
        // The existing left drawable is kept and given the same kind of bounds. A null left
        // drawable is passed through unchanged.
        if(leftDrawable!=null) leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        tvExplain.setCompoundDrawables(leftDrawable, null, drawable, null);
    }
}
