/*
 * Callbacks a background job invokes to show, then hide, a loading indicator.
 */
package com.jallalor.mds.datasave;

public interface ICreateReturnView {
	void showLoading();
	
	void showLoadFinish();
}
