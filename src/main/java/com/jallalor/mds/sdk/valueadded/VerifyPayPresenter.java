/*
 * Checks a payment result with a GET carrying the method "ims.valueAdded.verifyPayResult", the
 * guid and the order number. On result "10000" the returned powers replace the stored vehicle
 * authorizations for that VCI; the view is told the check finished whatever the code, and any
 * other code also goes to HttpRespondCode.
 */
package com.jallalor.mds.sdk.valueadded;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.common.util.log.LogUtil;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.httpbean.VerifyPayResultBean;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyPayPresenter extends BasePresenter3 {

    private VerifyPayView view;

    public VerifyPayPresenter(VerifyPayView view) {
        this.view = view;
        view.getSharedFileUtils();
    }

    /**
     * Replaces every authorization stored for the VCI: rows for its serial are deleted, then one
     * row is saved per power. Powers ["A","B"] for serial S give two rows, (A, S) and (B, S); an
     * empty list leaves that serial with none.
     */
    private void savePowers(VerifyPayResultBean bean){
        VehicleAuthorManager.getInstance().deleteBySn(bean.getData().getVciNum());
        List<VehicleAuthorData> vehicleAuthorDataList = new ArrayList<>();
        for (int i = 0; i < bean.getData().getPowers().size(); i++) {
            VehicleAuthorData temp = new VehicleAuthorData();
            temp.setVehicleAuthorNumber(bean.getData().getPowers().get(i));
            temp.setVciSn(bean.getData().getVciNum());
            vehicleAuthorDataList.add(temp);
        }
        VehicleAuthorManager.getInstance().saveAll(vehicleAuthorDataList);
    }

    public void verifyPayResult(String url, String guid, String orderNumber) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("method", "ims.valueAdded.verifyPayResult");
        map.put("guid", guid);
        map.put("orderNumber", orderNumber);
        // The request parameters are logged before sending.
        LogUtil.log("VerifyPayParams",map.toString());
        mOkHttpRequest.get(url, map, new SimpleOkHttpCallback<VerifyPayResultBean>(view.getActivity()) {
            @Override
            public void onSuccess(Response response, VerifyPayResultBean verifyPayResultBean) {
                super.onSuccess(response, verifyPayResultBean);
                String result = verifyPayResultBean.getResult();
                // onVerifyFinished runs after savePowers, so the view can read the new
                // authorizations; on failure it runs before the error handling.
                if("10000".equals(result)){
                    savePowers(verifyPayResultBean);
                    view.onVerifyFinished();
                }else {
                    view.onVerifyFinished();
                    HttpRespondCode.handleRespond(view.getActivity(), result);
                }
            }

            // Token errors are left to the base callback.
            @Override
            public void onTokenError(Response call, int logic_code) {
                super.onTokenError(call, logic_code);

            }
        });

    }
}
