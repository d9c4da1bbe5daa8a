/*
 * Binds order-hall items to rows. A service-module code picks bidding or fixed-price display and
 * the service kind, then vehicle, service mode, distance, bidding details and time since creation
 * are filled in, and a CountDownTimer counts down each row to expiry. Timers live in
 * countDownTimers keyed by the row's title view, so rebinding a row cancels its old timer, and
 * cancelAllCountDowns stops them all. setCurrentLocation should be called before binding, because
 * the position fields start at 0.0.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.news.GeoDistance;
import com.jallalor.mds.sdk.news.TimeAgoFormatter;
import com.jallalor.mds.sdk.qd.bean.QdNewsListBean;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Module:   NewsListAdapter.java
 */
public class NewsListAdapter extends BaseListAdapter<QdNewsListBean.DataBean.ListBean> {

    /**
     * Device position used for home-service distances; both stay 0.0 until setCurrentLocation is
     * called.
     */
    private double currentLongitude;
    private double currentLatitude;
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance should only be used from the
     * thread that binds rows.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * One timer per row view, keyed by the hash code of the row's title TextView.
     */
    private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();

    public NewsListAdapter(Context context, List<QdNewsListBean.DataBean.ListBean> datas) {
        super(context, datas, R.layout.item_qd_news_hall);
    }


    /**
     * Starts a one-second countdown for a row after stopping any timer still tied to the same row
     * views.
     */
    private void startCountDown(ViewHolder holder, QdNewsListBean.DataBean.ListBean item) {
        // A recycled holder keeps its views, so the same key finds the timer of the item it showed
        // before; cancelling it stops two timers writing into one row.
        CountDownTimer existingTimer = countDownTimers.get(holder.getTextView(R.id.qd_news_title).hashCode());
        if (existingTimer != null) {
            existingTimer.cancel();
        }

        // Remaining time in ms from the item's server times. At zero or below no timer starts, and
        // the time fields are set to zero.
        long millisUntilEnd = item.getExpireTime() - item.getNowTime();
        if (millisUntilEnd > 0) {
            // With an interval of 1000 ms, onTick fires about once a second until the remaining
            // time runs out.
            CountDownTimer timer = new CountDownTimer(millisUntilEnd, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "01",
                    // "02", "05". Hours are not capped at 24, so 90 hours shows "90".
                    long hours = (millisUntilFinished / (1000 * 60 * 60));
                    long minutes = (millisUntilFinished - (hours * 1000 * 60 * 60)) / (1000 * 60);
                    long seconds = ((millisUntilFinished - (hours * 1000 * 60 * 60) - (minutes * 1000 * 60)) / 1000);
                    holder.getTextView(R.id.tv_hour).setText(new DecimalFormat("00").format(hours));
                    holder.getTextView(R.id.tv_minute).setText(new DecimalFormat("00").format(minutes));
                    holder.getTextView(R.id.tv_second).setText(new DecimalFormat("00").format(seconds));
                }

                @Override
                public void onFinish() {
                    // Set once the time is over, so the row does not keep the last tick's value.
                    holder.getTextView(R.id.tv_hour).setText("00");
                    holder.getTextView(R.id.tv_minute).setText("00");
                    holder.getTextView(R.id.tv_second).setText("00");
                }
            }.start();
            // Stored after start so the next bind of this row, or cancelAllCountDowns, can stop
            // it.
            countDownTimers.put(holder.getTextView(R.id.qd_news_title).hashCode(), timer);
        } else {
            holder.getTextView(R.id.tv_hour).setText("00");
            holder.getTextView(R.id.tv_minute).setText("00");
            holder.getTextView(R.id.tv_second).setText("00");
        }

    }

    /**
     * Passes the quote button itself as the view, so the shared item listener tells this button
     * from the presentation button by the view it receives.
     */
    private void onQuoteClick(ViewHolder holder, int position, View view) {
        mOnItemEventListener.onItemClick(holder.getButton(R.id.btn_qd_news_quote_immediately), position);
    }

    /**
     * Same as onQuoteClick but with the presentation button.
     */
    private void onPresentationClick(ViewHolder holder, int position, View view) {
        mOnItemEventListener.onItemClick(holder.getButton(R.id.btn_qd_news_presentation), position);
    }

    /**
     * 对车牌号进行遮掩
     */
    private String maskPlateNumber(String plateNumber) {
        // Null, empty or up to four characters come back unchanged.
        if (!TextUtils.isEmpty(plateNumber) && plateNumber.length() > 4) {
            StringBuilder maskedPlateNumber = new StringBuilder();

            // Example: "AB12345" becomes "AB***45", and a five-character "ABCDE" becomes "AB***".
            for (int i = 0; i < plateNumber.length(); i++) {
                char currentChar = plateNumber.charAt(i);

                // 判断是否是第三位到第五位，将其替换为 *
                if (i >= 2 && i <= 4) {
                    maskedPlateNumber.append('*');
                } else {
                    maskedPlateNumber.append(currentChar);
                }
            }

            return maskedPlateNumber.toString();
        } else {
            // 如果输入的车牌号为空或不超过4个字符，直接返回原始车牌号
            return plateNumber;
        }
    }

    @Override
    public void bindViewHolder(ViewHolder holder, QdNewsListBean.DataBean.ListBean item, int position) {
        if (item == null) {
            return;
        }

        ConstraintLayout insuranceLayout = (ConstraintLayout) holder.getView(R.id.qd_item_layout_insurance);
        ConstraintLayout modeDescriptionLayout = (ConstraintLayout) holder.getView(R.id.qd_item_layout_modeDescription);
        LinearLayout priceLayout = (LinearLayout) holder.getView(R.id.price_layout);

        // The module code is read as text: the first two characters pick the pricing style and the
        // rest picks the service kind, so 1002 gives bidding with the 车险 layout. A code shorter
        // than two characters makes substring throw.
        String serviceCodeCommands = item.getServiceModule() + "";
        // tv_the_price
        TextView priceTv = holder.getTextView(R.id.tv_the_price);

        // Bidding: hides the fixed-price block and shows the offer count, or a waiting message
        // when the count is zero or less.
        if (serviceCodeCommands.substring(0, 2).equals("10")) {
            priceTv.setText("竞价");
            priceTv.setBackground(mContext.getResources().getDrawable(R.drawable.qd_item_bid_bg));
            priceLayout.setVisibility(View.GONE);

            //包含一个报价或多个报价
            if (item.getOfferCount() <= 0) {
                holder.getTextView(R.id.tv_offerCount).setText("等待金粉店报价");
            } else {
                holder.getTextView(R.id.tv_offerCount).setText(String.format("已有 %d 家金粉店报价", item.getOfferCount()));
            }
            holder.getButton(R.id.btn_qd_news_quote_immediately).setText(mContext.getString(R.string.qd_quote_immediately));
        } else {
            // Fixed price: shows the price block with the bidding item's price and the grab-order
            // button text.
            priceTv.setText("定价");
            priceTv.setBackground(mContext.getResources().getDrawable(R.drawable.qd_item_fixed_price_bg));
            priceLayout.setVisibility(View.VISIBLE);
            //定价 获取 item.price
            if (item.getBiddingItem() != null) {
                holder.getTextView(R.id.tv_price).setText(item.getBiddingItem().getPrice());
            }

            holder.getTextView(R.id.tv_offerCount).setText("一口价订单先抢先得");
            holder.getButton(R.id.btn_qd_news_quote_immediately).setText(mContext.getString(R.string.qd_grab_an_order));
        }

        // Only the suffixes "02", "04" and "01" are handled; any other suffix changes none of
        // these views.
        if (serviceCodeCommands.substring(2).equals("02")) {
            Glide.with(mContext).load(R.drawable.icon_qd_item_insurance).into(holder.getImageView(R.id.img_qd_itme_title));
            insuranceLayout.setVisibility(View.VISIBLE);
            modeDescriptionLayout.setVisibility(View.GONE);
            holder.getTextView(R.id.qd_news_category).setText("车险");
            // The insurance type badge is shown only for 车险; its text and background are set
            // further down from the bidding item.
            holder.getTextView(R.id.qd_item_tv_insurance_type).setVisibility(View.VISIBLE);
        } else if (serviceCodeCommands.substring(2).equals("04")) {
            Glide.with(mContext).load(R.drawable.icon_qd_item_maintenance).into(holder.getImageView(R.id.img_qd_itme_title));
            insuranceLayout.setVisibility(View.GONE);
            modeDescriptionLayout.setVisibility(View.VISIBLE);
            holder.getTextView(R.id.qd_news_category).setText("保养");
            holder.getTextView(R.id.qd_item_tv_insurance_type).setVisibility(View.GONE);
        } else if (serviceCodeCommands.substring(2).equals("01")) {
            Glide.with(mContext).load(R.drawable.icon_qd_item_service).into(holder.getImageView(R.id.img_qd_itme_title));
            insuranceLayout.setVisibility(View.GONE);
            modeDescriptionLayout.setVisibility(View.VISIBLE);
            holder.getTextView(R.id.qd_news_category).setText("维修");
            holder.getTextView(R.id.qd_item_tv_insurance_type).setVisibility(View.GONE);
        }

        // 车牌和车型

        if (TextUtils.isEmpty(item.getVehicleInfo().getPlateNum())) {
            // An empty or null plate shows a no-plate marker before the vehicle name; otherwise
            // the masked plate is wrapped in 【】. Each item must carry vehicle info, since
            // getVehicleInfo is dereferenced directly.
            holder.getTextView(R.id.qd_news_vehicleName).setText("【无车牌信息】" + item.getVehicleInfo().getVehicleName());
        } else {
            holder.getTextView(R.id.qd_news_vehicleName).setText("【" + maskPlateNumber(item.getVehicleInfo().getPlateNum()) + "】" + item.getVehicleInfo().getVehicleName());
        }

        // 服务方式
        TextView go_home_server_distance = holder.getTextView(R.id.tv_location);

        // Mode 0 is in-store service and hides the distance; any other value is home service and
        // shows it.
        if (item.getServiceMode() == 0) {
            holder.getTextView(R.id.qd_news_modeDescription).setText("到店服务");
            Glide.with(mContext).load(R.drawable.icon_qd_item_drop_inservice).into(holder.getImageView(R.id.qd_item_img_modeDescription));
            go_home_server_distance.setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.qd_news_modeDescription).setText("上门服务");
            Glide.with(mContext).load(R.drawable.icon_qd_item_go_home_server).into(holder.getImageView(R.id.qd_item_img_modeDescription));
            go_home_server_distance.setVisibility(View.VISIBLE);
            // Address coordinates arrive as strings and are parsed with Double.valueOf, which
            // throws NumberFormatException on non-numeric text and NullPointerException on null.
            go_home_server_distance.setText("距离" + GeoDistance.calculateDistance(currentLatitude, currentLongitude, Double.valueOf(item.getAddressInfo().getLongitude()), Double.valueOf(item.getAddressInfo().getLatitude())) + "km");
        }

        // 行驶城市
        holder.getTextView(R.id.tv_Insurance).setText("行驶城市:" + item.getCity());
        // Badge, title, company and logo come from the bidding item and are set only when it
        // exists.
        if (item.getBiddingItem() != null) {
            // Any type containing 新车 shows exactly 新车 with the new-car background; other types,
            // including empty, show the raw type with the insurance background.
            if (!TextUtils.isEmpty(item.getBiddingItem().getType()) && item.getBiddingItem().getType().contains("新车")) {
                holder.getTextView(R.id.qd_item_tv_insurance_type).setText("新车");
                holder.getTextView(R.id.qd_item_tv_insurance_type).setBackground(mContext.getResources().getDrawable(R.drawable.qd_item_new_card_bg));
            } else {
                holder.getTextView(R.id.qd_item_tv_insurance_type).setText(item.getBiddingItem().getType());
                holder.getTextView(R.id.qd_item_tv_insurance_type).setBackground(mContext.getResources().getDrawable(R.drawable.qd_item_insurance_bg));
            }

            // title
            holder.getTextView(R.id.qd_news_title).setText(item.getBiddingItem().getTitle());

            // 保险公司
            holder.getTextView(R.id.tv_Insurance_company).setText(item.getBiddingItem().getName());
            Glide.with(mContext).load(item.getBiddingItem().getImage()).into(holder.getImageView(R.id.img_Insurance_company_logo));
        }

        // 立即报价，我要展示
        holder.getButton(R.id.btn_qd_news_quote_immediately).setOnClickListener(view -> onQuoteClick(holder, position, view));
        // Listeners are set on each bind so the captured holder and position match the item now in
        // the row.
        holder.getButton(R.id.btn_qd_news_presentation).setOnClickListener(view -> onPresentationClick(holder, position, view));

        // createTime is formatted to yyyy-MM-dd HH:mm:ss text first; SimpleDateFormat.format
        // accepts a Date or a Number such as epoch milliseconds.
        holder.getTextView(R.id.tv_time_interval).setText(TimeAgoFormatter.formatTimeAgo(timeFormat.format(item.getCreateTime())));

        // 开始倒计时
        startCountDown(holder, item);
    }

    /**
     * Stops every stored timer; running timers otherwise keep updating row views. Entries stay in
     * the array, and cancelling one again later does nothing more.
     */
    public void cancelAllCountDowns() {
        if (countDownTimers == null) {
            return;
        }
        int size = countDownTimers.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer timer = countDownTimers.get(countDownTimers.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }

    }

    /**
     * Replaces the list and rebinds visible rows; timers from earlier items keep running until
     * their rows are rebound or cancelAllCountDowns is called.
     */
    public void setData(List<QdNewsListBean.DataBean.ListBean> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Arguments come longitude first, then latitude.
     */
    public void setCurrentLocation(double Lon, double lat) {
        this.currentLongitude = Lon;
        this.currentLatitude = lat;
    }
}
