/*
 * Connects a KeyboardView in the given root view to an EditText. The constructor finds the view,
 * loads the keyboard layout and registers this object as the key listener. onKey then edits the
 * text at the cursor. Subclasses pass their own view id and layout through the protected
 * constructor. The other listener methods do nothing.
 */
package com.jallalor.mds.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.jallalor.mds.hjgc60.R;

/**
 * Shows the letter keyboard (KeyboardView abc_keyboard of the root view) and types its keys into
 * the EditText; the delete key removes the character before the cursor.
 */
public class AbcKeyboardHelper implements KeyboardView.OnKeyboardActionListener {

    protected KeyboardView keyboardView;
    protected EditText editText;

    public AbcKeyboardHelper(Context context, View rootView, EditText editText) {
        // The public constructor uses the letter keyboard view and layout.
        this(context, rootView, editText, R.id.abc_keyboard, R.xml.keyboard_abc);
    }

    protected AbcKeyboardHelper(Context context, View rootView, EditText editText, int keyboardViewId, int keyboardXml) {
        this.editText = editText;
        keyboardView = (KeyboardView) rootView.findViewById(keyboardViewId);
        keyboardView.setKeyboard(new Keyboard(context, keyboardXml));
        // Key preview popups are turned off.
        keyboardView.setPreviewEnabled(false);
        // Registering this object sends key presses to onKey.
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void setKeyboardVisibility(int visibility) {
        keyboardView.setVisibility(visibility);
    }

    public void setVisibility(int visibility) {
        setKeyboardVisibility(visibility);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable editable = editText.getText();
        // The selection start is -1 when the field has no cursor.
        int start = editText.getSelectionStart();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // At start 0 there is no character before the cursor, so delete does nothing. With a
            // selection only the character before it is removed.
            if (editable != null && start > 0) {
                editable.delete(start - 1, start);
            }
        } else if (editable != null) {
            // The key code is used as the character, so code 65 inserts "A". A -1 start inserts at
            // the beginning.
            editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
