/*
 * Two int constants for VIN checks; in a Java string, the check digit sits at index 8, which is
 * CHECK_DIGIT_POSITION - 1.
 */
package com.jallalor.mds.sdk.util;

/**
 * Fixed sizes of a VIN: 17 characters, the check digit at position 9 (counted from 1).
 */
public class VinConstants {
    public static final int VIN_LENGTH = 17;
    public static final int CHECK_DIGIT_POSITION = 9;
}
