/*
 * Looks up vehicle information through the QueryCarInfo SOAP method for a given jclsh and jccs
 * pair. requestCarInfo reads the server address from the view's PreferenceStore and requires that
 * address and both arguments to be non-empty. It then GB2312-encodes the two values through
 * ByteCodec and sends them as JCLSH and JCCS via WebServiceUtils on the inherited thread pool.
 * Failures go to queryCarInfoFailed, and the decoded first property of a non-null reply goes to
 * queryCarInfoSuccess.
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
import com.jallalor.mds.sdk.obdproject.webservice.view.IQueryCarInfoView;

import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceQueryCarInfoPresenter extends BasePresenter3 {

	private IQueryCarInfoView mView;

	private final static String METHOD = "QueryCarInfo";

	private String URL;
	private int serverPort;
	private String serverAddr;
	private PreferenceStore mSharedFileUtils;

	public WebServiceQueryCarInfoPresenter(IQueryCarInfoView view) {
		this.mView = view;
		mSharedFileUtils = mView.getSharedFileUtils();
	}


	public void requestCarInfo(String nameSpace, String jclsh,String jccs) {
		// 从SharedPreference中获取信息
		serverAddr = mSharedFileUtils.getServerAddress();
		// An empty or null address stops here with a short toast, and no request is made.
		if (TextUtils.isEmpty(serverAddr)) {
			ToastUtil.showToastWithDuration(mView.getActivity(), "服务器地址为空", Toast.LENGTH_SHORT);
			return;
		}
		// Both values are required here; an empty jccs is rejected rather than given a default as
		// in uploadOutCheckCar.
		if(TextUtils.isEmpty(jclsh) || TextUtils.isEmpty(jccs)){
			ToastUtil.showToastWithDuration(mView.getActivity(), "流水号或检测次数为空！！", Toast.LENGTH_SHORT);
			return;
		}
		//编码
		try {
			// If GB2312 is unsupported, the stack trace is printed and any value not yet encoded
			// is sent raw.
			jclsh = ByteCodec.encode(jclsh.getBytes("GB2312"), 0);
			jccs = ByteCodec.encode(jccs.getBytes("GB2312"), 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
		map.put("JCLSH", jclsh);
		map.put("JCCS", jccs);

		WebServiceUtils.call(serverAddr, nameSpace, METHOD, map, mThreadPool,
				new DialogWebServiceCallback(mView.getActivity(), "") {
					@Override
					public void onError(Exception e) {
						super.onError(e);
						mView.queryCarInfoFailed(e);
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
							// Receives null if decoding threw, and is not called at all for a null
							// response.
							mView.queryCarInfoSuccess(decodedString);
						}
					}
				});
	}

}
