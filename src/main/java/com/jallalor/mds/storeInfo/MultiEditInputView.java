/*
 * Multi-line text input whose content is set and read as a String. Reading never returns null.
 */
package com.jallalor.mds.storeInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Multi-line text input; its content is read and written as a plain string.
 */
public class MultiEditInputView extends AppCompatEditText {

    public MultiEditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(false);
        // Text starts at the top-left corner instead of the default vertical centre.
        setGravity(Gravity.TOP | Gravity.START);
    }

    /**
     * A null text leaves the input empty.
     */
    public void setContentText(String text) {
        setText(text);
    }

    public String getContentText() {
        // A null Editable is read as "".
        return getText() == null ? "" : getText().toString();
    }
}
