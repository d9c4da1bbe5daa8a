/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short relative label from its age against the
 * current clock, falling back to the plain date for older or future times.
 */
package com.jallalor.mds.sdk.news;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeAgoFormatter {

    public static String formatTimeAgo(String timeString) {
        // 解析时间字符串
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // parse with a ParsePosition returns null instead of throwing on a non-matching string,
        // and the subtraction below then throws NullPointerException.
        Date originalDate = simpleDateFormat.parse(timeString, new ParsePosition(0));

        // 获取当前日期
        Date currentDate = new Date();

        // 计算时间差
        long differenceInMillis = currentDate.getTime() - originalDate.getTime();

        // 计算不同时间单位的差异
        long seconds = differenceInMillis / 1000;
        long hours = differenceInMillis / (60 * 60 * 1000);
        long minutes = differenceInMillis / (60 * 1000);

        // 返回格式化后的时间，优先级 刚刚、小时、分钟、秒、日期
        if (seconds < 10 && seconds >= 0) {
            return "刚刚";
        } else if (hours < 24 && hours > 0) {
            return (int) hours + "";
        } else if (minutes < 60 && minutes > 0) {
            return (int) ((differenceInMillis % (1000 * 60 * 60)) / (1000 * 60)) + "";
        } else if (seconds < 60 && seconds > 0) {
            return (int) ((differenceInMillis % (1000 * 60)) / 1000) + "";
        } else if (hours < 48 && hours > 24) {
            return "";
        } else if (hours < 72 && hours > 48) {
            return "";
        } else if (hours < 96 && hours > 72) {
            return "";
        } else {
            // 其余情况返回日期格式
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Reparsing with the shorter pattern reads only the date prefix, dropping the time.
            return originalFormat.format(originalFormat.parse(timeString, new ParsePosition(0)));
        }
    }
}
