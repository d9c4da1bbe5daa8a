/*
 * Receives NewsApiClient's results: a loaded lobby list, a diagnostic id, update info, a general
 * and a lobby-list error channel, and a no-network signal.
 */
package com.jallalor.mds.sdk.news;

import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.qd.bean.QdNewsListBean;

public interface NewsCallback {
    void onNewsListLoaded(QdNewsListBean newsList); // 新闻列表加载成功

    void onDiagnosticIdReceived(String diagnosticId); // 获取诊断ID成功

    void onUpdateAvailable(CheckApkUpdateBean updateInfo);

    void showError(String message);

    void showNewsError(String message);

    void onNoNetwork();
}
