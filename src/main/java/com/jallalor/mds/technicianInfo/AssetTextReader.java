/*
 * Reads a bundled asset file into a single String through ConvertUtils, logging the file name
 * before it opens the file.
 */
package com.jallalor.mds.technicianInfo;

import android.content.Context;

import java.io.InputStream;

import cn.qqtheme.framework.util.ConvertUtils;
import cn.qqtheme.framework.util.LogUtils;

public class AssetTextReader {
    public static String readAssetText(Context context, String assetFileName) {
        LogUtils.debug("read assets file as text: " + assetFileName);
        try {
            InputStream stream = context.getAssets().open(assetFileName);
            String result = ConvertUtils.toString(stream);
            return result;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // Any exception, such as a missing asset, is logged and produces an empty string instead
        // of being thrown.
        return "";
    }
}
