/*
 * Dialog subclass that tracks one shared instance, letting any code close it through a static
 * call.
 */
package com.jallalor.mds.dialog;

import android.app.Dialog;
import android.content.Context;

public class SingletonDialog extends Dialog {
    private static SingletonDialog instance;
    protected SingletonDialog(Context context) {
        super(context);
    }

    public static void dismissCurrent() {
        // A null or hidden instance makes this call do nothing.
        if(instance != null) {
            if(instance.isShowing()) instance.dismiss();
        }
    }
}
