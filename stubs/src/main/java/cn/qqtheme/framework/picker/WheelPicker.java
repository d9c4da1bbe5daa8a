// Stands in for AndroidPicker's WheelPicker and its popup bases (Maven Central does not serve
// AndroidPicker). show() opens a dialog with one wheel (Android's NumberPicker) per column; a
// column's items follow the choices of the columns before it, and confirming hands the chosen items
// to the picker's listener. The look setters change nothing.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class WheelPicker {
    protected final Activity activity;
    private boolean canceledOnTouchOutside = true;
    private boolean cycleDisable = true;
    private NumberPicker[] wheels;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCancelTextColor(int color) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setCancelTextSize(int size) {
    }

    public void setSubmitTextSize(int size) {
    }

    public void setTopLineColor(int color) {
    }

    public void setLineColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(int size) {
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        wheels = new NumberPicker[getColumnCount()];
        for (int i = 0; i < wheels.length; i++) {
            CharSequence label = getLabel(i);
            if (label != null) {
                TextView labelView = new TextView(activity);
                labelView.setText(label);
                layout.addView(labelView);
            }
            final int column = i;
            wheels[i] = new NumberPicker(activity);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener((wheel, oldIndex, newIndex) -> fillFrom(column + 1, false));
            layout.addView(wheels[i]);
        }
        fillFrom(0, true);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> onSubmit())
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    // Puts the items on the wheels from the column on, each at its initial item (or, on a change,
    // the index it had) where that fits, else at the first.
    private void fillFrom(int first, boolean initial) {
        for (int i = first; i < wheels.length; i++) {
            String[] items = getItems(i);
            NumberPicker wheel = wheels[i];
            int index = initial ? getInitialIndex(i) : wheel.getValue();
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(Math.max(items.length, 1) - 1);
            wheel.setDisplayedValues(items.length == 0 ? new String[]{""} : items);
            wheel.setValue(index >= 0 && index < items.length ? index : 0);
            wheel.setWrapSelectorWheel(!cycleDisable);
        }
    }

    /** The index chosen on the column's wheel, or -1 when the column has no items. */
    protected int getSelectedIndex(int column) {
        return getItems(column).length == 0 ? -1 : wheels[column].getValue();
    }

    protected abstract int getColumnCount();

    /** The column's items, which may follow getSelectedIndex of the columns before it. */
    protected abstract String[] getItems(int column);

    protected abstract int getInitialIndex(int column);

    protected CharSequence getLabel(int column) {
        return null;
    }

    protected abstract void onSubmit();

    static String fillZero(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
