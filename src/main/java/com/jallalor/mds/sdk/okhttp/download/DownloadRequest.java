package com.jallalor.mds.sdk.okhttp.download;

import h.c0;
import h.e0;
import h.f_2;
import h.g0;

import java.io.IOException;
import java.io.Serializable;

/**
 * 请求下载的类
 */
public class DownloadRequest implements Serializable {

    private static final long serialVersionUID = 3845760911295073349L;
    protected transient c0 client;
    protected transient e0 mRequest;

    protected String url;

    public DownloadRequest(String url) {
        // finish is the byte offset to resume from. With finish 1024 the header is "bytes=1024-",
        // which asks for byte 1024 through the end. With 0 it asks for the whole body.
        this.url = url;
    }

    public g0 execute(c0 okHttpClient, long finish) throws IOException {
        return getRawCall(okHttpClient, finish).execute();
    }

    public f_2 getRawCall(c0 okHttpClient, long finish) {
        e0.a builder = new e0.a();
        builder.p(url);
        builder.i("RANGE", "bytes=" + finish + "-");
        builder.g();
        mRequest = builder.b();
        return okHttpClient.x(mRequest);
    }
}
