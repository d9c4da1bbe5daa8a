package com.jallalor.mds.sdk.vin.http;

import androidx.lifecycle.g_2;

import g.a.p.d_2;
import g.a.s.a;

import java.io.File;
import java.util.HashMap;

import k.g.d.l;
import k.g.d.t;

public class TestRxHttp {

    /**
     * 构建示例请求，并随生命周期订阅结果
     */
    public void rxDownload(g_2 lifecycleOwner) {
        // This is a sample request built on placeholder path, URL and file values.
        t rxHttp = t.m("/service/getIpInfo.php");
        rxHttp.u("RxHttp.get");
        rxHttp.s("http://...");
        rxHttp.p("{\"versionName\":\" 1.0 .0 \"}");
        rxHttp.n(false);
        rxHttp.k(h.e_2.n);
        rxHttp.q(l.e("http://..."));
        rxHttp.b(new HashMap<>());
        rxHttp.a("key", "value");
        rxHttp.e("file1", new File(
                "xxx/1.png"));
        rxHttp.f("headerKey1", "headerValue1");
        rxHttp.t(a.a());
        // The subscription is bound to lifecycleOwner through rxlife, so it ends with that owner.
        // Both callbacks ignore what they receive.
        rxHttp.j()
                .b(com.rxjava.rxlife.g_2.d(lifecycleOwner))
                .a((d_2<String>) s -> {

                }, (d_2<Throwable>) throwable -> {
                });
    }

}
