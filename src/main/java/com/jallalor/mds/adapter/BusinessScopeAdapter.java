/*
 * Binds business-scope beans to rows of a name label and a check box, and collects the beans whose
 * checked flag is 1. Binding only reads the flag and this adapter sets no listener on the check
 * box, so getCheckedScopes reports whatever the bean data holds.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.storeinfomation.bean.ScopeListBean;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Module:   BusinessScopeAdapter.java
 * Description: 经营范围
 */
public class BusinessScopeAdapter extends BaseListAdapter<ScopeListBean.ScopesBean> {

    public BusinessScopeAdapter(Context context, List<ScopeListBean.ScopesBean> datas) {
        super(context, datas, R.layout.item_business_scope);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, ScopeListBean.ScopesBean scopesBean, int position) {
        if (scopesBean == null) {
            return;
        }
        holder.getTextView(R.id.tv_scope_name).setText(scopesBean.getName());
        CheckBox checkBox = holder.getCheckBox(R.id.checkBox_scope_select);
        // Only the value 1 counts as selected and any other value shows an empty box; both
        // branches set the box because rows are reused.
        if (scopesBean.getChecked() == 1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Scans the whole list in order and returns a new list, which is empty when no bean is
     * checked.
     */
    public List<ScopeListBean.ScopesBean> getCheckedScopes() {
        List<ScopeListBean.ScopesBean> selectedScopes = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getChecked() == 1) {
                selectedScopes.add(mDatas.get(i));
            }
        }
        return selectedScopes;
    }

}
