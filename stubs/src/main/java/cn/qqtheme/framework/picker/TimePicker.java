// Stands in for the app's start/end TimePicker from AndroidPicker: hour and minute wheels for the
// start and for the end, each pair after its label, both at the current time at first; hours and
// minutes are handed on as two digits.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.Calendar;

public class TimePicker extends WheelPicker {
    private final int hour;
    private final int minute;
    private CharSequence startTitle;
    private CharSequence endTitle;
    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity, int mode) {
        super(activity);
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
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
    protected int getColumnCount() {
        return 4;
    }

    @Override
    protected String[] getItems(int column) {
        String[] items = new String[column % 2 == 0 ? 24 : 60];
        for (int i = 0; i < items.length; i++) {
            items[i] = fillZero(i);
        }
        return items;
    }

    @Override
    protected int getInitialIndex(int column) {
        return column % 2 == 0 ? hour : minute;
    }

    @Override
    protected CharSequence getLabel(int column) {
        return column == 0 ? startTitle : column == 2 ? endTitle : null;
    }

    @Override
    protected void onSubmit() {
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(fillZero(getSelectedIndex(0)), fillZero(getSelectedIndex(1)),
                    fillZero(getSelectedIndex(2)), fillZero(getSelectedIndex(3)));
        }
    }

    public interface OnTimePickListener {
        void onTimePicked(String startHour, String startMinute, String endHour, String endMinute);
    }
}
