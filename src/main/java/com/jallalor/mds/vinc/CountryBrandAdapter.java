/*
 * Shows brand entries from VIN matching, each with its CnBrand text and a logo file loaded by
 * Picasso over a placeholder drawable. Logo paths follow the same rules as the brand list:
 * buildCategoryDir picks a base folder under StoragePaths.menuDir from the brand name and the
 * category set through setCategory, and buildLogoPath searches the trimmed brand folder below it.
 * Country and brand come from getCountry and getBrand rather than from a route menu.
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
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryAndBrandInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CountryBrandAdapter extends BaseListAdapter<CountryAndBrandInfo> {
    public CountryBrandAdapter(Context context, List<CountryAndBrandInfo> list) {
        super(context, list, R.layout.vinc_select_brand_list_item);
    }

    // Uses the first PNG in the brand's folder, otherwise <brand>.png inside that folder
    private String buildLogoPath(String enCountry, String enBrand) {
        String baseDir = buildCategoryDir(enCountry, enBrand.trim());
        // Example with category T, country C and brand "B1": the base is menuDir plus a separator
        // plus T/C/, and the folder is .../C/B1/. A folder that does not exist yields an empty
        // path instead of the .png fallback.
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
        // OBDII brands ignore the category and nest the brand folder under DIAGNOSIS; for other
        // brands, a null or empty category selects DIAGNOSIS/Function.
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
    public void bindViewHolder(ViewHolder holder, CountryAndBrandInfo countryAndBrandInfo, int position) {
        holder.getTextView(R.id.brand_name_tv).setText(countryAndBrandInfo.getCnBrand());
        ImageView imageView = holder.getImageView(R.id.brand_logo_iv);
        try {
            Picasso.with(mContext)
                    .load(new File(buildLogoPath(countryAndBrandInfo.getCountry(), countryAndBrandInfo.getBrand())))
                    .placeholder(R.drawable.car_auto).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read at bind time, so it must be set before rows bind to change their logo paths.
     */
    public void setCategory(String enCallFuncTable) {
        this.enCallFuncTable = enCallFuncTable;
    }

    private String enCallFuncTable;
}
