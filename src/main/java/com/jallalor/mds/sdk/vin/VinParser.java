/*
 * Derives a vehicle's model year from the tenth VIN character, which is read from a 30-character
 * year-code cycle and placed in the cycle that fits the current year.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.util.VinUtils2;

import java.util.Calendar;

public class VinParser {

    public static final String YEAR_FLAG = "123456789ABCDEFGHJKLMNPRSTVWXY";
    public static final int CAR_PRODUCTION_DATE_INDEX = 10;
    // 年份代码循环的起始年份
    public static final int CAR_START_PRODUCTION_DATE = 2001;

    /**
     * 前三位：
     * 1-2    生产国家：
     * 3        汽车生产公司：汽车公司代码（车辆制造商）
     * 第4-8位：车辆型号描述，具体到某一款车辆模型，不同的车的描述规则不同。
     * 第9位：校验码：一条预防汽车VIN码被篡改的校验码
     * 第10位：年份代码：1-9为2001-2009年，10起为A-Y。（2030年是Y）
     * 第11位：装配工厂
     * 第12-17位：生产序列号
     */
    public static int getCarProductionDate(String vin) {
        // A VIN failing the check-digit test yields 0 instead of a year.
        if(!VinUtils2.isValidCheckDigit(vin)) return 0;
        int cp = YEAR_FLAG.indexOf(vin.substring(CAR_PRODUCTION_DATE_INDEX - 1, CAR_PRODUCTION_DATE_INDEX));
        int year30 = 30;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Whole 30-year cycles since the start year, plus the code's index; e.g. code 'A' (index
        // 9) ten years after the start gives start+9, but only five years after, start+8 exceeds
        // the current year, so 30 is subtracted.
        int lastCycleDate = (currentYear - CAR_START_PRODUCTION_DATE) / year30 * year30 + cp + CAR_START_PRODUCTION_DATE;
        if (lastCycleDate - 1 > currentYear) {
            lastCycleDate += -year30;
        }
        return lastCycleDate;
    }

    public static String getCarProductionDateSub(String vin) {
        int date = getCarProductionDate(vin);
        String str = date + "";
        // Four-digit years keep their last two digits; anything else, such as 0, is returned
        // unchanged.
        return str.length() == 4 ? str.substring(2, 4) : str;
    }
}
