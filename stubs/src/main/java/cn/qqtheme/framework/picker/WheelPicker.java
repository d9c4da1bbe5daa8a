// Stands in for AndroidPicker's WheelPicker and its popup bases (Maven Central does not serve
// AndroidPicker). There are no wheels here: show() opens a plain dialog with the current
// selection, and confirming it hands that selection to the picker's listener. The look setters
// change nothing.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class WheelPicker {
    protected final Activity activity;
    private boolean canceledOnTouchOutside = true;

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

    public void setTopLineVisible(boolean visible) {
    }

    public void setLineColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(int size) {
    }

    public void setCycleDisable(boolean cycleDisable) {
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(getSelectedText())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> onSubmit())
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    protected abstract String getSelectedText();

    protected abstract void onSubmit();

    static String fillZero(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
