/*
 * Uploads the result of an outgoing vehicle check to the HBOutCheckCar SOAP method.
 * uploadOutCheckCar reads the server address from the view's PreferenceStore and checks it and the
 * jclsh argument. It then GB2312-encodes the fields through ByteCodec and puts all ten into a map
 * keyed by the service's parameter names. WebServiceUtils sends the call on the inherited thread
 * pool. The callback reports errors through uploadOutCheckCarFailed and passes the decoded first
 * property of a non-null reply to uploadOutCheckCarSuccess.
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
import com.jallalor.mds.sdk.obdproject.webservice.view.IHBOutCheckCarView;

import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceHBOutCheckCarPresenter extends BasePresenter3 {
	private IHBOutCheckCarView mView;

	private final static String METHOD = "HBOutCheckCar";

	private String serverAddr;
	private PreferenceStore mSharedFileUtils;

	public WebServiceHBOutCheckCarPresenter(IHBOutCheckCarView view) {
		this.mView = view;
		mSharedFileUtils = mView.getSharedFileUtils();
	}


	public void uploadOutCheckCar(String namespace,String jclsh, String jccs,String role,String queryXml,String outResult,
			                      String hphm,String hpzl,String mileage,String startTime,String endTime) {
		
		// 从SharedPreference中获取信息
		serverAddr = mSharedFileUtils.getServerAddress();
		// Checked before jclsh, so a missing address is reported first and the second toast is
		// never shown in the same call.
		if (TextUtils.isEmpty(serverAddr)) {
			ToastUtil.showToastWithDuration(mView.getActivity(), "服务器地址为空", Toast.LENGTH_SHORT);
			return;
		}
		// jclsh is required: when it is empty or null, a short toast is shown and nothing is sent.
		if(TextUtils.isEmpty(jclsh)) {
			ToastUtil.showToastWithDuration(mView.getActivity(), "流水号为空", Toast.LENGTH_SHORT);
			return;
		}
		// An empty or null jccs becomes "1" before encoding, so JCCS always carries a value.
		if(TextUtils.isEmpty(jccs)) {
			jccs = "1";
		}
		
		//编码
		try {
			// role, queryXml, outResult and mileage are encoded with no emptiness check, so
			// callers must pass non-null strings for them.
			jclsh = ByteCodec.encode(jclsh.getBytes("GB2312"), 0);
			jccs = ByteCodec.encode(jccs.getBytes("GB2312"), 0);
			role = ByteCodec.encode(role.getBytes("GB2312"), 0);
			queryXml = ByteCodec.encode(queryXml.getBytes("GB2312"), 0);
			outResult = ByteCodec.encode(outResult.getBytes("GB2312"), 0);
			// hphm, hpzl, startTime and endTime are optional: when empty or null they skip
			// encoding and go into the map unchanged.
			if(!TextUtils.isEmpty(hphm)) {
				hphm = ByteCodec.encode(hphm.getBytes("GB2312"), 0);
			}
			if(!TextUtils.isEmpty(hpzl)) {
				hpzl = ByteCodec.encode(hpzl.getBytes("GB2312"), 0);
			}
			mileage = ByteCodec.encode(mileage.getBytes("GB2312"), 0);
			if(!TextUtils.isEmpty(startTime)) {
				startTime = ByteCodec.encode(startTime.getBytes("GB2312"), 0);
			}
			if(!TextUtils.isEmpty(endTime)) {
				endTime = ByteCodec.encode(endTime.getBytes("GB2312"), 0);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
		map.put("JCLSH", jclsh);
		map.put("JCCS", jccs);
		map.put("Role", role);
		map.put("QueryXml", queryXml);
		map.put("OutResult", outResult);
		map.put("HPHM", hphm);
		map.put("HPZL", hpzl);
		map.put("Mileage", mileage);
		map.put("StartTime", startTime);
		map.put("EndTime", endTime);

		WebServiceUtils.call(serverAddr, namespace, METHOD, map, mThreadPool,
				new DialogWebServiceCallback(mView.getActivity(), "") {
					@Override
					public void onError(Exception e) {
						super.onError(e);
						mView.uploadOutCheckCarFailed(e);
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
								decodedString = new String(ByteCodec.decode(resultString.getBytes("GB2312"), 0),"GB2312");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Receives null if the decoding step threw.
							mView.uploadOutCheckCarSuccess(decodedString);
						}
					}
				});
	}

}
