/*
 * Binds each history string to a list row. While delete mode is on, it shows that row's delete
 * icon and routes the icon's clicks to the item event listener as item clicks. The host toggles
 * delete mode and refreshes the list; the adapter only reads the flag while binding.
 */
package com.jallalor.mds.isuzuj3;

import android.content.Context;
import android.view.View;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

/**
 * 历史输入适配器
 */
public class HistoryInputAdapter extends BaseListAdapter<String> {

    /**
     * 构造函数（历史输入）
     * @param context 上下文
     * @param dataList 数据列表
     */
    public HistoryInputAdapter(Context context, List<String> dataList) {
        super(context, dataList, R.layout.isuzu_j3_history_input_value_item);
    }

    private boolean deleteMode; // 删除模式

    /**
     * 判断是否处于删除模式
     * @return 是否处于删除模式
     */
    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * 设置删除模式
     * @param deleteMode 删除模式
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, String value, final int position) {
        holder.getTextView(R.id.tvInputValue).setText(value);
        holder.getImageView(R.id.ivDelete).setVisibility(deleteMode?View.VISIBLE:View.GONE);
        // The listener is attached only when the icon is shown. The view passed on is the icon
        // itself, so the receiver can tell a delete tap by its id, and the position is the one
        // captured at bind time.
        if(holder.getImageView(R.id.ivDelete).getVisibility() == View.VISIBLE){
            holder.getImageView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemEventListener.onItemClick(v, position);
                }
            });
        }
    }
}
