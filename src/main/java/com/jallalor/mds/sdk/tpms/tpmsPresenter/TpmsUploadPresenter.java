/*
 * Uploads the TPMS write records that have not been sent yet. It reads them through
 * TpmsRecordManager and posts them to the API as one JSON string. On the result code "10000" it
 * marks each record as uploaded and saves them back. Request failures and token errors leave the
 * records unmarked, so the next call sends them again.
 */
package com.jallalor.mds.sdk.tpms.tpmsPresenter;

import android.content.Context;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TpmsUploadPresenter extends BasePresenter3 {

	public TpmsUploadPresenter(Context mContext) {
		this.mContext = mContext;
		mOkHttpRequest = OkHttpRequest.getInstance();
	}

	/**
	 * Receives the same list that was sent, so only those records are marked, even if newer ones
	 * were added meanwhile.
	 */
	private void onUploadResult(UploadTpmsWriteRecordRespond respond, final List<TpmsWriteInfo> records) {
		if(respond.getResult().equals("10000")) {
			for (TpmsWriteInfo record : records) {
				record.setUploaded(true);
			}
			try {
				TpmsRecordManager.getInstance().openDatabase().saveRecords(records);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	public void uploadRecords() {
		final List<TpmsWriteInfo> records = TpmsRecordManager.getInstance().openDatabase().getUnuploadedRecords();
		// Nothing is posted when the query failed and returned null or found no records.
		if(records != null && records.size() > 0) {
			String json = GsonUtils.toJsonStr(records);

			Map<String, Object> params=new HashMap<>(2);
			params.put("method","ims.pressure.sensing.upload");
			params.put("dataJson",json);

			mOkHttpRequest.post(AppConfig.apiV2BaseUrl, params, new SimpleOkHttpCallback<UploadTpmsWriteRecordRespond>(mContext) {

				@Override
				public void onSuccess(Response response, UploadTpmsWriteRecordRespond respond) {
					onUploadResult(respond, records);
				}

				@Override
				public void onRequestFailure(Request call, IOException e) { }

				@Override
				public void onTokenError(Response response, int code) { }
			});

		}
	}



}
