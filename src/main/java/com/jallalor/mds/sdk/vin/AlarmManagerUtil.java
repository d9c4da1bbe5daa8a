/*
 * Schedules broadcast alarms through AlarmManager and sets them again each time they fire. The
 * setAlarm overloads work out a first trigger time and a repeat interval in milliseconds, put the
 * interval, message, id and notify type into the Intent as extras, and pass it to setAlarmTime. On
 * KitKat and later the alarm is exact and fires once, so AlarmReceiver registers the same intent
 * again interval milliseconds after each delivery. On older versions setRepeating uses the
 * interval directly. The id extra is also the PendingIntent request code, so cancelAlarm needs the
 * same action and id that were scheduled.
 */
package com.jallalor.mds.sdk.vin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.tools.time.TimeUtils;

import java.util.Calendar;

public class AlarmManagerUtil {
    /**
     * Notify type values stored under EXT_NOTIFY_TYPE; AlarmReceiver reads them back into its
     * notifyType field.
     */
    public static final int NOTIFY_TYPE_NONE = 0;
    public static final int NOTIFY_TYPE_RING = 1;
    public static final int NOTIFY_TYPE_VIBRATE = 2;

    public static final String ACTION_ALARM = "com.jallalor.alarm.clock";

    /**
     * Extra keys shared by setAlarm, setAlarmTime and AlarmReceiver; the receiver depends on
     * EXT_INTERVAL_MILLIS to schedule the next alarm.
     */
    public static final String EXT_INTERVAL_MILLIS = "intervalMillis";
    public static final String EXT_MSG = "msg";
    public static final String EXT_ID = "id";
    public static final String EXT_NOTIFY_TYPE = "notifyType";

    /**
     * The repeat period of an alarm; ONCE leaves the interval at 0, so the receiver does not set
     * the alarm again.
     */
    public enum Flag {

        ONCE(0),
        DAY(1),
        WEEK(2),
        HOUR(3),
        MINUTE(4),
        SECOND(5);

        private int flag;

        Flag(int flag) {
            this.flag = flag;
        }



    }

    /**
     * 计算下次触发的时间，week 为 0 时按天计算，1-7 为周一到周日
     */
    private static long calMethod(int week, long time) {
        long result = 0;
        // With week 0 a time already past today moves to the same time tomorrow, 86,400,000 ms
        // later.
        if (0 == week) {
            if (time > System.currentTimeMillis()) {
                result = time;
            } else {
                result = time + 60 * 1000 * 60 * 24;
            }
        } else {

            // Calendar numbers Sunday as 1 through Saturday as 7. These branches renumber that as
            // Monday 1 through Sunday 7, matching the week argument.
            int currentWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (1 == currentWeek) {
                currentWeek = 7;
            } else if (2 == currentWeek) {
                currentWeek = 1;
            } else if (3 == currentWeek) {
                currentWeek = 2;
            } else if (4 == currentWeek) {
                currentWeek = 3;
            } else if (5 == currentWeek) {
                currentWeek = 4;
            } else if (6 == currentWeek) {
                currentWeek = 5;
            } else if (7 == currentWeek) {
                currentWeek = 6;
            }

            // Example: on Wednesday (3) at 10:00, a target of Wednesday 08:00 is already past, so
            // 7 days are added. A target of Friday (5) adds 2 days, 172,800,000 ms.
            if (week == currentWeek) {
                if (time > System.currentTimeMillis()) {
                    result = time;
                } else {
                    result = time + 60 * 1000 * 60 * 24 * 7;
                }
            } else if (week > currentWeek) {
                result = time + (week - currentWeek) * 24 * 3600 * 1000;
            } else if (week < currentWeek) {
                // An earlier weekday wraps into next week. Example: Monday (1) seen on Wednesday
                // (3) adds (1 - 3 + 7) = 5 days.
                result = time + (week - currentWeek + 7) * 24 * 3600 * 1000;
            }

        }
        return result;
    }

    /**
     * 取消提醒
     */
    public static void cancelAlarm(Context context, String action, int id){
        // Intent matching ignores extras, so a bare intent with the same action and request code
        // id finds the scheduled PendingIntent, which is then cancelled.
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
    /**
     * 提醒类
     *
     * @param context       上下文
     * @param action        广播区分Key
     * @param circleFlag    周期标志
     * @param hour          时
     * @param minute        分
     * @param second        秒
     * @param week          星期
     * @param id            提醒ID
     * @param message       提醒信息
     * @param notifyType    提醒方式
     */
    public static void setAlarm(Context context, String action, Flag circleFlag, int hour, int minute, int second, int week, int id, String message, int notifyType) {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        //根据用户选择时间来设置Calendar对象
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), hour, minute, second);
        //设置闹钟重复模式
        long intervalMillis = 0;
        // Worked values: WEEK gives 604,800,000 ms, DAY 86,400,000, HOUR 3,600,000, MINUTE 60,000
        // and SECOND 1,000. ONCE falls to default and stays 0.
        switch (circleFlag) {
            case WEEK:
                //一周的时间的毫秒数
                intervalMillis = 1000 * 60 * 60 * 24 * 7;
                break;
            case DAY:
                //一天的时间的毫秒数
                intervalMillis = 1000 * 60 * 60 * 24;
                break;
            case HOUR:
                //一小时的时间的毫秒数
                intervalMillis = 1000 * 60 * 60;
                break;
            case MINUTE:
                //一分钟的时间的毫秒数
                intervalMillis = 1000 * 60;
                break;
            case SECOND:
                //一秒的时间的毫秒数
                intervalMillis = 1000;
                break;
            default:

        }
        Intent intent = new Intent(action);
        intent.putExtra(EXT_INTERVAL_MILLIS, intervalMillis);
        intent.putExtra(EXT_MSG, message);
        intent.putExtra(EXT_ID, id);
        intent.putExtra(EXT_NOTIFY_TYPE, notifyType);

        long timeInMillis = calendar.getTimeInMillis();
        // Only DAY and WEEK move the time forward to a future day. For other flags a time earlier
        // today is passed unchanged, and AlarmManager delivers an alarm whose time is already past
        // right away.
        if(circleFlag == Flag.DAY || circleFlag == Flag.WEEK) {
            timeInMillis = calMethod(week, calendar.getTimeInMillis());
        }
        Logger.d("TAG", "setTime : "+TimeUtils.formatTime(String.valueOf(timeInMillis), null));
        //设置定时任务
        setAlarmTime(context, timeInMillis, intent);
    }

    /**
     * 定时任务
     */
    public static void setAlarmTime(Context context, long timeInMillis, Intent intent) {
        AlarmManager am;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The id extra is the request code. Each id gets its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same action and id.
        int id = intent.getIntExtra(AlarmManagerUtil.EXT_ID, 0);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The interval is used only by setRepeating here; on newer versions repeats come from
        // AlarmReceiver setting the alarm again.
        long intervalMillis = intent.getLongExtra(AlarmManagerUtil.EXT_INTERVAL_MILLIS, 0);
        //进行闹铃注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, intervalMillis, sender);
        }

    }

    /**
     * 提醒类，从当前时间开始
     *
     * @param context        上下文
     * @param action         广播区分Key
     * @param circleFlag     周期标志
     * @param interval       周期数
     * @param id             提醒ID
     * @param message        提醒信息
     * @param notifyType     提醒方式
     */
    public static void setAlarm(Context context, String action, AlarmManagerUtil.Flag circleFlag, int interval, int id, String message, int notifyType) {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        // Setting the fields back to their current values leaves the calendar at the present
        // moment, so this overload first fires now and then once every interval.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        //设置闹钟重复模式
        long intervalMillis = 0;
        switch (circleFlag) {
            // DAY deliberately falls through into HOUR after turning days into hours. Example:
            // interval 2 becomes 48 hours, 172,800,000 ms.
            case DAY:
                //天数换算为小时数后按小时计算
                interval *= 24;
            case HOUR:
                //小时的毫秒数
                intervalMillis = (long) interval * 3600 * 1000;
                break;
            case WEEK:
                //周的毫秒数
                intervalMillis = (long) interval * 24 * 3600 * 1000 * 7;
                break;
            case MINUTE:
                //分钟的毫秒数
                intervalMillis = interval * 60 * 1000;
                break;
            case SECOND:
                //秒的毫秒数
                intervalMillis = interval * 1000;
                break;
            default:
                break;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXT_INTERVAL_MILLIS, intervalMillis);
        intent.putExtra(EXT_MSG, message);
        intent.putExtra(EXT_ID, id);
        intent.putExtra(EXT_NOTIFY_TYPE, notifyType);
        //设置定时任务
        setAlarmTime(context, calendar.getTimeInMillis(), intent);
    }

    /**
     * 提醒类
     *
     * @param context        上下文
     * @param circleFlag     周期标志
     * @param hour           时
     * @param minute         分
     * @param week           星期
     * @param id             提醒ID
     * @param message        提醒信息
     * @param notifyType     提醒方式
     */
    public static void setAlarm(Context context, AlarmManagerUtil.Flag circleFlag, int hour, int minute, int week, int id, String message, int notifyType) {
        // This is a shortcut that uses ACTION_ALARM as the action and sets seconds to 0.
        setAlarm(context, ACTION_ALARM, circleFlag, hour, minute, 0, week, id, message, notifyType);
    }

    /**
     * This does the same with a caller-chosen action, which cancelAlarm must later receive as
     * well.
     */
    public static void setAlarm(Context context, String action, Flag circleFlag, int hour, int minute, int week, int id, String message, int notifyType) {
        setAlarm(context, action, circleFlag, hour, minute, 0, week, id, message, notifyType);
    }

    public static class AlarmReceiver extends BroadcastReceiver {

        private String msg = null;
        private int alarmId;
        private int notifyType = NOTIFY_TYPE_NONE;
        private int id = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            msg = intent.getStringExtra(AlarmManagerUtil.EXT_MSG);
            long intervalMillis = intent.getLongExtra(AlarmManagerUtil.EXT_INTERVAL_MILLIS, 0);
            alarmId = intent.getIntExtra("alarm_id", 0);
            //获取下次闹钟触发的时间
            long nextAlarmTime = System.currentTimeMillis() + intervalMillis;
            if (intervalMillis != 0) {
                setAlarmTime(context, nextAlarmTime, intent);
            }
            // The notify type and id are kept in this receiver instance's fields, where the
            // getters read them.
            notifyType = intent.getIntExtra(EXT_NOTIFY_TYPE,0);
            id = intent.getIntExtra(EXT_ID,0);

            Logger.d("TAG","AlarmReceiver -------> ID:"+getId()+" , action : "+intent.getAction());
            Logger.d("TAG","NextDateTime :"+TimeUtils.formatTime(String.valueOf(nextAlarmTime), null));

        }


        public int getNotifyType() {
            return notifyType;
        }

        public void setNotifyType(int notifyType) {
            this.notifyType = notifyType;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getAlarmId() {
            return alarmId;
        }

        public void setAlarmId(int alarmId) {
            this.alarmId = alarmId;
        }
    }
}
