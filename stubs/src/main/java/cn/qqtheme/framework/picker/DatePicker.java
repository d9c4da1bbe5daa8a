// Stands in for AndroidPicker's DatePicker (year-month-day mode): wheels of the range's years, the
// months and the days of the chosen month; month and day are handed on as two digits.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends WheelPicker {
    private int startYear = 1970;
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    private int selectedYear;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private OnDatePickListener onDatePickListener;

    /**
     * The mode argument is ignored, so year, month and day wheels always show; in AndroidPicker a
     * year-month or month-day mode leaves out one of these wheels.
     */
    public DatePicker(Activity activity, int mode) {
        super(activity);
        selectedYear = startYear;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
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
    protected int getColumnCount() {
        return 3;
    }

    @Override
    protected String[] getItems(int column) {
        int count = column == 0 ? endYear - startYear + 1 : column == 1 ? 12
                : new GregorianCalendar(startYear + getSelectedIndex(0), getSelectedIndex(1), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] items = new String[Math.max(count, 0)];
        for (int i = 0; i < items.length; i++) {
            items[i] = column == 0 ? String.valueOf(startYear + i) : fillZero(i + 1);
        }
        return items;
    }

    @Override
    protected int getInitialIndex(int column) {
        return column == 0 ? selectedYear - startYear : column == 1 ? selectedMonth - 1 : selectedDay - 1;
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(
                    String.valueOf(startYear + getSelectedIndex(0)),
                    fillZero(getSelectedIndex(1) + 1), fillZero(getSelectedIndex(2) + 1));
        }
    }

    protected interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }
}
