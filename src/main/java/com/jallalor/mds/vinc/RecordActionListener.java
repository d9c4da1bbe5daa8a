/*
 * Callback for the two per-row buttons of the scan record list, each given the row position.
 */
package com.jallalor.mds.vinc;

public interface RecordActionListener {
	void onUploadClick(int position);
	void onLookUpClick(int position);
}
