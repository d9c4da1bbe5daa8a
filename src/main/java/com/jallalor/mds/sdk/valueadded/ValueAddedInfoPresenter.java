/*
 * Fetches value-added info with a GET carrying the method "ims.valueAdded.getInfo" and the query
 * fields. On result "10000" the data part of the response goes to the view; any other code goes to
 * HttpRespondCode.handleRespond with the view's activity.
 */
package com.jallalor.mds.sdk.valueadded;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.httpbean.GetValueAddedInfoBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class ValueAddedInfoPresenter extends BasePresenter3 implements ValueAddedInfoApi {

    private ValueAddedInfoView view;

    public ValueAddedInfoPresenter(ValueAddedInfoView view) {
        super();
        this.view = view;
    }


    @Override
    public void getValueAddedInfo(String url, String guid, String addedType, String countryCode, String brandCode,
                                  String functionName, String activityId) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "ims.valueAdded.getInfo");
        map.put("guid", guid);
        map.put("addedType", addedType);
        map.put("countryCode", countryCode);
        map.put("brandCode", brandCode);
        map.put("functionName", functionName);
        map.put("activityId", activityId);
        // The dialog callback gets an empty string as its second argument.
        mOkHttpRequest.get(url, map, new DialogOkhttpCallback<GetValueAddedInfoBean>(view.getActivity(), "") {
            @Override
            public void onSuccess(Response response, GetValueAddedInfoBean data) {
                super.onSuccess(response, data);
                String result = data.getResult();
                // Success passes only data.getData() to the view, not the whole bean.
                if("10000".equals(result)){
                    view.showValueAddedInfo(data.getData());
                }else {
                    HttpRespondCode.handleRespond(view.getActivity(), result);
                }
            }
        });
    }
}
