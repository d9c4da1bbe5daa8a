/*
 * Callback that reports whether all required fields hold text and whether the optional field does.
 */
package com.jallalor.mds.sdk.input;

public interface InputStateListener {
    void onInputStateChanged(boolean hasRequiredFieldFilled, boolean hasOptionalFieldFilled);
}
