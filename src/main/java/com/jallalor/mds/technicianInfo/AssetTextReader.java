package com.jallalor.mds.technicianInfo;

import android.content.Context;

import java.io.InputStream;

import cn.qqtheme.framework.b.a;
import cn.qqtheme.framework.b.c_2;

public class AssetTextReader {
    /**
     * Any failure is logged and returns an empty string, so callers cannot tell a missing asset
     * from an empty one.
     */
    public static String readAssetText(Context context, String assetFileName) {
        c_2.b("read assets file as text: " + assetFileName);
        try {
            InputStream stream = context.getAssets().open(assetFileName);
            String result = a.b(stream);
            return result;
        } catch (Exception e) {
            c_2.f(e);
        }
        return "";
    }
}
