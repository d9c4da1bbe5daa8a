// Stands in for JPush's JPushInterface. There is no push service here: nothing is registered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
