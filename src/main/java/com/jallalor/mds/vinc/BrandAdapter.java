/*
 * Lists vehicle brands, each row showing the route menu's CnBrand text and a logo file that
 * Picasso loads over a placeholder drawable. buildCategoryDir chooses a base folder under
 * StoragePaths.menuDir from the brand name and the category given to setCategory, and
 * buildLogoPath looks inside the trimmed brand folder below that base. getPositionForSection maps
 * an index letter to the first matching row.
 */
package com.jallalor.mds.vinc;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.presenter.ResourceUpdatePresenter;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.VehicleCountryChildBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class BrandAdapter extends BaseListAdapter<VehicleCountryChildBean> {
    public BrandAdapter(Context context, List<VehicleCountryChildBean> list) {
        super(context, list, R.layout.vinc_select_brand_list_item);
    }

    // Uses the first PNG in the brand's folder, otherwise <brand>.png inside that folder
    private String buildLogoPath(String enCountry, String enBrand) {
        String baseDir = buildCategoryDir(enCountry, enBrand.trim());
        // Example with no category, country C and brand " B1 ": the base is
        // menuDir/DIAGNOSIS/Function/C/ and the folder is .../C/B1/. A folder that does not exist
        // gives an empty path, and since listFiles returns files in no guaranteed order, any one
        // of several PNGs may be picked.
        String imagePath = baseDir + enBrand.trim() + File.separator;
        try {
            File imgFile = new File(imagePath);
            if (!imgFile.exists())
                return "";
            File[] files = imgFile.listFiles(new ResourceUpdatePresenter.PngFilter());
            if (files != null && files.length > 0)
                return files[0].toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath + enBrand.trim() + ".png";
    }

    @NonNull
    private String buildCategoryDir(String enCountry, String enBrand) {
        String baseDir = "";
        // Brand names containing OBDII ignore the category and place the brand folder directly
        // under DIAGNOSIS. For other brands, a null or empty category selects DIAGNOSIS/Function,
        // and a set category replaces that whole prefix.
        if (enBrand.contains("OBDII")) {
            baseDir = StoragePaths.menuDir +
                    "DIAGNOSIS" +
                    File.separator +
                    enBrand +
                    File.separator +
                    enCountry +
                    File.separator;
        } else {
            if (TextUtils.isEmpty(enCallFuncTable)) {
                baseDir = StoragePaths.menuDir +
                        "DIAGNOSIS" +
                        File.separator +
                        "Function" +
                        File.separator +
                        enCountry +
                        File.separator;
            } else {
                baseDir = StoragePaths.menuDir +
                        File.separator +
                        enCallFuncTable +
                        File.separator +
                        enCountry +
                        File.separator;
            }
        }
        return baseDir;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, VehicleCountryChildBean bean, int position) {
        RouteMenuTable routeMenuTable = bean.getRouteMenu();
        holder.getTextView(R.id.brand_name_tv).setText(routeMenuTable.getCnBrand());
        ImageView imageView = holder.getImageView(R.id.brand_logo_iv);
        try {
            Picasso.with(mContext)
                    .load(new File(buildLogoPath(routeMenuTable.getEnCountry(), routeMenuTable.getEnBrand())))
                    .placeholder(R.drawable.car_auto).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first row whose sort letter, upper-cased, starts with the char
     * whose code equals section, or -1 if no row does; for example, section 66 ('B') matches a row
     * sorted under "b".
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mDatas.size(); i++) {
            String sortStr = mDatas.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Affects only rows bound afterwards, since nothing here refreshes the list.
     */
    public void setCategory(String enCallFuncTable) {
        this.enCallFuncTable = enCallFuncTable;
    }

    private String enCallFuncTable;
}
