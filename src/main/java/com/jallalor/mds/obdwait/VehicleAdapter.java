/*
 * Lists vehicle records, one row per VehicleData, showing serial number, plate, car type and VIN,
 * plus readable labels for the fuel, vehicle-type and OBD protocol codes. Each row's select button
 * hands the record, its fuel label and its protocol label to the VehicleCallback; the vehicle-type
 * label is only displayed. Labels come from three fixed lookup tables written as String switches,
 * so each code must be non-null, because a String switch on null throws NullPointerException.
 */
package com.jallalor.mds.obdwait;

import android.content.Context;
import android.view.View;

import com.jallalor.mds.callback.VehicleCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;

import java.util.List;

public class VehicleAdapter extends BaseListAdapter<VehicleData> {
    private VehicleCallback listener;
    public VehicleAdapter(Context ctx, List<VehicleData> list, VehicleCallback l) {
        super(ctx, list, R.layout.obd_wait_check_list_item_view);
        listener = l;
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, VehicleData data, int position) {
        // Serial number, plate, car type and VIN are shown as stored, with no lookup.
        viewHolder.getTextView(R.id.tvSerialNumber).setText(data.getCylsh());
        viewHolder.getTextView(R.id.tvLicensePlateNumber).setText(data.getPlateNum());
        viewHolder.getTextView(R.id.tvCarType).setText(data.getCarType());
        viewHolder.getTextView(R.id.tvVIN).setText(data.getVIN());
        // Computed once and reused for both the text view and the click payload, so the shown
        // label and the reported label always match.
        String fuelType = fuelTypeName(data.getFuelType());
        viewHolder.getTextView(R.id.tvFuelType).setText(fuelType);
        viewHolder.getTextView(R.id.tvVehicleType).setText(vehicleTypeName(data.getVehicleType()));
        String protocol = protocolName(data.getProtocolType());
        // The lambda captures data, fuelType and protocol from this bind, so the reported labels
        // reflect the record as it was when bound.
        viewHolder.getButton(R.id.btSelect).setOnClickListener(view -> notifySelect(data, fuelType, protocol, view));
    }

    private void notifySelect(VehicleData data, String fuelType, String protocol, View view) {
        listener.onVehicleSelected(data, fuelType, protocol);
    }

    /**
     * Maps a single uppercase letter to a fuel label; for example, "B" gives "柴油". Letters without
     * a case, such as "G" or lowercase "a", keep the initial empty string, so the row shows a
     * blank fuel type and the callback receives "".
     */
    private String fuelTypeName(String code) {
        String fuelType = "";
        switch (code) {
            case "A":
                fuelType = "汽油";
                break;
            case "B":
                fuelType = "柴油";
                break;
            case "C":
                fuelType = "电";
                break;
            case "D":
                fuelType = "混合油";
                break;
            case "E":
                fuelType = "天然气";
                break;
            case "F":
                fuelType = "液化石油气";
                break;
            case "L":
                fuelType = "甲醇";
                break;
            case "M":
                fuelType = "乙醇";
                break;
            case "N":
                fuelType = "太阳能";
                break;
            case "O":
                fuelType = "混合动力";
                break;
            case "P":
                fuelType = "氢";
                break;
            case "Q":
                fuelType = "生物燃料";
                break;
            // "Y" yields the short label "无", which differs from the "无(无动力)" text in the
            // FuelTypePopup list, so labels from the two sources do not compare equal for this
            // type.
            case "Y":
                fuelType = "无";
                break;
            // "Z" is the last case; any other letter keeps the initial value.
            case "Z":
                fuelType = "公交电动车";
                break;
        }
        return fuelType;
    }

    /**
     * Maps a two-digit code to a vehicle-type label; for example, "02" gives "小型汽车" and "51" gives
     * "小型新能源汽车". The default case covers every other input, so the raw code assigned first is
     * always overwritten. Both "25" and "1" (with no leading zero) come back as "其他", and the code
     * itself is never returned.
     */
    private String vehicleTypeName(String code) {
        String value = code;
        switch (code) {
            case "01":
                value = "大型汽车";
                break;
            case "02":
                value = "小型汽车";
                break;
            case "03":
                value = "使馆汽车";
                break;
            case "04":
                value = "领馆汽车";
                break;
            case "05":
                value = "境外汽车";
                break;
            case "06":
                value = "外籍汽车";
                break;
            case "07":
                value = "两、三轮摩托车";
                break;
            case "08":
                value = "轻便摩托车";
                break;
            case "09":
                value = "使馆摩托车";
                break;
            case "10":
                value = "领馆摩托车";
                break;
            case "11":
                value = "境外摩托车";
                break;
            case "12":
                value = "外籍摩托车";
                break;
            case "13":
                value = "农用运输车";
                break;
            case "14":
                value = "拖拉机";
                break;
            case "15":
                value = "挂车";
                break;
            case "16":
                value = "教练汽车";
                break;
            case "17":
                value = "教练摩托车";
                break;
            case "18":
                value = "试验汽车";
                break;
            case "19":
                value = "试验摩托车";
                break;
            case "20":
                value = "临时入境汽车";
                break;
            case "21":
                value = "临时入境摩托车";
                break;
            case "22":
                value = "临时行驶车";
                break;
            case "23":
                value = "警用汽车";
                break;
            case "24":
                value = "警用摩托车";
                break;
            // Codes jump from 24 to 51, so 25 through 50 fall to the default label.
            case "51":
                value = "小型新能源汽车";
                break;
            case "52":
                value = "大型新能源汽车";
                break;
            default:
                value = "其他";
                break;

        }
        return value;
    }

    /**
     * Maps a two-digit protocol code, "01" to "43", to a label. Anything else, including "1" or
     * "44", returns an empty string, which becomes the protocol value handed to the callback on
     * select.
     */
    private String protocolName(String code) {
        String protocol = "";
        switch (code) {
            case "01":
                protocol = "OBDⅡ ISO 14230-4 KWP快速协议";
                break;
            case "02":
                protocol = "OBDⅡ ISO 15765-4 CAN总线协议1";
                break;
            case "03":
                protocol = "OBDⅡ ISO 14230-4 KWP地址协议";
                break;
            case "04":
                protocol = "OBDⅡ SAE J1850 PWM（脉宽调制）协议";
                break;
            case "05":
                protocol = "OBDⅡ SAE J1850 VPW协议";
                break;
            case "06":
                protocol = "OBDⅡ ISO 9141-2 ISO地址协议";
                break;
            case "07":
                protocol = "OBDⅡ SAE J1939 协议";
                break;
            case "08":
                protocol = "OBDⅡ ISO 15765-4 CAN总线";
                break;
            case "09":
                protocol = "OBDⅡ ISO 14230-4 KWP协议";
                break;
            // "10" repeats the text of "01" without the OBDⅡ prefix, and "28" to "35" repeat "11"
            // to "18" with a 协议 suffix. Near-identical labels therefore map back to different
            // codes, and only the exact text tells them apart.
            case "10":
                protocol = "ISO 14230-4 KWP快速协议";
                break;
            case "11":
                protocol = "ISO 27145(29bit 250K CAN)";
                break;
            case "12":
                protocol = "ISO 15765(29bit 250K CAN)";
                break;
            case "13":
                protocol = "ISO 27145(11bit 250K CAN)";
                break;
            case "14":
                protocol = "ISO 15765(11bit 250K CAN)";
                break;
            case "15":
                protocol = "ISO 27145(29bit 500K CAN)";
                break;
            case "16":
                protocol = "ISO 15765(29bit 500K CAN)";
                break;
            case "17":
                protocol = "ISO 27145(11bit 500K CAN)";
                break;
            case "18":
                protocol = "ISO 15765(11bit 500K CAN)";
                break;
            case "19":
                protocol = "SAE J1939";
                break;
            case "20":
                protocol = "ISO 14230-4 KWP地址协议";
                break;
            case "21":
                protocol = "SAE J1850(PWM)";
                break;
            case "22":
                protocol = "SAE J1850(VPW)";
                break;
            case "23":
                protocol = "ISO 9141-2 ISO地址协议";
                break;
            case "24":
                protocol = "ISO CAN总线协议";
                break;
            case "25":
                protocol = "SAE J1939协议";
                break;
            case "26":
                protocol = "ISO 15765 CAN协议";
                break;
            case "27":
                protocol = "ISO CAN总线";
                break;
            case "28":
                protocol = "ISO 27145(29bit 250K CAN)协议";
                break;
            case "29":
                protocol = "ISO 15765(29bit 250K CAN)协议";
                break;
            case "30":
                protocol = "ISO 27145(11bit 250K CAN)协议";
                break;
            case "31":
                protocol = "ISO 15765(11bit 250K CAN)协议";
                break;
            case "32":
                protocol = "ISO 27145(29bit 500K CAN)协议";
                break;
            case "33":
                protocol = "ISO 15765(29bit 500K CAN)协议";
                break;
            case "34":
                protocol = "ISO 27145(11bit 500K CAN)协议";
                break;
            case "35":
                protocol = "ISO 15765(11bit 500K CAN)协议";
                break;
            // "36" to "42" number the CAN variants 2 to 4 for ISO 15765-4 and 1 to 4 for ISO
            // 27145-4, continuing from "02", which is 协议1.
            case "36":
                protocol = "OBDⅡ ISO 15765-4 CAN总线协议2";
                break;
            case "37":
                protocol = "OBDⅡ ISO 15765-4 CAN总线协议3";
                break;
            case "38":
                protocol = "OBDⅡ ISO 15765-4 CAN总线协议4";
                break;
            case "39":
                protocol = "OBDⅡ ISO 27145-4 CAN总线协议1";
                break;
            case "40":
                protocol = "OBDⅡ ISO 27145-4 CAN总线协议2";
                break;
            case "41":
                protocol = "OBDⅡ ISO 27145-4 CAN总线协议3";
                break;
            case "42":
                protocol = "OBDⅡ ISO 27145-4 CAN总线协议4";
                break;
            case "43":
                protocol = "SAE J1939其他";
                break;
        }
        return protocol;
    }
}
