/*
 * Gives the presenters that call the server the shared request client, a context field for the
 * subclass to fill, and a thread pool of their own.
 */
package com.jallalor.mds.sdk.base;

import android.content.Context;

import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the presenters that call the server: the shared request client, the context the
 * subclass sets, and a pool for background work.
 */
public class BasePresenter3 {

    protected Context mContext;
    protected OkHttpRequest mOkHttpRequest = OkHttpRequest.getInstance();
    /**
     * Sized to the processor count and built for each presenter instance, like the pool in
     * BasePresenter2.
     */
    protected ExecutorService mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
}
