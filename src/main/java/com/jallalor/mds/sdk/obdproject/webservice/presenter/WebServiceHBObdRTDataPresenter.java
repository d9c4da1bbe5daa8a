/*
 * Sends one string of real-time OBD data to the HBObdRTData SOAP method and hands the decoded
 * reply to the view. The constructor keeps the view's PreferenceStore. Each requestOrderList call
 * first reads the server address from that store. It then GB2312-encodes the string through
 * ByteCodec, puts it under the RTDataXml key and passes the call to WebServiceUtils on the
 * inherited thread pool. The first property of a non-null reply is decoded back to text and given
 * to uploadObdRTDataSuccess. Errors are only logged, so the view gets no callback on failure.
 */
package com.jallalor.mds.sdk.obdproject.webservice.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.util.ByteCodec;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.obdproject.webservice.DialogWebServiceCallback;
import com.jallalor.mds.sdk.obdproject.webservice.WebServiceUtils;
import com.jallalor.mds.sdk.obdproject.webservice.view.IHBObdRTDataView;

import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceHBObdRTDataPresenter extends BasePresenter3 {
	private static String TAG = WebServiceHBObdRTDataPresenter.class.getSimpleName();
	
	private final static String METHOD = "HBObdRTData";
	/**
	 * Reassigned on every request, so a changed address in preferences is used by the next call.
	 */
	private String serverAddr;
	
	private IHBObdRTDataView mView;
	private PreferenceStore mSharedFileUtils;
	
	public WebServiceHBObdRTDataPresenter(IHBObdRTDataView view) {
		mView = view;
		mSharedFileUtils = mView.getSharedFileUtils();
	}


	public void requestOrderList(String nameSpace, String rtDataString) {
		// 从SharedPreference中获取信息
		serverAddr = mSharedFileUtils.getServerAddress();
		// An empty or null address stops here with a short toast, and no request is made.
		if (TextUtils.isEmpty(serverAddr)) {
			ToastUtil.showToastWithDuration(mView.getActivity(), "服务器地址为空", Toast.LENGTH_SHORT);
			return;
		}
		//编码
		try {
			// If GB2312 is unsupported, the stack trace is printed and the string goes into the
			// map as it came.
			rtDataString = ByteCodec.encode(rtDataString.getBytes("GB2312"), 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
		map.put("RTDataXml", rtDataString);

		WebServiceUtils.call(serverAddr, nameSpace, METHOD, map, mThreadPool,
				new DialogWebServiceCallback(mView.getActivity(), null) {
					@Override
					public void onError(Exception e) {
						super.onError(e);
						Logger.info(TAG, "Exception: " + e.toString());
					}

					@Override
					public void onSuccess(SoapObject response) {
						super.onSuccess(response);
						// A null response produces no view callback at all.
						if (response != null) {
							SoapObject objects = response;
							String resultString = objects.getProperty(0).toString();
							String decodedString = null;
							try {
								//解码
								decodedString = new String(ByteCodec.decode(resultString.getBytes(), 0), "GB2312");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// decodedString is still null here if decoding threw
							// UnsupportedEncodingException, and the view receives null.
							mView.uploadObdRTDataSuccess(decodedString);
						}
					}
				});
	}

}
