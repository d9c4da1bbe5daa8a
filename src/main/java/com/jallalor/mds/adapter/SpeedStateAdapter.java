/*
 * Binds speed-state rows, each with a state name, an optional speed value with unit, and a state
 * image. The view fields hold the views of the row being bound, so updateState and applyTextColor
 * must only run inside bindViewHolder after those fields are set. The state code chooses the text
 * colour and which drawable Picasso loads into the image.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.scan.bean.ShowSpeedStateInfo;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpeedStateAdapter extends BaseListAdapter<ShowSpeedStateInfo> {

    /**
     * These are overwritten on every bind and only refer to the row currently being bound.
     */
    private TextView stateNameView;
    private TextView speedValueView;
    private TextView speedUnitView;
    private ImageView stateImage;
    public SpeedStateAdapter(Context context, List<ShowSpeedStateInfo> items, int resId) {
        super(context, items, resId);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, ShowSpeedStateInfo item, int position) {
        stateImage = holder.getImageView(R.id.speed_state_iv);
        stateNameView = holder.getTextView(R.id.speed_state_name_tv);
        speedValueView = holder.getTextView(R.id.speed_value_tv);
        // The font is read from the app's assets on each bind and applied only to the speed value.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/BEBASNEUE_0.OTF");
        speedValueView.setTypeface(typeface);
        speedUnitView = holder.getTextView(R.id.speed_value_unit);
        if(item != null){
            stateNameView.setText(item.getStateName());
            speedUnitView.setText(item.getSpeedUnit());
            // When speed is hidden, both the value and unit views are gone, although the unit text
            // was already set above.
            if(item.isShowSpeed()){
                speedValueView.setVisibility(View.VISIBLE);
                speedUnitView.setVisibility(View.VISIBLE);
                speedValueView.setText(item.getSpeedValue());
            } else {
                speedValueView.setVisibility(View.GONE);
                speedUnitView.setVisibility(View.GONE);
            }
            updateState(item);
        }
    }

    private void updateState(ShowSpeedStateInfo item){
        int state = item.getState();
        // Codes 11 and any unknown code use the result text colour and make the image INVISIBLE,
        // so it keeps its space; 33 and 22 show the image with their own colour and drawable.
        switch (state){
            case 11:  //预备状态
                applyTextColor(R.color.scan_result_text_color);
                stateImage.setVisibility(View.INVISIBLE);
                break;
            case 33: //过程状态
                stateImage.setVisibility(View.VISIBLE);
                applyTextColor(R.color.scan_car_speed);
                Picasso.with(mContext)
                        .load(R.drawable.arrow)
                        .into(stateImage);
                break;
            case 22: //结束状态
                stateImage.setVisibility(View.VISIBLE);
                applyTextColor(R.color.jbt_color);
                Picasso.with(mContext)
                        .load(R.drawable.hook)
                        .into(stateImage);
                break;
            default:
                applyTextColor(R.color.scan_result_text_color);
                stateImage.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Applies one colour resource to the name, value and unit views of the row being bound.
     */
    private void applyTextColor(int colorId){
        stateNameView.setTextColor(mContext.getResources().getColor(colorId));
        speedValueView.setTextColor(mContext.getResources().getColor(colorId));
        speedUnitView.setTextColor(mContext.getResources().getColor(colorId));
    }
}
