package com.jallalor.mds.sdk.handler;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly, so a pending message does not keep the owner alive.
 */
public class WeakRefHandler<T> extends Handler {

    protected WeakReference<T> ref;

    public WeakRefHandler(T reference) {
        this.ref = new WeakReference<>(reference);
    }

    public T getRef() {
        return ref.get();
    }
}
