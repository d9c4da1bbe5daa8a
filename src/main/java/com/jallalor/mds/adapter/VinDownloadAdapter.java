/*
 * Shows per-brand VIN database packages in a ListView, each with an icon, version, size, an
 * expandable explanation and download progress. getView fills the fixed fields and restores each
 * row's explanation state from expandedStates through toggleExplain. updateProgress then draws the
 * progress, or falls back to showIdleState when the entry has no Progress. The adapter also
 * implements SectionIndexer, so a list can jump to the first entry whose sort letter matches a
 * section character.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.util3.FileSizeFormat;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.DsTarget;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VinDownloadAdapter extends BaseListAdapter<DownloadVinDbData, ListView> implements SectionIndexer{

    /**
     * Holds one explanation flag per position, filled with false for positions 0 to size-1 of the
     * list given to the constructor. getView and the click handler read it by position and unbox
     * the value, so every position shown must have an entry.
     */
    private Map<Integer, Boolean> expandedStates = new HashMap<>(); //存储状态：根据position存储boolean类型

    public VinDownloadAdapter(Context context, List<DownloadVinDbData> mList) {
        super(context, mList);
        // Every row starts with its explanation collapsed.
        setAllExpanded(mList.size(), false);
    }

    private DownloadViewHolder createViewHolder(View convertView) {
        // Looks up the row's views once, so recycled rows skip the findViewById calls.
        DownloadViewHolder viewHolder = new DownloadViewHolder();
        viewHolder.brandName = convertView.findViewById(R.id.tvLoadBrand);
        viewHolder.versionText = convertView.findViewById(R.id.tvLoadVersion);
        viewHolder.stateIcon = convertView.findViewById(R.id.ivDownloadState);
        viewHolder.fileSizeText = convertView.findViewById(R.id.tvLoadFileSize);
        viewHolder.beforeLoadSizeText = convertView.findViewById(R.id.tvDownloadBeforeLoadFileSize);
        viewHolder.afterLoadProgressText = convertView.findViewById(R.id.tvDownloadAfterLoadProgressAndFileSize);
        viewHolder.brandIcon = convertView.findViewById(R.id.ivLoadBrand);
        viewHolder.progressBar = convertView.findViewById(R.id.progressBarLoad);
        viewHolder.explainContent = convertView.findViewById(R.id.tvExplainContent);
        viewHolder.explainLayout = convertView.findViewById(R.id.llExplainContent);
        viewHolder.detailLayout = convertView.findViewById(R.id.llDownloadDetailContent);
        viewHolder.beforeShowLayout = convertView.findViewById(R.id.llDownloadBeforeShow);
        final TextView element = convertView.findViewById(R.id.tvExplainLabel);
        return viewHolder;
    }

    private void updateProgress(DownloadVinDbData vinDb, DownloadViewHolder holder) {
        // A null Progress means no download has started, and the idle layout is shown instead.
        // Otherwise the pre-download block and size are hidden, and the detail line shows the
        // current size over the total package size. The status switch then sets the icon and the
        // status text.
        Progress progress = vinDb.getProgress();
        if (progress == null) {
            showIdleState(vinDb, holder);
            return;
        }
        // fraction is multiplied by 100 and truncated to an int, so 0.376 gives 37.
        holder.progressBar.setProgress((int) (progress.fraction * 100));
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.beforeShowLayout.setVisibility(View.GONE);
        holder.detailLayout.setVisibility(View.VISIBLE);
        holder.afterLoadProgressText.setVisibility(View.VISIBLE);
        holder.afterLoadProgressText.setText(String.format("%s/%s",
                FileSizeFormat.format(progress.currentSize),
                FileSizeFormat.format(vinDb.getRouteInfo().getSize())));
        holder.beforeLoadSizeText.setVisibility(View.GONE);
        switch (progress.status) {
            // shown as paused
            case Progress.NONE:
            case Progress.PAUSE:
                holder.fileSizeText.setText(R.string.str_download_pause_msg);
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            // waiting
            case Progress.WAITING:
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.fileSizeText.setText(R.string.str_download_waitting_msg);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            // downloading: show the speed
            case Progress.LOADING:
                // Only this case and UNZIPPING show the pause icon, and the progress bar keeps the
                // VISIBLE state set above.
                holder.stateIcon.setImageResource(R.drawable.download_pause);
                holder.fileSizeText.setText(String.format("%s/S", FileSizeFormat.format(progress.speed)));
                break;
            // failed
            case Progress.ERROR:
                holder.stateIcon.setImageResource(R.drawable.download_continue);
                holder.fileSizeText.setText(R.string.str_download_failed_msg);
                holder.progressBar.setVisibility(View.GONE);
                break;
            // finished: done once the database folder of the target exists
            case Progress.FINISH:
                // The target is JSON that is parsed into a DsTarget, whose country and brand give
                // the folder checked below. If that folder is missing, only the progress bar is
                // hidden; fileSizeText and stateIcon are not set in that branch. An empty or null
                // target skips the check and shows the row as finished at once.
                if(!TextUtils.isEmpty(progress.downloadTarget)){
                    DsTarget dsTarget = GsonUtils.fromJson(progress.downloadTarget, DsTarget.class);
                    String vciDBDir = VciDBManager.getVciDBDir(dsTarget.getCountry(), dsTarget.getBrand());
                    if(new File(vciDBDir).exists()){
                        holder.stateIcon.setImageResource(R.drawable.download_finish);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.fileSizeText.setText(R.string.str_download_and_unzip_finish_msg);
                        holder.afterLoadProgressText.setText("");
                    }else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }else {
                    holder.stateIcon.setImageResource(R.drawable.download_finish);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.fileSizeText.setText(R.string.str_download_and_unzip_finish_msg);
                    holder.afterLoadProgressText.setText("");
                }
                break;
            // unzipping
            case Progress.UNZIPPING:
                holder.fileSizeText.setText(R.string.str_download_unzipping_msg);
                holder.stateIcon.setImageResource(R.drawable.download_pause);
                break;
            // Any other status leaves the icon and the status text unchanged.
            default:
                break;
        }
    }

    private void setAllExpanded(int size, boolean expand) {
        for (int i = 0; i < size; i++) {
            expandedStates.put(i, expand);
        }
    }

    /**
     * Shows or hides the explanation text under v and swaps the label's right-hand arrow:
     * explain_hide when expanded, explain_show when collapsed. setCompoundDrawables uses each
     * drawable's existing bounds, so bounds are set from the minimum size on the new right
     * drawable and on the kept left drawable; without bounds the icons would not show.
     */
    private void toggleExplain(boolean isExpanded, View v) {
        Drawable drawable;
        // v must contain both the label and the content views, and getView passes explainLayout.
        final TextView label = v.findViewById(R.id.tvExplainLabel);
        final TextView explanationContent = v.findViewById(R.id.tvExplainContent);
        if (isExpanded) {
            drawable = context.getResources().getDrawable(R.drawable.explain_hide);
            explanationContent.setVisibility(View.VISIBLE);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.explain_show);
            explanationContent.setVisibility(View.GONE);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable leftDrawable = label.getCompoundDrawables()[0];
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        }

        label.setCompoundDrawables(leftDrawable, null, drawable, null);
    }

    private void showIdleState(DownloadVinDbData downloadVinDbData, DownloadViewHolder holder) {
        // Used when no download exists: start icon, empty status text, and the package size in the
        // pre-download block. Lifecycle 0 adds the test-version string after the version, so
        // version 1.2 shows as V1.2 followed by that string, while any other lifecycle shows V1.2.
        holder.progressBar.setVisibility(View.GONE);
        holder.fileSizeText.setText("");
        holder.stateIcon.setImageResource(R.drawable.download_start);
        if (downloadVinDbData.getLifecycle() == 0) {
            holder.versionText.setText(String.format("V%s%s", downloadVinDbData.getRouteInfo().getVersion(), context.getString(R.string.test_version)));
        } else {
            holder.versionText.setText(String.format("V%s", downloadVinDbData.getRouteInfo().getVersion()));
        }
        holder.beforeShowLayout.setVisibility(View.VISIBLE);
        holder.afterLoadProgressText.setText("");
        holder.beforeLoadSizeText.setVisibility(View.VISIBLE);
        holder.beforeLoadSizeText.setText(FileSizeFormat.format(downloadVinDbData.getRouteInfo().getSize()));
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the top for the first item whose upper-cased sort letter starts with the
        // section character, so section 66 ('B') matches a sort letter "b...". Returns -1 when
        // nothing matches. Every sort letter must be non-empty, since charAt(0) is read.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the code of the first character as stored, without upper-casing, so "k" gives
        // 107.
        return items.get(position).getSortLetter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        DownloadViewHolder holder;
        DownloadVinDbData downloadVinDbData = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_load_child_new, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        // Picasso loads the brand icon from a local file into the reused ImageView and shows
        // car_auto until the image is loaded.
        Picasso.with(context)
                .load(new File(downloadVinDbData.getIconPath()))
                .placeholder(R.drawable.car_auto)
                .into(holder.brandIcon);


        if (downloadVinDbData.getBrandName() == null) {
            holder.brandName.setText("");
        } else {
            holder.brandName.setText(downloadVinDbData.getBrandName());
        }

        if (downloadVinDbData.getLifecycle() == 0) {
            holder.versionText.setText(String.format("V%s%s", downloadVinDbData.getRouteInfo().getVersion(), context.getString(R.string.test_version)));
        } else {
            holder.versionText.setText(String.format("V%s", downloadVinDbData.getRouteInfo().getVersion()));
        }
        // The position is stored on the layout, so the click handler reads the row's current
        // position from the view it receives.
        holder.explainLayout.setTag(position);
        // For the en_US language the description is replaced by a fixed English line; any other
        // language shows getDesc().
        if (StrTableUtils.language.equals("en_US")) {
            holder.explainContent.setText("Optimization update");
        } else {
            holder.explainContent.setText(downloadVinDbData.getDesc());
        }
        holder.explainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the stored flag and redraws only this row's explanation, without a full
                // notifyDataSetChanged.
                int position = (Integer) v.getTag();
                if (expandedStates.get(position)) {
                    expandedStates.put(position, false);
                    toggleExplain(false, v);
                } else {
                    expandedStates.put(position, true);
                    toggleExplain(true, v);
                }
            }
        });
        // Re-applies the saved state on every bind, since a recycled row may still show another
        // item's expanded explanation.
        toggleExplain(expandedStates.get(position), holder.explainLayout);
        // Runs after the fixed fields are set; for an entry without Progress, showIdleState sets
        // the version text again in the same format.
        updateProgress(downloadVinDbData, holder);
        return convertView;
    }

    public class DownloadViewHolder {
        public TextView brandName;
        public TextView versionText;
        public TextView fileSizeText;
        public ImageView stateIcon;
        public TextView beforeLoadSizeText;
        public TextView afterLoadProgressText;
        public ImageView brandIcon;
        public ProgressBar progressBar;
        public TextView explainContent;
        public LinearLayout explainLayout;
        public LinearLayout detailLayout;
        public LinearLayout beforeShowLayout;
    }
}
