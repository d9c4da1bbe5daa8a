/*
 * Sends an account-cancellation request for the user whose guid is stored in PreferenceStore and
 * reports the outcome on the view. cancelAccount rejects a short password locally. Otherwise it
 * issues a GET. The callback then either confirms the cancellation and forces a fresh login, or
 * shows the server's refusal reason, or hands any other result code to HttpRespondCode. A token
 * error also ends in view.loginAgain().
 */
package com.jallalor.mds.sdk.account;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.CancelAccountBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;

import okhttp3.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelAccountPresenter extends BasePresenter3 {

    private BaseView view;
    private PreferenceStore sharedFiles;


    public CancelAccountPresenter(BaseView view) {
        this.view = view;
        // mContext is an inherited field used only for the local validation toast; the callbacks
        // call view.getActivity() directly.
        this.mContext = view.getActivity();
        this.sharedFiles = view.getSharedFileUtils();
    }


    public void cancelAccount(String url, String reason, String password , String checkCode){

        // Only length is checked here: null, empty or under six characters stops the request with
        // a toast, so a five-character password never reaches the server.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_passwordNotMatch, Toast.LENGTH_SHORT);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("method","ims.user.logout");
        params.put("reason",reason);
        params.put("password", password);
        params.put("checkCode", checkCode);
        params.put("guid", sharedFiles.getGuid());
        mOkHttpRequest.get(url, params , new DialogOkhttpCallback<CancelAccountBean>(view.getActivity(), "") {
            @Override
            public void onSuccess(Response response, CancelAccountBean info) {
                super.onSuccess(response, info);
                String result = info.getResult();
                // Only "10000" is handled in place, and isUnsubscribe() then separates an actual
                // cancellation from a refusal; every other result goes to HttpRespondCode.
                if(result.equals("10000")) {
                    if(info.isUnsubscribe()){
                        ToastUtil.showToastWithDuration(view.getActivity(), "注销账号成功！", Toast.LENGTH_SHORT);
                        view.loginAgain();
                    }
                    else
                    {
                        List<CancelAccountBean.DataBean> dataBeans = info.getData();
                        // A refusal relies on data holding at least one entry; only the first
                        // entry's reason is shown.
                        String errContext = dataBeans.get(0).getReason();
                        ToastUtil.showToastWithDuration(view.getActivity(), errContext, Toast.LENGTH_SHORT);
                    }

                }
                else{
                    HttpRespondCode.handleRespond(view.getActivity(), result);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception exception) {
                super.onError(response, errorCode, exception);
            }

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
                view.loginAgain();
            }
        });
    }


}
