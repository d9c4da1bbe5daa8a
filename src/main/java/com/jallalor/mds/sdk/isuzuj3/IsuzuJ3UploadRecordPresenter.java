/*
 * Uploads check-record database files through OkHttp and applies the server's reply.
 * uploadRecordData sends every file name, using the first as the dbFile parameter. On success,
 * uploadResult marks matched records uploaded, deletes their files and writes the list back
 * through DBIsuzuJ3CheckRecordsManager before the view gets the result code.
 */
package com.jallalor.mds.sdk.isuzuj3;

import android.content.Context;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.util.FileUtils2;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IsuzuJ3UploadRecordPresenter extends BasePresenter3 {

    /**
     * Fills the mContext and mOkHttpRequest fields inherited from BasePresenter3.
     */
    public IsuzuJ3UploadRecordPresenter(Context context) {
        this.mContext = context;
        mOkHttpRequest = OkHttpRequest.getInstance();
    }

    private void uploadResult(IsuzuJ3UploadRespond isuzuJ3UploadRespond, List<IsuzuJ3RecordInfo> list) {
        // Acts only when the code is "10000" and data is present. Each entry with a nonzero result
        // marks the first record whose file name contains the entry's name; for example, entry
        // "a.db" matches "/x/a.db". The file is deleted before the database update. The update
        // writes the whole list, changed or not.
        if (isuzuJ3UploadRespond.getResult().equals("10000") && isuzuJ3UploadRespond.getData() != null) {
            for (IsuzuJ3UploadRespond.UploadResult result : isuzuJ3UploadRespond.getData()) {
                if (result.getResult() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getFileName().contains(result.getFileName())) {
                            list.get(i).setUpload(true);
                            FileUtils2.deleteFile(list.get(i).getFileName());
                            break;
                        }
                    }
                }
            }
            try {
                DBIsuzuJ3CheckRecordsManager.getInstance().updateData(list);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * uploadFiles must be non-empty, because the first name fills dbFile.
     */
    public void uploadRecordData(final List<IsuzuJ3RecordInfo> uploadFiles, final IIsuzuJ3UploadRecordView view) {
        List<String> fileNames = new ArrayList<>();
        for (IsuzuJ3RecordInfo info : uploadFiles) {
            fileNames.add(info.getFileName());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("dbFile", fileNames.get(0));

        // The upload host: the system property mds.j3.upload (a base URL), else the built-in default host.
        mOkHttpRequest.uploadFile(System.getProperty("mds.j3.upload", "http://203.0.113.10:18091") + "/app/upload/dbFile", fileNames, params, new DialogOkhttpCallback<IsuzuJ3UploadRespond>(mContext, "") {
            @Override
            public void onSuccess(Response response, IsuzuJ3UploadRespond result) {
                // Local records and files are updated before the view hears the result.
                uploadResult(result, uploadFiles);
                if (view != null) {
                    view.uploadResult(result.getResult(), result);
                }
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // Both failure paths close the dialog themselves and report the same code,
                // "53001", so the view cannot tell them apart.
                super.dismissDialog();
                if (view != null) {
                    view.uploadResult("53001", null);
                }
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.dismissDialog();
                if (view != null) {
                    view.uploadResult("53001", null);
                }
            }
        });

    }
}
