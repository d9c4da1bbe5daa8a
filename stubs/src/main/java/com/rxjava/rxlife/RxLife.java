// Stands in for RxLife (Maven Central does not serve it): binds an Observable to a lifecycle
// owner, so that its subscription ends when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    /**
     * Disposes only at ON_DESTROY here; RxLife can also bind to a chosen lifecycle event or to a
     * View.
     */
    public static <T> ObservableConverter<T, ObservableLife<T>> as(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner, false);
    }

    /**
     * As {@link #as}, and the subscriber is called on the main thread.
     */
    public static <T> ObservableConverter<T, ObservableLife<T>> asOnMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner, true);
    }
}
