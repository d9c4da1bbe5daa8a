/*
 * Handler base that keeps only a weak reference to its owner, so subclasses fetch the owner
 * through getRef and must handle a null result.
 */
package com.jallalor.mds.sdk.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly, so a pending message does not keep the owner alive. It
 * runs on the main thread, whichever thread creates it (DtcDatabase is first made on a loader).
 */
public class WeakRefHandler<T> extends Handler {

    protected WeakReference<T> ref;

    public WeakRefHandler(T reference) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(reference);
    }

    /**
     * Returns null once the owner has been garbage collected.
     */
    public T getRef() {
        return ref.get();
    }
}
