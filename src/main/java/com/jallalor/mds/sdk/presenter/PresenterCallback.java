/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package com.jallalor.mds.sdk.presenter;

public interface PresenterCallback {
}
