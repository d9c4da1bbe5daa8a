/*
 * Binds each NmobdReport to a row of the check-records list through BaseListAdapter, which is
 * given the check_records_list_item_view layout. bindViewHolder copies the VIN, car type,
 * detection time and plate into the row, turns the fuel code into a display name, and wires the
 * row's button to the listener passed in, handing it that row's report.
 */
package com.jallalor.mds.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jallalor.mds.callback.CheckRecordsButtonListener
import com.jallalor.mds.hjgc60.R
import com.jallalor.mds.sdk.nmobd.NmobdReport
import com.jallalor.mds.sdk.adapter.BaseListAdapter
import com.jallalor.mds.sdk.recycler.ViewHolder

/**
 * <pre>
 * @desc: 检测记录列表的适配器
</pre> */
class CheckRecordsAdapter(
    mContext: Context,
    checkRecordsTableList: List<NmobdReport>,
    mICheckRecordsButtonView: CheckRecordsButtonListener
) : BaseListAdapter<NmobdReport>(mContext, checkRecordsTableList, R.layout.check_records_list_item_view) {

    private val checkRecordsButtonView: CheckRecordsButtonListener = mICheckRecordsButtonView

    /**
     * 列表的视图类型
     */
    private val viewType = 1

    /**
     * 转换燃料类型
     */
    private fun convertFuelType(fuelType: String): String {
        // Maps a one-letter fuel code to its Chinese name, for example "B" gives 柴油; any unlisted
        // code, including the empty string used for a null fuel type, shows as an empty string.
        return when (fuelType) {
            "A" -> "汽油"
            "B" -> "柴油"
            "C" -> "电"
            "D" -> "混合油"
            "E" -> "天然气"
            "F" -> "液化石油气"
            "L" -> "甲醇"
            "M" -> "乙醇"
            "N" -> "太阳能"
            "O" -> "混合动力"
            "P" -> "氢"
            "Q" -> "生物燃料"
            "Y" -> "无"
            else -> ""
        }
    }

    /**
     * Each null field is replaced by an empty string before it is set on its TextView.
     */
    override fun bindViewHolder(holder: ViewHolder, checkRecordsTable: NmobdReport, position: Int) {
        holder.getTextView(R.id.tvVIN).text = checkRecordsTable.wVin ?: ""
        holder.getTextView(R.id.tvCarType).text = checkRecordsTable.carType ?: ""
        holder.getTextView(R.id.tvDetectionTime).text = checkRecordsTable.detectionTime ?: ""
        holder.getTextView(R.id.tvLicensePlateNumber).text = checkRecordsTable.licensePlateNumber ?: ""
        holder.getTextView(R.id.tvFuelType).text = convertFuelType(checkRecordsTable.fuelType ?: "")

        // 设置详情的点击事件
        holder.getButton(R.id.btCheckRecords).setOnClickListener {
            // The lambda captures the report bound at this position, so the listener receives the
            // report for the row whose button was pressed.
            checkRecordsButtonView.onCheckRecordsButtonClick(checkRecordsTable)
        }
    }
}
