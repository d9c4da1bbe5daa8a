/*
 * Sends a time string to the QueryTime SOAP method and passes the decoded reply to the view.
 * queryTime reads the server address from the view's PreferenceStore and stops with a toast if it
 * is empty. Otherwise it GB2312-encodes the time through ByteCodec, sends it under the lowercase
 * key "time" via WebServiceUtils on the inherited thread pool, and reports through queryTimeFailed
 * or queryTimeSuccess.
 */
package com.jallalor.mds.sdk.obdproject.webservice.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.util.ByteCodec;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.webservice.DialogWebServiceCallback;
import com.jallalor.mds.sdk.obdproject.webservice.WebServiceUtils;
import com.jallalor.mds.sdk.obdproject.webservice.view.IQueryTimeView;

import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceQueryTimePresenter extends BasePresenter3 {
	private IQueryTimeView mView;

	private final static String METHOD = "QueryTime";

	private String URL;
	private int serverPort;
	private String serverAddr;
	private PreferenceStore mSharedFileUtils;

	public WebServiceQueryTimePresenter(IQueryTimeView view) {
		this.mView = view;
		mSharedFileUtils = mView.getSharedFileUtils();
	}

	public void queryTime(String nameSpace, String time) {
		serverAddr = mSharedFileUtils.getServerAddress();
		if (TextUtils.isEmpty(serverAddr)) {
			ToastUtil.showToastWithDuration(mView.getActivity(), "服务器地址为空", Toast.LENGTH_SHORT);
			return;
		}
		//编码
		try {
			// time is encoded without a null check, so it must be non-null; an empty string is
			// still encoded and sent.
			time = ByteCodec.encode(time.getBytes("GB2312"), 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
		// The key is lowercase, unlike the capitalised parameter names used by the other methods
		// in this package.
		map.put("time", time);

		WebServiceUtils.call(serverAddr, nameSpace, METHOD, map, mThreadPool,
				new DialogWebServiceCallback(mView.getActivity(), "") {
					@Override
					public void onError(Exception e) {
						super.onError(e);
						mView.queryTimeFailed(e);
					}

					@Override
					public void onSuccess(SoapObject response) {
						super.onSuccess(response);
						if (response != null) {
							SoapObject objects = response;
							String resultString = objects.getProperty(0).toString();
							String decodedString = null;
							try {
								//解码
								decodedString = new String(ByteCodec.decode(resultString.getBytes(), 0),"GB2312");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Receives null if decoding threw; a null response skips this call.
							mView.queryTimeSuccess(decodedString);
						}
					}
				});
	}

}
