/*
 * Listens for the local broadcasts that MyReceiver posts and, for the news-type action only,
 * passes the extras string to a registered listener.
 */
package com.jallalor.mds.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallalor.mds.sdk.util3.PreferenceStore;

public class JpushCostomMsgReceiver extends BroadcastReceiver {
    private PreferenceStore mSharedFileUtils;
    /**
     * Stays null until setJpushMsgListener is called; onReceive then skips delivery rather than
     * failing.
     */
    private JpushMsgListener jpushMsgListener;
    public JpushCostomMsgReceiver(PreferenceStore mSharedFileUtils) {
        this.mSharedFileUtils = mSharedFileUtils;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown here, including one from the listener, is printed and swallowed so
        // it never leaves onReceive.
        try {
            if ("com.jallalor.mds.jpush.MESSAGE_RECEIVED_ACTION_REMOTE_CUSTOM".equals(intent.getAction())) {

                String message = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
            }else if ("com.jallalor.mds.jpush.MESSAGE_RECEIVED_ACTION_REMOTE_QDNEWS".equals(intent.getAction())){
                // Extras may be null, since MyReceiver leaves them out when they are empty or not
                // a non-empty JSON object.
                String extras = intent.getStringExtra("extras");
                if (jpushMsgListener!=null){
                    jpushMsgListener.jpushMsg( extras);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setJpushMsgListener(JpushMsgListener jpushMsgListener) {
        this.jpushMsgListener = jpushMsgListener;
    }

    public interface JpushMsgListener{
        void jpushMsg( String extras);
    }
}
