// Stands in for AndroidPicker's DatePicker (year-month-day mode). Until an item is set, the first
// day of the range's first year is selected; month and day are handed on as two digits.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class DatePicker extends WheelPicker {
    private int startYear = 1970;
    private int selectedYear;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private OnDatePickListener onDatePickListener;

    public DatePicker(Activity activity, int mode) {
        super(activity);
        selectedYear = startYear;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        if (selectedYear < startYear || selectedYear > endYear) {
            selectedYear = startYear;
        }
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        onDatePickListener = listener;
    }

    @Override
    protected String getSelectedText() {
        return selectedYear + "-" + fillZero(selectedMonth) + "-" + fillZero(selectedDay);
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(String.valueOf(selectedYear),
                    fillZero(selectedMonth), fillZero(selectedDay));
        }
    }

    protected interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }
}
