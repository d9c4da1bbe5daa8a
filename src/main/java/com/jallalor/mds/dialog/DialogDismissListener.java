/*
 * Single-method callback that a dialog calls just before closing itself.
 */
package com.jallalor.mds.dialog;

public interface DialogDismissListener {
	void onDismiss();
}
