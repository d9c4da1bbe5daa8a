/*
 * onFinishInflate walks the inflated tree once, remembering the button already checked and hooking
 * a listener on every RadioButton at any depth. check() then clears every other button, checks the
 * chosen one, stores its id and calls the listener. The updating flag keeps the hooked listeners
 * quiet while check() changes buttons itself. Buttons added after inflation get no listener.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose buttons may sit inside nested layouts. Checking one button unchecks the others
 * and reports the checked button's id.
 */
public class NestRadioGroup extends LinearLayout {

    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;
    /**
     * Set only for the span of check()'s own setChecked calls, so the hooked listeners don't start
     * a second check().
     */
    private boolean updating = false;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    public NestRadioGroup(Context context) {
        super(context);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons(this);
    }

    /**
     * Depth first; if the layout checks several buttons, the last one found sets checkedId.
     */
    private void bindButtons(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.isChecked()) {
                    checkedId = button.getId();
                }
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a button turning on starts check(); the turning off that check()
                        // causes is filtered out by isChecked, and the turning on by updating.
                        if (isChecked && !updating) {
                            check(buttonView.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup parent, int id) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() != id) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }

    public void check(int id) {
        // An id that is not found as a RadioButton below this layout still unchecks every button
        // and is reported, leaving none checked.
        updating = true;
        uncheckOthers(this, id);
        View button = findViewById(id);
        if (button instanceof RadioButton) {
            ((RadioButton) button).setChecked(true);
        }
        updating = false;
        // Stored and reported even if the id was already checked, so checking the same button
        // twice calls the listener twice.
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }
}
