/*
 * Passes AbcKeyboardHelper the root view, the EditText, the view id car_number_keyboard and the
 * key layout keyboard_number; everything else is inherited.
 */
package com.jallalor.mds.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jallalor.mds.hjgc60.R;

/**
 * Digit and letter keyboard (KeyboardView car_number_keyboard) for the rest of a plate.
 */
public class ThirdPanelController extends AbcKeyboardHelper {

    public ThirdPanelController(Context context, View rootView, EditText editText) {
        super(context, rootView, editText, R.id.car_number_keyboard, R.xml.keyboard_number);
    }
}
