/*
 * Fetches the function permissions of one VCI for a customer. On result 10000 it stores the
 * returned list as JSON in the preference store taken from the view. Result 24001 shows a short
 * toast saying the brand permission was not obtained, and every other code goes to
 * HttpRespondCode. A token error makes the view ask for login again. The view must supply its
 * preference store at construction, because both the guid parameter and the save step read from
 * it.
 */
package com.jallalor.mds.sdk.vci.request;

import android.widget.Toast;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.GetVciFunctionPowersBean;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class FunctionPowerRequest extends BasePresenter3 {

    private BaseView view;
    private PreferenceStore sharedFileUtils;

    public FunctionPowerRequest(BaseView view) {
        this.view = view;
        sharedFileUtils = view.getSharedFileUtils();
    }

    /**
     * Only the bean's list is serialized, not the whole response, so readers of the stored value
     * get the list's JSON form.
     */
    private void saveFunctionPowers(GetVciFunctionPowersBean bean) {
        String funcs = GsonUtils.toJsonStr(bean.getList());
        sharedFileUtils.setVciFunctionPowers(funcs);
    }

    public void requestFunctionPowers(String domain, String customerNo, String vciCode) {
        // The capacity of 2 is only a sizing hint; the map grows to hold all four parameters.
        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.vci.power.function.get");
        params.put("clientNum", customerNo);
        params.put("vciNum", vciCode);
        params.put("guid", sharedFileUtils.getGuid());
        mOkHttpRequest.get(domain, params, new SimpleOkHttpCallback<GetVciFunctionPowersBean>(view.getActivity()) {
            @Override
            public void onSuccess(Response res, GetVciFunctionPowersBean t) {
                super.onSuccess(res, t);
                String code = t.getResult();
                // Only 10000 counts as success and saves the permissions; a failed code leaves any
                // earlier stored value untouched.
                if ("10000".equals(code)) {
                    saveFunctionPowers(t);
                } else if("24001".equals(code)){
                    ToastUtil.showToastWithDuration(view.getActivity(), "未获得该品牌权限", Toast.LENGTH_SHORT);
                }else {
                    HttpRespondCode.handleRespond(view.getActivity(),code);
                }
            }

            @Override
            public void onTokenError(Response res, int id) {
                super.onTokenError(res, id);
                // This runs after the base callback's own token-error handling, then asks the view
                // for a new login.
                view.loginAgain();
            }

        });
    }
}
