/*
 * Turns JPush SDK broadcasts into app-local broadcasts. A received custom message and a received
 * notification are each repackaged under their own app action, with the message text and, when
 * valid, the extras JSON string. They are sent through LocalBroadcastManager, so only receivers in
 * this process, such as JpushCostomMsgReceiver, get them. Connection changes are logged, and the
 * other matched actions do nothing.
 */
package com.jallalor.mds.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.sdk.helper.log.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";


	private void processCustomMessage(Context context, Bundle bundle) {
		// Drops the message entirely when the application instance is null.
		if (C90Application.getInstance()==null){
			return;
		}

		    String message = bundle.getString("cn.jpush.android.MESSAGE");
			String extras  =bundle.getString("cn.jpush.android.EXTRA");

			Intent msgIntent = new Intent("com.jallalor.mds.jpush.MESSAGE_RECEIVED_ACTION_REMOTE_CUSTOM");
			msgIntent.putExtra("message", message);
			// Extras are attached only when they parse as a JSON object with at least one key:
			// "{}" is left out, and non-JSON text is left out silently here, while
			// processQdNewsMessage prints the parse error.
			if (!TextUtils.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {
				}

			}
			// 发送一个广播
			LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

	}

	private void processQdNewsMessage(Context context, Bundle bundle) {
		if (C90Application.getInstance()==null){
			return;
		}
		String message = bundle.getString("cn.jpush.android.MESSAGE");
		String extras  =bundle.getString("cn.jpush.android.EXTRA");

		// Same steps as processCustomMessage, under the news action that JpushCostomMsgReceiver
		// forwards to its listener.
		Intent msgIntent = new Intent("com.jallalor.mds.jpush.MESSAGE_RECEIVED_ACTION_REMOTE_QDNEWS");
		msgIntent.putExtra("message", message);

		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				if (extraJson.length() > 0) {
					msgIntent.putExtra("extras", extras);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// 发送一个广播
		LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

	}
	@Override
	public void onReceive(Context context, Intent intent) {
	    try{
			// If the bundle is null, the branches that read it throw, and the empty catch swallows
			// that like any other exception.
			Bundle bundle = intent.getExtras();
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				processCustomMessage(context, bundle);

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				processQdNewsMessage(context, bundle);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Defaults to false when the extra is absent.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.logWarning(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			}
	    }catch (Exception e)
	    {
	    }
	}



}
