/*
 * Receives calls from WebView JavaScript through jsCallApp and forwards each string to the
 * constructor's Handler as a Message with what 100000.
 */
package com.jallalor.mds.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JsBridge {

    private Handler handler;

    public JsBridge(Context context, Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void jsCallApp(String params) {
        Message message = new Message();
        message.what = 100000;
        message.obj = params;
        this.handler.sendMessage(message);
    }
}
