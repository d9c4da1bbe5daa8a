/*
 * Builds one form POST with RxHttp, layering address, body, cache, file, header and scheduler
 * settings, then fetches the reply as a string tied to a lifecycle owner.
 */
package com.jallalor.mds.sdk.vin.http;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import rxhttp.wrapper.param.Param;
import rxhttp.wrapper.param.RxHttp;

public class TestRxHttp {

    /**
     * 构建示例请求，并随生命周期订阅结果
     */
    public void rxDownload(LifecycleOwner lifecycleOwner) {
        RxHttp rxHttp = RxHttp.postForm("/service/getIpInfo.php");
        rxHttp.tag("RxHttp.get");
        rxHttp.setUrl("http://...");
        rxHttp.setJsonParams("{\"versionName\":\" 1.0 .0 \"}");
        // Passing false turns off RxHttp's globally configured common parameters for this request.
        rxHttp.setAssemblyEnabled(false);
        rxHttp.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
        rxHttp.setParam(Param.postForm("http://..."));
        rxHttp.add(new HashMap<>());
        rxHttp.add("key", "value");
        rxHttp.addFile("file1", new File(
                "xxx/1.png"));
        rxHttp.addHeader("headerKey1", "headerValue1");
        rxHttp.subscribeOn(Schedulers.io());
        // asOnMain delivers results on the main thread and disposes of the subscription when the
        // owner's lifecycle ends.
        rxHttp.asString()
                .as(com.rxjava.rxlife.RxLife.asOnMain(lifecycleOwner))
                .subscribe((Consumer<String>) s -> {

                }, (Consumer<Throwable>) throwable -> {
                });
    }

}
