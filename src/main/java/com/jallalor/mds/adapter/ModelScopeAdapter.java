/*
 * Binds model or model-scope strings into selectable rows. The type field decides whether a string
 * is shown as it is or turned into a date-scope name.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.vin.PathDBManager;

import java.util.List;

public class ModelScopeAdapter extends BaseListAdapter<String> {

    private int selectedPosition = -1;
    /**
     * Only 14 triggers the scope-name conversion; any other value shows the raw string.
     */
    private int type;//区分机型和机型范围

    public ModelScopeAdapter(Context context, List<String> items, int listItemId) {
        super(context, items, listItemId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Redraws every row so the check image moves to the new position.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, String item, int position) {
        ConstraintLayout modelScopeCl = (ConstraintLayout) holder.getView(R.id.model_or_scope_cl);
        String modelScopeInfo = item;
        // With type 14, an item equal to the exact text \d{2}, compared with equals, gets the
        // non-scope label. Any other item goes through PathDBManager.getDateScopeName.
        if (type == 14) {
            modelScopeInfo = item != null && item.equals("\\d{2}") ? mContext.getString(R.string.str_non_scope_model) : PathDBManager.getDateScopeName(item);
        }
        // A null or empty result in any mode falls back to str_other; for example, a null item
        // with type 0 shows that label.
        modelScopeInfo = TextUtils.isEmpty(modelScopeInfo) ? mContext.getString(R.string.str_other) : modelScopeInfo;
        //机型范围名称
        TextView itemName = holder.getTextView(R.id.model_or_scope_tv);
        itemName.setText(modelScopeInfo);
        ImageView selectedIv = holder.getImageView(R.id.select_item_iv);
        if (getSelectedPosition() > -1 && position == selectedPosition) {
            //当前选中机型范围
            selectedIv.setVisibility(View.VISIBLE);
        } else {
            selectedIv.setVisibility(View.GONE);
        }
    }

}
