/*
 * Province keyboard for the first plate character, reusing AbcKeyboardHelper's key handling with
 * the area keyboard view and layout.
 */
package com.jallalor.mds.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jallalor.mds.hjgc60.R;

/**
 * Province keyboard (KeyboardView area_keyboard) for the first character of a plate.
 */
public class AreaKeyboardHelper extends AbcKeyboardHelper {

    public AreaKeyboardHelper(Context context, View rootView, EditText editText) {
        super(context, rootView, editText, R.id.area_keyboard, R.xml.keyboard_area);
    }
}
