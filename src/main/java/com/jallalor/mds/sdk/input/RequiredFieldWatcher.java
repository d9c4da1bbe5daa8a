/*
 * Text watcher that, on each change, checks whether every required EditText is non-empty and
 * whether the optional one has text. It then reports both flags to an InputStateListener.
 */
package com.jallalor.mds.sdk.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

public class RequiredFieldWatcher implements TextWatcher {

    private List<EditText> editTexts;
    private EditText optionalField;
    private InputStateListener listener;

    public RequiredFieldWatcher(InputStateListener listener, List<EditText> editTexts, EditText optionalField) {
        this.editTexts = editTexts;
        this.optionalField = optionalField;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stops at the first empty field. An empty list leaves the flag false.
        boolean requiredFilled = false;
        for (EditText editText : editTexts) {
            requiredFilled = editText.getText().length() > 0;
            if (!requiredFilled) {
                break;
            }
        }

        // A null optional field counts as not filled.
        boolean hasOptional = optionalField != null && optionalField.getText().length() > 0;

        listener.onInputStateChanged(requiredFilled, hasOptional);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
