/*
 * Binds login users into card rows with a check box, and highlights one chosen row by checking its
 * box and changing the card and text colours.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.httpbean.LoginUserInfo;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

public class UserSelectAdapter extends BaseListAdapter<LoginUserInfo> {

    /**
     * -1 means no user is chosen.
     */
    private int selectedPosition = -1;

    public UserSelectAdapter(Context context, List<LoginUserInfo> list) {
        super(context, list, R.layout.item_select_user_name);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, LoginUserInfo item, int position) {
        // A null entry leaves the row untouched.
        if (item == null) return;
        CardView cardView = (CardView) holder.getView(R.id.select_user_cl);
        //用户名称
        TextView itemName = holder.getTextView(R.id.select_user_tv);
        itemName.setText(item.getUsername());
        CheckBox selectCb = holder.getCheckBox(R.id.select_user_iv);
        // Every style is set in both branches because cards are reused, so a row that was selected
        // must be reset to the plain colours.
        if (getSelectedPosition() > -1 && position == selectedPosition) {
            //当前选中用户
            selectCb.setChecked(true);
            cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.ims_login_select_item_bg));
            holder.getTextView(R.id.select_user_tv).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
        } else {
            selectCb.setChecked(false);
            cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.main_background));
            holder.getTextView(R.id.select_user_tv).setTextColor(mContext.getResources().getColor(R.color.color_222222));
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Stores the choice and redraws all rows so only the new row is highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
