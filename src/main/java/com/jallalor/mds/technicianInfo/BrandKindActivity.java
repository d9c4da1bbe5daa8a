/*
 * Screen for choosing one or more car brands. onCreate reads the extras, sets up the list with a
 * ServerKindAdapter and asks TechnicanInfoPresenter for the brand list. onSuccess then fills
 * brandList and rebuilds the adapter's shared checked map from the earlier choice. Row taps toggle
 * the checkbox and write the state into that shared map by position. The title's right button
 * calls confirm, which reads the map back and posts the result on EventBus before closing.
 */
package com.jallalor.mds.technicianInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.technicalbean.BrandInfo;
import com.jallalor.mds.sdk.technicalbean.BrandInfoListBean;
import com.jallalor.mds.sdk.technicalbean.Event;
import com.jallalor.mds.sdk.technicalbean.IMvpView;
import com.jallalor.mds.sdk.technicalbean.MessageEvent;
import com.jallalor.mds.sdk.technicalbean.StoreMessage;
import com.jallalor.mds.sdk.technicalbean.StoreMessageInfo;
import com.jallalor.mds.sdk.technicalbean.TechnicanInfoPresenter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：选择品牌
 * <p>
 * Extras: "brand_flag" ("tech" or "store") picks the event the choice is posted with, and
 * "brand_data" holds the earlier choice joined by ",", whose brands start checked.
 */
public class BrandKindActivity extends ActivityBase implements IMvpView {

    private ListView listView;
    private ArrayList<String> brandList = new ArrayList<>();
    private ServerKindAdapter adapter;
    private String brandFlag;
    private String brandData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Missing extras become "" so later string checks and the split never meet null.
        brandFlag = bundle == null ? "" : bundle.getString("brand_flag", "");
        brandData = bundle == null ? "" : bundle.getString("brand_data", "");

        mTitleBar.setTitleText(getString(R.string.choose_car_brand_tip));
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(R.string.bn_yes);
        mLead.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.kind_listview);
        // Building the adapter replaces its static checked map with an empty one, so no stale
        // checks from an earlier screen remain.
        adapter = new ServerKindAdapter(brandList, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder stored in the row's tag gives the checkbox. Its new state is written
                // to the shared map so redraws and confirm see it.
                ServerKindAdapter.ServerKindViewHolder holder = (ServerKindAdapter.ServerKindViewHolder) view.getTag();
                holder.itemCheck.toggle();
                ServerKindAdapter.getCheckedMap().put(position, holder.itemCheck.isChecked());
            }
        });
        setListener();

        // The answer comes back through onSuccess or onError on this activity.
        new TechnicanInfoPresenter(context, this).getBrandList(mSharedFileUtils.getGuid());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_kind;
    }

    private void setListener() {
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                onBackPressed();
            }

            @Override
            public void onTitleBarRightViewClickListener() {
                confirm();
            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }
        });
    }

    /**
     * The checked brands are joined by "," in list order and posted; nothing checked keeps the
     * screen open with a toast.
     */
    private void confirm() {
        StringBuilder brands = new StringBuilder();
        for (int i = 0; i < brandList.size(); i++) {
            // Rows never loaded or never tapped have no entry and count as unchecked.
            Boolean checked = ServerKindAdapter.getCheckedMap().get(i);
            if (checked != null && checked) {
                if (brands.length() > 0) {
                    brands.append(",");
                }
                brands.append(brandList.get(i));
            }
        }
        if (brands.length() == 0) {
            // The toast text depends on whether the store or the technician flow opened the
            // screen.
            ToastUtil.showToastRes(getActivity(), "store".equals(brandFlag) ? R.string.store_item9_toast : R.string.tech_brand_toast);
            return;
        }
        // Only "store" posts a StoreMessage. Any other flag, including an empty one, posts a
        // MessageEvent.
        if ("store".equals(brandFlag)) {
            StoreMessageInfo info = new StoreMessageInfo();
            info.setMessage(brands.toString());
            EventBus.getDefault().post(new StoreMessage(info, Event.STORE_BRAND_KIND_CONFIRM));
        } else {
            EventBus.getDefault().post(new MessageEvent(brands.toString(), Event.BRAND_KIND_CONFIRM));
        }
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void showLoading() {
        LoadingDialog.showWithText(context, getString(R.string.str_alert_load_data), false, false, null);
    }

    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    /**
     * errmsg is a string resource id, shown as a toast.
     */
    public void onError(String code, int errmsg) {
        ToastUtil.showToastRes(getActivity(), errmsg);
    }

    /**
     * Fills the list with the brand names and checks those of the earlier choice.
     */
    public void onSuccess(Object result) {
        if (!(result instanceof BrandInfoListBean)) {
            return;
        }
        // brandData "A,B" gives ["A", "B"]. An empty brandData gives [""], which matches only a
        // brand with an empty name.
        List<String> chosen = Arrays.asList(brandData.split(","));
        HashMap<Integer, Boolean> checkedMap = new HashMap<>();
        brandList.clear();
        List<BrandInfo> brands = ((BrandInfoListBean) result).getData();
        if (brands != null) {
            for (BrandInfo brand : brands) {
                // The key is the size before the add, which is this brand's index in brandList.
                checkedMap.put(brandList.size(), chosen.contains(brand.getName()));
                brandList.add(brand.getName());
            }
        }
        // The new map is installed before notifyDataSetChanged so the redrawn rows show the
        // restored checks.
        ServerKindAdapter.setCheckedMap(checkedMap);
        adapter.notifyDataSetChanged();
    }
}
