// Stands in for the app's start/end TimePicker from AndroidPicker. The current time is selected
// as both start and end; hours and minutes are handed on as two digits.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.Calendar;

public class TimePicker extends WheelPicker {
    private final String hour;
    private final String minute;
    private CharSequence startTitle = "";
    private CharSequence endTitle = "";
    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity, int mode) {
        super(activity);
        Calendar now = Calendar.getInstance();
        hour = fillZero(now.get(Calendar.HOUR_OF_DAY));
        minute = fillZero(now.get(Calendar.MINUTE));
    }

    public void setLabel(CharSequence startTitle, CharSequence endTitle) {
        this.startTitle = startTitle;
        this.endTitle = endTitle;
    }

    public void setLabelTextColor(int color) {
    }

    public void setLabelTextSize(int size) {
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        onTimePickListener = listener;
    }

    @Override
    protected String getSelectedText() {
        return startTitle + " " + hour + ":" + minute + "\n" + endTitle + " " + hour + ":" + minute;
    }

    @Override
    protected void onSubmit() {
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(hour, minute, hour, minute);
        }
    }

    public interface OnTimePickListener {
        void onTimePicked(String startHour, String startMinute, String endHour, String endMinute);
    }
}
