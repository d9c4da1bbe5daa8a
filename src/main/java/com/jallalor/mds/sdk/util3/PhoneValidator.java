/*
 * Checks a phone number by length alone: a non-empty string of at least 11 characters passes,
 * whatever its characters, with no upper limit.
 */
package com.jallalor.mds.sdk.util3;

import android.text.TextUtils;

public class PhoneValidator
{

    /**
     * 长度不小于11
     */
    public static boolean isValidPhoneLength(final String number)
    {
        // Null and empty strings both fail here, before any length is read.
        if (!TextUtils.isEmpty(number))
        {
            if (number.length() >= 11)
            {
                return true;
            }
            return false;
        }
        else
        {
            return false;
        }

    }


    /**
     * 只判断长度
     */
    public static boolean isValidPhone(final String number)
    {
        return isValidPhoneLength(number);
    }
}
