/*
 * Logs a device user in through the PDALogin SOAP method. requestWebServiceLogin reads the server
 * address from the view's PreferenceStore. It GB2312-encodes the user name, password and device
 * number through ByteCodec and sends them as UserName, Pwd and Devno via WebServiceUtils on the
 * inherited thread pool. It reports back through webServiceLoginFailed, or through
 * webServiceLoginSuccess with the decoded first property of a non-null reply.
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
import com.jallalor.mds.sdk.obdproject.webservice.view.IWebServiceLoginView;

import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceLoginPresenter extends BasePresenter3 {
	private static final String TAG = WebServiceLoginPresenter.class.getSimpleName();
	
	private IWebServiceLoginView mView;

	private final static String METHOD = "PDALogin";

	private String URL;
	private int serverPort;
	private String serverAddr;
	private PreferenceStore mSharedFileUtils;

	public WebServiceLoginPresenter(IWebServiceLoginView view) {
		this.mView = view;
		mSharedFileUtils = mView.getSharedFileUtils();
	}


	public void requestWebServiceLogin(String nameSpace, String userName, String pwd, String devno) {
		// 从SharedPreference中获取信息
		serverAddr = mSharedFileUtils.getServerAddress();
		// An empty or null address stops here with a short toast before any encoding or network
		// call.
		if (TextUtils.isEmpty(serverAddr)) {
			ToastUtil.showToastWithDuration(mView.getActivity(), "服务器地址为空", Toast.LENGTH_SHORT);
			return;
		}
		//编码
		try {
			// All three arguments are encoded without a null or emptiness check, so callers must
			// pass non-null strings.
			userName = ByteCodec.encode(userName.getBytes("GB2312"), 0);
			pwd = ByteCodec.encode(pwd.getBytes("GB2312"), 0);
			devno = ByteCodec.encode(devno.getBytes("GB2312"), 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
		map.put("UserName", userName);
		map.put("Pwd", pwd);
		map.put("Devno", devno);

		WebServiceUtils.call(serverAddr, nameSpace, METHOD, map, mThreadPool,
				new DialogWebServiceCallback(mView.getActivity(), "") {
					@Override
					public void onError(Exception e) {
						super.onError(e);
						mView.webServiceLoginFailed(e);
					}

					@Override
					public void onSuccess(SoapObject response) {
						super.onSuccess(response);
						if (response != null) {
							// The whole SOAP response is logged at debug level before its first
							// property is read.
							Logger.debug(TAG,"onSuccess: " + response);
							SoapObject objects = response;
							String resultString = objects.getProperty(0).toString();
							String decodedString = null;
							try {
								//解码
								decodedString = new String(ByteCodec.decode(resultString.getBytes(), 0),"GB2312");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							mView.webServiceLoginSuccess(decodedString);
						}
					}
				});
	}

}
