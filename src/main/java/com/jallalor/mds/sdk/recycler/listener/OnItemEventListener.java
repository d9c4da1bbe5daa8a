/*
 * Lets a list screen react to a click or a long click on a row, given the clicked view and the
 * adapter position.
 */
package com.jallalor.mds.sdk.recycler.listener;

import android.view.View;

/**
 * Click and long click on a list row, with the row's position.
 */
public interface OnItemEventListener {

    void onItemClick(View view, int position);

    /**
     * Returns true when the long click is handled, so the view does not treat it further.
     */
    boolean onItemLongClick(View view, int position);
}
