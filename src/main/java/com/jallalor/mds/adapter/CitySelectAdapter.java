/*
 * Lists cities with a letter header shown only above the first city of each letter group.
 * bindViewHolder asks findFirstIndexOfLetter for the first position whose first letter matches,
 * compared in upper case, and shows the header only when that position is the row being bound, so
 * the list is expected to be grouped by letter.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.qd.bean.CityBean;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

/**
 * Module:   CitySelectAdapter.java
 * Description: 城市选择
 */
public class CitySelectAdapter extends BaseListAdapter<CityBean> {

    public CitySelectAdapter(Context context, List<CityBean> datas) {
        super(context, datas, R.layout.item_select_city);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, CityBean cityBean, int position) {
        if (cityBean == null) {
            return;
        }
        holder.getTextView(R.id.tv_qd_select_city).setText(cityBean.getCityName());
        TextView tv = holder.getTextView(R.id.tv_qd_city_firstLetter);
        // Example: for cities with letters "b", "B", "C", rows 0 and 2 show a header and row 1
        // hides it. An empty first letter makes charAt throw here.
        int firstPos = findFirstIndexOfLetter(cityBean.getFirstLetter().toUpperCase().charAt(0));
        if (position == firstPos) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(cityBean.getFirstLetter());
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     *
     * @param cateLog 首字母的Char ascii值
     */
    public int findFirstIndexOfLetter(int cateLog) {
        // Linear scan from the start of the list; -1 means no city has that letter.
        for (int i = 0; i < mDatas.size(); i++) {
            int firstLetter = mDatas.get(i).getFirstLetter().toUpperCase().charAt(0);
            if (firstLetter == cateLog) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取指定位置的首字母Char ascii值
     */
    public int getFirstLetterAt(int position) {
        // Unlike the search above, this letter keeps its stored case.
        return mDatas.get(position).getFirstLetter().charAt(0);
    }

    /**
     * Replaces the list reference, so later header lookups scan the new list.
     */
    public void setData(List<CityBean> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }
}
