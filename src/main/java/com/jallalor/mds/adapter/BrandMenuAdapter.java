/*
 * Binds vehicle brand menu entries into list rows and maps rows to sort-letter sections for a
 * fast-scroll index. Each getView call reuses a cached ViewHolder, then sets the row highlight, an
 * alphabet header or a no-permission divider, the buy button, the version label and the icon. An
 * icon loads from a local file when that file exists. Otherwise Picasso fetches it over HTTP and
 * saves it to that file, so later binds read it from disk. Neither setter refreshes the list, so
 * the caller must call notifyDataSetChanged after changing the selection or the permission mode.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jallalor.mds.base.BaseListAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class BrandMenuAdapter extends BaseListAdapter<VehicleMenu, ListView> implements SectionIndexer {

    /**
     * Same list handed to the base class; every row lookup here reads from it.
     */
    private List<VehicleMenu> menus;
    private Context appContext;
    private LayoutInflater inflater;
    /**
     * Local icon root; with the StoragePaths.menuDir prefix removed it also forms the server path
     * for downloads.
     */
    private String iconBasePath;// 图标路径前半部
    private String dataPath;
    private boolean showIcon;
    private boolean showPermission;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;


    public BrandMenuAdapter(Context context, List<VehicleMenu> items, String dataPath, boolean showIcon, boolean showPermission) {
        super(context, items);
        this.menus = items;
        this.appContext = context;
        this.dataPath = dataPath;
        this.showIcon = showIcon;
        this.showPermission = showPermission;
        inflater = LayoutInflater.from(appContext);
        // When the path contains All/, its last four characters are dropped, so base/All/ becomes
        // base/ and icons resolve against the parent folder.
        if (this.dataPath.contains("All/")) {
            iconBasePath = this.dataPath.substring(0, this.dataPath.length() - 4);
        } else {
            iconBasePath = this.dataPath;
        }
    }

    /**
     * Used on the next bind only; call notifyDataSetChanged afterwards.
     */
    public void setShowPermission(boolean showPermission) {
        this.showPermission = showPermission;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Scans rows in order and returns the first one whose upper-cased sort letter equals the
     * section code, e.g. section 65 matches a row starting with A. Returns -1 when nothing matches
     * or a row lookup throws.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        try {
            for (int i = 0; i < getCount(); i++) {
                char sectionIndexChar = menus.get(i).getSortLetter().toUpperCase().charAt(0);
                if (sectionIndexChar == sectionIndex) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns the first character of the sort letter as its char code without upper-casing, so b
     * gives 98, while the reverse lookup upper-cases.
     */
    @Override
    public int getSectionForPosition(int position) {
        char index = menus.get(position).getSortLetter().charAt(0);
        return index;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_listview_choosebrand, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.ivCBMenu);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.ivCBMenuNew);
            holder.name = (TextView) convertView.findViewById(R.id.tvCBName);
            holder.version = (TextView) convertView.findViewById(R.id.tvCBVersion);
            holder.index = (TextView) convertView.findViewById(R.id.tvCBIndex);
            holder.buyButton = convertView.findViewById(R.id.tvBuy);
            holder.permissionText = convertView.findViewById(R.id.tvPermission);
            holder.updateText = convertView.findViewById(R.id.tvHaveUpdate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because recycled views keep the previous row's colour.
        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.color.button_focused_color);
        } else {
            convertView.setBackgroundResource(R.color.button_normal_color);
        }

        // The letter header shows only on the first row of a run with the same sort letter, so the
        // list must be sorted by letter; permission mode hides all headers.
        if (showPermission || (position != 0 && menus.get(position).getSortLetter().equals(menus.get(position - 1).getSortLetter()))) {
            holder.index.setVisibility(View.GONE);
        } else {
            holder.index.setVisibility(View.VISIBLE);
            holder.index.setText(menus.get(position).getSortLetter());
        }
        holder.permissionText.setVisibility(View.GONE);
        if (menus.get(position).isHavePermission()) {
            holder.buyButton.setVisibility(View.GONE);
        } else {
            holder.buyButton.setVisibility(View.VISIBLE);
        }

        // In permission mode the label appears where the permission flag differs from the previous
        // row (the XOR is true only then), or on row 0 when that row lacks permission.
        if (showPermission && ((position != 0 &&
                menus.get(position).isHavePermission() ^ menus.get(position - 1).isHavePermission()))) {
            holder.permissionText.setVisibility(View.VISIBLE);
            holder.permissionText.setText("无权限");
        } else if (showPermission && position == 0 && !menus.get(position).isHavePermission()) {
            holder.permissionText.setVisibility(View.VISIBLE);
            holder.permissionText.setText("无权限");
        } else {
            holder.permissionText.setVisibility(View.GONE);
        }
        holder.name.setText(menus.get(position).getCaption());
        String versionCode = menus.get(position).getVersion();
        // Life cycle 0 always shows the version with the test-version text appended, or that text
        // alone when no version is set; for other values an empty version hides the label.
        if (menus.get(position).getLifeCycle() == 0) {
            holder.version.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(versionCode)) {
                versionCode = appContext.getString(R.string.test_version);
            } else {
                versionCode = versionCode + appContext.getString(R.string.test_version);
            }
            holder.version.setText(versionCode);
        } else if (TextUtils.isEmpty(versionCode)) {
            holder.version.setVisibility(View.GONE);
        } else {
            holder.version.setVisibility(View.VISIBLE);
            holder.version.setText(versionCode);
        }

        if (showIcon) {
            holder.icon.setVisibility(View.VISIBLE);
            if (this.dataPath != null) {
                // Backslashes in the icon name become slashes before base, menu path and icon name
                // are joined.
                String iconPath = iconBasePath + menus.get(position).getPath() + "/" + menus.get(position).getIcon().replace("\\", "/");
                final File iconFile = new File(iconPath);
                if (iconFile.exists()) {
                    Picasso.with(appContext).load(iconFile).placeholder(R.drawable.car_auto).error(R.drawable.car_auto).into(holder.icon);
                } else {
                    // Makes sure the menu folder exists so the downloaded bitmap can be written.
                    File dirt = new File(this.dataPath + menus.get(position).getPath());
                    if (!dirt.exists()) {
                        dirt.mkdirs();
                    }
                    // Cuts the menuDir prefix off the local base to get the relative path placed
                    // after AppConfig.functionImageUrl.
                    String str = iconBasePath.substring(StoragePaths.menuDir.length(), iconBasePath.length());
                    final String webIconPath = str + menus.get(position).getPath() + "/" + menus.get(position).getIcon().replace("\\", "/");
                    final ViewHolder holder2 = holder;
                    // Caching is turned off so each miss goes to the network. On success the
                    // bitmap is written to iconFile, and the local branch handles the next bind. A
                    // failed download leaves the car_auto image.
                    Picasso.with(appContext).load(AppConfig.functionImageUrl + webIconPath).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).
                            placeholder(R.drawable.car_auto).error(R.drawable.car_auto).
                            into(holder.icon, new Callback() {

                                @Override
                                public void onSuccess() {
                                    Bitmap bitmap = ((BitmapDrawable) holder2.icon.getDrawable()).getBitmap();
                                    FileUtils2.saveBitmap(iconFile, bitmap);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
            }
            // After the life cycle 0 branch, versionCode is never empty, so those entries show the
            // update text whenever they are flagged as newly downloaded. newIcon stays hidden in
            // both branches.
            if (menus.get(position).isNewDownLoad() && !TextUtils.isEmpty(versionCode)) {
                holder.newIcon.setVisibility(View.GONE);
                holder.updateText.setVisibility(View.VISIBLE);
                holder.updateText.setText(appContext.getString(R.string.version_have_update));
            } else {
                holder.newIcon.setVisibility(View.GONE);
                holder.updateText.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.newIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views looked up once per inflated row and stored as the row's tag.
     */
    private class ViewHolder {
        private ImageView icon;
        private ImageView newIcon;
        private TextView name;
        private TextView index;
        private TextView version;
        private TextView buyButton;
        private TextView permissionText;
        private TextView updateText;//需要升级文案
    }
}
