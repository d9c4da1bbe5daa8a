// Stands in for MagicMessenger's MessageCallback (Maven Central does not serve MagicMessenger).
package cn.leo.messenger;

import android.os.Bundle;

public interface MessageCallback {
    void onMsgCallBack(Bundle data);
}
