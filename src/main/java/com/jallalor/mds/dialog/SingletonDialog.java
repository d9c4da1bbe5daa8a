/*
 * Keeps a static dialog reference and dismisses that dialog only when it is currently showing.
 */
package com.jallalor.mds.dialog;

import android.app.Dialog;

public class SingletonDialog extends Dialog {
    private static SingletonDialog instance;
    protected SingletonDialog() {
        super(null);
    }

    public static void dismissCurrent() {
        if(instance != null) {
            if(instance.isShowing()) instance.dismiss();
        }
    }
}
