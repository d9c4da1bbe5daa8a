/*
 * Fetches the vehicle authorisation list for one VCI and stores it locally. requestAuthor sends a
 * GET that includes the guid saved by the login flow. On "0000", saveAuthorData flattens the
 * response into VehicleAuthorManager, and then the view's progress flag is set to true. Any other
 * code sets the flag to false.
 */
package com.jallalor.mds.sdk.account;

import com.jallalor.mds.sdk.contract.ProgressView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.httpbean.GetVciAuthorBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleAuthPresenter  extends BasePresenter3 {
    private  ProgressView view;
    private PreferenceStore sharedFileUtils;
    public VehicleAuthPresenter(ProgressView view) {
        this.view=view;
        sharedFileUtils = view.getSharedFileUtils();
        this.mContext= view.getActivity();
    }
    public void requestAuthor(String url,String customerno, int serviceno, String vcisn){
        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno",customerno);
        params.put("serviceno",serviceno);
        params.put("guid",sharedFileUtils.getGuid());
        params.put("vcisn",vcisn);
        // The dialog callback is given an empty message string.
        mOkHttpRequest.get(url, params, new DialogOkhttpCallback<GetVciAuthorBean>(view.getActivity(), "") {
            @Override
            public void onSuccess(Response e, GetVciAuthorBean response) {
                if (response.getResultcode().equals("0000")){
                    saveAuthorData(response);
                    view.setProgressVisible(true);
                }else {
                    view.setProgressVisible(false);

                }
            }
        });
    }
    public void saveAuthorData(GetVciAuthorBean beanData ){
        List<VehicleAuthorData>list= new ArrayList<>();
        // Builds one row per content item, tagged with its entry's vcisn; for example, entries
        // with three items and one item give four rows.
        for (int i =0 ; i< beanData.getData().size();i++){
            for (int j = 0; j< beanData.getData().get(i).getContent().size();j++){
                VehicleAuthorData bean = new VehicleAuthorData();
                bean.setVehicleAuthorNumber(beanData.getData().get(i).getContent().get(j).getVehiclenum());
                bean.setVciSn(beanData.getData().get(i).getVcisn());
                list.add(bean);
            }
        }
        // Unlike the login path, this calls neither open nor deleteAll before saveAll.
        VehicleAuthorManager.getInstance().saveAll(list);
    }
}
