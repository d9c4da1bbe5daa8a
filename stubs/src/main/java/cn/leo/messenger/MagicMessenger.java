// Stands in for MagicMessenger (Maven Central does not serve it), which passes Bundles between
// processes by key. Here it works within this process only: post hands the Bundle, on the main
// thread, to the callback subscribed under that key, if any; unsubscribe removes that callback.
package cn.leo.messenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MagicMessenger {
    private static final Map<String, MessageCallback> subscribers = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
    }

    public static void subscribe(String key, MessageCallback callback) {
        subscribers.put(key, callback);
    }

    public static void unsubscribe(String key) {
        subscribers.remove(key);
    }

    public static void post(String key, Bundle data) {
        MessageCallback callback = subscribers.get(key);
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onMsgCallBack(data));
    }
}
