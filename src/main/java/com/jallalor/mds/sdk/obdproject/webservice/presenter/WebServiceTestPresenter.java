/*
 * Calls getMobileCodeInfo on a fixed public SOAP service with a phone number and user ID, and
 * hands the first property of the reply to the view unchanged. Unlike the other presenters here,
 * it reads no preferences and does no GB2312 or ByteCodec work. The endpoint and namespace are
 * literals passed to WebServiceUtils on the inherited thread pool.
 */
package com.jallalor.mds.sdk.obdproject.webservice.presenter;

import android.content.Context;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.obdproject.webservice.DialogWebServiceCallback;
import com.jallalor.mds.sdk.obdproject.webservice.WebServiceUtils;
import com.jallalor.mds.sdk.obdproject.webservice.view.IWebServiceView;

import androidx.collection.SimpleArrayMap;

import org.ksoap2.serialization.SoapObject;

public class WebServiceTestPresenter extends BasePresenter3 {
	private static final String TAG = WebServiceTestPresenter.class.getSimpleName();

	private final static String METHOD = "getMobileCodeInfo";
	private IWebServiceView mView;

	/**
	 * Taken from the view at construction and handed to each DialogWebServiceCallback.
	 */
	private Context mContext;


	public WebServiceTestPresenter(IWebServiceView view) {
		this.mContext = view.getActivity();
		this.mView = view;
	}


	public void requestWebService(String phone, String userId) {

		SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
		// Both values are sent exactly as given, with no emptiness check or encoding.
		map.put("mobileCode", phone);
		map.put("userID", userId);

		WebServiceUtils.call("http://ws.webxml.com.cn/WebServices/MobileCodeWS.asmx", "http://WebXml.com.cn/", METHOD, map, mThreadPool,
				new DialogWebServiceCallback(mContext, "") {
					@Override
					public void onError(Exception e) {
						super.onError(e);
						Logger.info(TAG, "onSuccess: " + e.toString());
					}

					@Override
					public void onSuccess(SoapObject response) {
						super.onSuccess(response);
						if (response != null) {
							SoapObject objects = response;
							// The first property is used as plain text; a null response skips
							// logging and the view callback.
							String result = objects.getProperty(0).toString();
							Logger.info(TAG, "onSuccess: " + result);
							mView.WebServiceViewSuccess(result);
						}
					}
				});
	}

}
