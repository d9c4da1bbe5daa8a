/*
 * Builds GET requests that resume a download of the stored url from a byte offset, and runs them
 * on an OkHttpClient that the caller supplies. execute blocks until the server answers. getRawCall
 * also keeps the built request in mRequest, which is transient, so only url survives
 * serialization.
 */
package com.jallalor.mds.sdk.okhttp.download;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.io.Serializable;

/**
 * 请求下载的类
 */
public class DownloadRequest implements Serializable {

    private static final long serialVersionUID = 3845760911295073349L;
    protected transient OkHttpClient client;
    protected transient Request mRequest;

    protected String url;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public Response execute(OkHttpClient okHttpClient, long finish) throws IOException {
        return getRawCall(okHttpClient, finish).execute();
    }

    public Call getRawCall(OkHttpClient okHttpClient, long finish) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // For example, finish 1024 gives "bytes=1024-", which asks for every byte from offset 1024
        // to the end. A finish of 0 asks for the whole body.
        builder.header("RANGE", "bytes=" + finish + "-");
        builder.get();
        mRequest = builder.build();
        return okHttpClient.newCall(mRequest);
    }
}
