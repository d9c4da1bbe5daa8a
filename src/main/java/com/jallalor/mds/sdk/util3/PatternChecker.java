/*
 * Tests text against fixed regular expressions for email, password and user name. Each check
 * treats null as a failed match instead of throwing.
 */
package com.jallalor.mds.sdk.util3;

import java.util.regex.Pattern;

/**
 * Input checks of the account screens.
 */
public class PatternChecker {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Letters and digits, 6 to 20 of them. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    /** Starts with a letter; letters, digits, underscores and dots, 4 to 20 of them (callers refuse a final "."). */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_.]{3,19}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isValidUserName(String text) {
        return text != null && USER_NAME.matcher(text).matches();
    }

    /**
     * Applies the user-name rule, not the email or password one.
     */
    public static boolean matches(String text) {
        return isValidUserName(text);
    }
}
