/*
 * Static helpers over a level-to-page map that the caller keeps, plus one static tag field.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.util.CommonUtils;

import java.util.Map;

/**
 * The menu pages opened on the way down (level to menu code), and the tag of the scan in progress.
 */
public class PageStore {

    private static String currentTag;

    public static Map<Integer, String> addPage(Map<Integer, String> pages, String page) {
        return CommonUtils.appendItem(pages, page);
    }

    public static Map<Integer, String> removeLastPage(Map<Integer, String> pages) {
        return CommonUtils.removeLastItem(pages);
    }

    /**
     * Only the tag is reset; the pages map belongs to the caller and is not touched here.
     */
    public static void clearPages() {
        currentTag = null;
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }
}
