/*
 * Callback contract through which AssetLoader reports that loading started and whether it
 * succeeded.
 */
package com.jallalor.mds.sdk.asset;

import com.jallalor.mds.sdk.base.BaseView;

public interface LoadCallback extends BaseView{
    /**
     * 正在加载
     */
    void showAssetsFileLoading();

    /**
     * 加载结果
     */
    void loadAssetsFileResult(boolean isSuccess);
}
