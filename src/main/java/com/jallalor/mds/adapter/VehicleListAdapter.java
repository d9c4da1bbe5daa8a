/*
 * Feeds a ListView with one row per vehicle data package, showing its icon, brand, version, size,
 * description and download state. getView recycles rows through a ViewHolder tag. It loads the
 * icon from a local copy under StoragePaths.menuDir, or from AppConfig.functionImageUrl, and saves
 * downloaded icons to that local path. It then passes the row to updateProgress, which falls back
 * to showNotDownloaded when there is no Progress or a finished package's unzip directory is
 * missing. Expansion of each description is kept per position in expandedStates, which is filled
 * at construction, flipped by the header click and reapplied on every bind. The SectionIndexer
 * methods map between positions and the first character of each item's sort letter.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.FileSizeFormat;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**车型列表适配器*/
public class VehicleListAdapter extends BaseListAdapter<DownloadVehicleData,ListView> implements SectionIndexer {
    /**
     * Image shown while an icon is loading and when loading fails.
     */
    private int placeholderRes=R.drawable.car_auto;
    /**
     * Keys are list positions. getView and the click handler unbox the stored value, so every
     * position that gets bound needs an entry.
     */
    private Map<Integer,Boolean> expandedStates=new HashMap<>();//车型描述说明展开状态表

    public VehicleListAdapter(Context context, List<DownloadVehicleData> datas) {
        super(context, datas);
        // All descriptions start collapsed, with one entry for each item present when the adapter
        // is built.
        initExpandedStates(datas.size(),false);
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
        public ImageView brandIcon;//车型图标
        public ProgressBar progressBar;//下载进度条
        public LinearLayout detailLayout;//下载进度
        public LinearLayout beforeDownloadLayout;//下载文件总大小
        public View dividerLine;//分隔线
    }
    /**
     * Looks up each child view once per inflated row. The holder is stored as the row's tag and
     * reused when the row is recycled.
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
        LinearLayout ly= (LinearLayout)v.findViewById(R.id.linear_view);
        holder.dividerLine=(View)v.findViewById(R.id.dividerLine);
        return holder;
    }
    /**
     * Ends in one of two looks. With no Progress, or a finished task whose unzip directory is
     * gone, the row uses the not-downloaded look. Otherwise it shows the bar and size pair and
     * lets the status choose the icon and text.
     */
    private void updateProgress(DownloadVehicleData data,ViewHolder holder){
        Progress progress=data.getProgress();
        if(progress==null){
            showNotDownloaded(data,holder);
            return;
        }
        // unzipPath is read for every non-null Progress, so it must be set even before a download
        // finishes.
        File file=new File(progress.unzipPath);
        //已完成但解压目录不存在，按未下载处理
        if(progress.status==Progress.FINISH&&!file.exists()){
            showNotDownloaded(data,holder);
            return;
        }
        // fraction is scaled to a truncated whole percent: a fraction of 0.5 gives 50.
        holder.progressBar.setProgress((int)(progress.fraction*100));
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.beforeDownloadLayout.setVisibility(View.GONE);//datalist已下载
        holder.detailLayout.setVisibility(View.VISIBLE);
        holder.progressSizeText.setVisibility(View.VISIBLE);
        // The total is the item's own listed file size, not progress.totalSize, so the pair reads
        // current downloaded size over package size.
        holder.progressSizeText.setText(FileSizeFormat.formatSize(progress.currentSize)+"/"+FileSizeFormat.formatSize(data.getFilesize()));
        switch (progress.status){
            case Progress.LOADING://下载中
                holder.stateIcon.setImageResource(R.drawable.download_pause);
                // While loading, the status line is the formatted speed followed by "/S".
                holder.statusText.setText(FileSizeFormat.formatSize(progress.speed)+"/S");
                break;
            case Progress.WAITING://等待
                holder.stateIcon.setImageResource(R.drawable.download_pause);
                holder.statusText.setText(R.string.str_download_waitting_msg);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            case Progress.FINISH://完成
                if(new File(progress.unzipPath).exists()){
                    holder.stateIcon.setImageResource(R.drawable.download_finish);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusText.setText(R.string.str_download_and_unzip_finish_msg);
                    holder.progressSizeText.setText("");
                }else{
                    holder.progressBar.setVisibility(View.GONE);
                }
                break;
            case Progress.ERROR://失败
                // The exception message is compared exactly with three known texts to choose a
                // specific message. A null exception or any other message falls back to the
                // generic failure text.
                if(progress.exception!=null&&"unzip file failed!".equals(progress.exception.getMessage())) {
                    holder.statusText.setText(R.string.str_download_unzip_failed);
                }else if(progress.exception!=null&&"storage_exception".equals(progress.exception.getMessage())){
                    holder.statusText.setText(R.string.str_download_storage_error);
                }else if(progress.exception!=null&&"response_illegal".equals(progress.exception.getMessage())){
                    holder.statusText.setText(R.string.str_download_response_illegal);
                }else {
                    holder.statusText.setText(R.string.str_download_failed_msg);
                }
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.progressBar.setVisibility(View.GONE);
                break;
            // PAUSE and NONE share one look: the pause message, the continue icon and a visible
            // bar.
            case Progress.PAUSE://暂停
            case Progress.NONE:
                holder.statusText.setText(R.string.str_download_pause_msg);
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            // Unzipping keeps the bar and size pair that were set above and shows the pause icon.
            case Progress.UNZIPPING://解压中
                holder.statusText.setText(R.string.str_download_unzipping_msg);
                holder.stateIcon.setImageResource(R.drawable.download_pause);
                break;
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // items and context come from BaseListAdapter, so position must lie within items.
        final DownloadVehicleData model = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_load_child_new, null);
            holder=createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Backslashes in the client path become forward slashes before the local path and the URL
        // are built, so a\b becomes a/b.
        String clientPath=model.getClientPath().replace("\\","/");
        loadIcon(clientPath,model.getIconName(),holder.brandIcon);
        // A null brand becomes empty text, so a recycled row does not keep the previous item's
        // brand.
        if (model.getVehicleBrand() == null) {
            holder.brandText.setText("");
        } else {
            holder.brandText.setText(model.getVehicleBrand());
        }
        if (model.getLifecycle() == 0) {
            holder.versionText.setText(model.getMaxver() + context.getString(R.string.test_version));
        } else {
            holder.versionText.setText(model.getMaxver());
        }

        holder.versionText.setText(model.getMaxver());
        // The size text is filled for every row. updateProgress decides whether its container is
        // visible.
        holder.fileSizeText.setText(FileSizeFormat.formatSize(model.getFilesize()));
        holder.explainHeader.setTag(position);//记录位置
        holder.explainHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the tag set on this header during the latest bind, so
                // after recycling the click acts on the item the row currently shows. It flips the
                // stored state and updates only this header's views.
                int p=(int)view.getTag();
                if(expandedStates.get(p)){
                    expandedStates.put(p, false);
                    setExplainExpanded(false,view);
                }else{
                    expandedStates.put(p, true);
                    setExplainExpanded(true,view);
                }
            }
        });
        // language is dereferenced here, so it must be set before any row is bound.
        if(StrTableUtils.language.equals("en_US")){//判断语言是否是英文 显示固定英文
            holder.explainContentText.setText("Optimization update");
        }else{
            holder.explainContentText.setText(model.getDesc());
        }
        // Reapplying the stored state on each bind makes a recycled row show its current item's
        // expansion, not the previous item's.
        setExplainExpanded(expandedStates.get(position),holder.explainHeader);
        // Runs last, so its visibility and text choices override the static values written above.
        updateProgress(model,holder);


        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top for the first item whose sort letter, uppercased, starts with the
        // character whose code equals sectionIndex. For example, section 66 matches the first item
        // whose sort letter starts with b or B. Returns -1 when nothing matches, and every sort
        // letter must be non-empty for charAt(0).
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the code of the first sort-letter character as stored, without case change, so
        // an item sorted under A yields 65.
        return items.get(position).getSortLetter().charAt(0);
    }

    private void initExpandedStates(int size,boolean value){
        // Stores value for each index from 0 to size-1. A size of 0 leaves the map empty.
        for(int i=0;i<size;i++){
            expandedStates.put(i,value);
        }
    }

    /**
     *设置图标
     */
    private void loadIcon(String clientPath,String iconName,ImageView imageView){
        final ImageView iv=imageView;
        // The local path and the URL share the relative part clientPath/iconName, so the cached
        // copy sits under menuDir at the same relative place the icon has under functionImageUrl.
        final String urlPath= clientPath+File.separator+iconName;
        String localPath= StoragePaths.menuDir+urlPath;
        final File localFile=new File(localPath);
        // An existing local file is used as is, so the icon is not fetched from the network again
        // while that file exists.
        if(localFile.exists()){
            //直接加载
            Picasso.with(context).load(localFile).placeholder(placeholderRes).error(placeholderRes).into(iv);
        }else{
            File icoParent=new File(StoragePaths.menuDir+clientPath);
            // The parent folders are created before the fetch so that saveBitmap in the success
            // callback has a directory to write into.
            if(!icoParent.exists())icoParent.mkdirs();
            String accessUrl= AppConfig.functionImageUrl+urlPath;
            // Picasso's memory and network caches are bypassed for the remote fetch, and the saved
            // local file serves as the cache instead.
            Picasso.with(context).load(accessUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(placeholderRes).error(placeholderRes).into(iv, new Callback() {
                @Override
                public void onSuccess() {
                    // Picasso calls this after the fetched image has been placed in the view, so
                    // the bitmap is read back from the ImageView and written to localFile. The
                    // next bind of this icon then takes the local branch.
                    BitmapDrawable drawable=(BitmapDrawable)iv.getDrawable();
                    Bitmap bitmap=drawable.getBitmap();
                    FileUtils2.saveBitmap(localFile,bitmap);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /***
     * 设置描述说明展开
     * @param expanded
     */
    private void setExplainExpanded(boolean expanded,View v){
        // v is the header, and both labels are searched inside it, so they must be descendants of
        // that header.
        final TextView tvExplain=(TextView)v.findViewById(R.id.tvExplainLabel);
        final TextView tvExplainValue=(TextView)v.findViewById(R.id.tvExplainContent);
        Drawable expandDrawable=null;
        if(expanded){
            expandDrawable=context.getResources().getDrawable(R.drawable.explain_hide);
            tvExplainValue.setVisibility(View.VISIBLE);
        }else{
            expandDrawable=context.getResources().getDrawable(R.drawable.explain_show);
            tvExplainValue.setVisibility(View.GONE);
        }
        // setCompoundDrawables draws each drawable within its own bounds, so the arrow is given
        // its minimum size here. Without that it would have empty bounds and not appear.
        expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());
        Drawable []drawables=tvExplain.getCompoundDrawables();
        //取得左图
        Drawable leftDrawable =drawables[0];
        // The existing left drawable is kept and given the same kind of bounds. A null left
        // drawable is passed through unchanged.
        if(leftDrawable!=null) leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        tvExplain.setCompoundDrawables(leftDrawable, null, expandDrawable, null);
    }

    private void showNotDownloaded(DownloadVehicleData data,ViewHolder holder){
        // Not-downloaded look: the start icon, an empty status line, no bar, no size pair, and the
        // total file size visible.
        holder.progressBar.setVisibility(View.GONE);//datalist未下载
        holder.statusText.setText("");
        holder.stateIcon.setImageResource(R.drawable.download_start);

        // A lifecycle of 0 appends the test_version string to the version, so version 2.1 would
        // show as 2.1 followed by that string.
        if (data.getLifecycle() == 0) {
            holder.versionText.setText(data.getMaxver() + context.getString(R.string.test_version));
        } else {
            holder.versionText.setText(data.getMaxver());
        }

        holder.beforeDownloadLayout.setVisibility(View.VISIBLE);//datalist未下载
        holder.progressSizeText.setText("");
        holder.fileSizeText.setVisibility(View.VISIBLE);
        holder.fileSizeText.setText(FileSizeFormat.formatSize(data.getFilesize()));
    }
}
