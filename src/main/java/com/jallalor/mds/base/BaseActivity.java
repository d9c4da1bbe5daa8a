package com.jallalor.mds.base;

import android.app.Activity;

/**
 * Plain activity base for screens that need none of ActivityBase's title bar and layout handling.
 */
public class BaseActivity extends Activity {
}
