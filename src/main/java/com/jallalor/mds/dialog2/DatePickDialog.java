/*
 * The constructor only stores the activity and the starting text. showAt builds one formatter and
 * uses it twice: to read the starting date and, inside the listener, to write the picked date. The
 * text view therefore always gets the same form that was read.
 */
package com.jallalor.mds.dialog2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that starts at the given "yyyy年MM月dd日..." text and writes the picked date back
 * into a text view in the same "yyyy年MM月dd日" form.
 */
public class DatePickDialog {
    private Activity activity;
    private String initDate;

    public DatePickDialog(Activity activity, String initDate) {
        this.activity = activity;
        this.initDate = initDate;
    }

    public void showAt(final TextView textView) {
        // The same pattern serves for parsing and formatting, so a picked date can be read back as
        // the starting text of a later dialog.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Only the leading date part is read; text that does not parse starts at today.
        try {
            // parse(String) reads from the start and ignores what follows the date, so text with a
            // time after the day still parses.
            calendar.setTime(format.parse(initDate));
        } catch (ParseException | NullPointerException e) {
            // keeps today
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Calendar months are 0-based, like the picker's, so month passes through
                // unchanged; the time of day is the current one, which the format leaves out.
                picked.set(year, month, dayOfMonth);
                textView.setText(format.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
