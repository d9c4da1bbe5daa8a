/*
 * Checks VINs. isValidCheckDigit computes a weighted-sum-mod-11 check digit (letters
 * transliterated to values, each multiplied by positionWeight, position 9 skipped) and compares it
 * with the character at VinConstants.CHECK_DIGIT_POSITION. isRepeatedChar and isDummyVin flag
 * placeholder VINs, and getYearMatchScore rates how near a VIN's production year, taken from
 * VinParser, lies to a year regex.
 */
package com.jallalor.mds.sdk.util;

import android.text.TextUtils;

import com.jallalor.mds.sdk.vin.VinParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class VinUtils2 {
    private static final Map<Character, Integer> CHAR_VALUES = new HashMap<>();

    static {
        for (int i = 0; i < 10; i++) {
            CHAR_VALUES.put(String.valueOf(i).charAt(0), i);
        }
        CHAR_VALUES.put('A', 1);
        CHAR_VALUES.put('B', 2);
        CHAR_VALUES.put('C', 3);
        CHAR_VALUES.put('D', 4);
        CHAR_VALUES.put('E', 5);
        CHAR_VALUES.put('F', 6);
        CHAR_VALUES.put('G', 7);
        CHAR_VALUES.put('H', 8);
        CHAR_VALUES.put('J', 1);
        CHAR_VALUES.put('K', 2);
        CHAR_VALUES.put('L', 3);
        CHAR_VALUES.put('M', 4);
        CHAR_VALUES.put('N', 5);
        CHAR_VALUES.put('P', 7);
        CHAR_VALUES.put('R', 9);
        CHAR_VALUES.put('S', 2);
        CHAR_VALUES.put('T', 3);
        CHAR_VALUES.put('U', 4);
        CHAR_VALUES.put('V', 5);
        CHAR_VALUES.put('W', 6);
        CHAR_VALUES.put('X', 7);
        CHAR_VALUES.put('Y', 8);
        CHAR_VALUES.put('Z', 9);
    }

    public static boolean isRepeatedChar(String vin) {
        // Builds the first char repeated vin.length() times and compares, so "AAAA" gives true and
        // "AAAB" false; null or empty gives false.
        if (TextUtils.isEmpty(vin)) return false;
        char first = vin.charAt(0);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < vin.length(); i++) {
            builder.append(first);
        }
        return TextUtils.equals(vin, builder.toString());
    }

    public static boolean isValidCheckDigit(String vin) {
        if (TextUtils.isEmpty(vin)) return false;
        if (vin.length() != VinConstants.VIN_LENGTH) return false;
        String checkDigit = vin.substring(VinConstants.CHECK_DIGIT_POSITION - 1, VinConstants.CHECK_DIGIT_POSITION);
        return checkDigit.equals(calcCheckDigit(vin));
    }

    public static String calcCheckDigit(String vin) {

        // Sums every character, so the caller must pass the full VIN; position 9 contributes
        // nothing. The remainder mod 11 is the digit, with 10 written as "X", e.g. a sum of 351
        // gives 351 % 11 = 10, so "X".
        char[] vinChars = vin.toCharArray();
        int sum = 0;
        for (int i = 1; i <= vinChars.length; i++) {
            if (i == 9) continue;
            sum += transliterate(vinChars[i - 1]) * positionWeight(i);
        }
        Integer plus = sum % 11;
        if (plus == 10) {
            return "X";
        } else {
            return plus.toString();
        }

    }

    private static int transliterate(char c) {
        // Letters map by character code mod 9: 'A' (65) gives 2, so 1; 'H' (72) gives 0, so 72 / 9
        // = 8; 'R' (82) gives 1, so 9; 'Z' (90) gives 0, so 9. Anything outside 0-9 and A-Z,
        // including lower case, counts as 0.
        if (c >= '0' && c <= '9') {
            return c - '0';
        }

        if (c >= 'A' && c <= 'R') {
            int cc = c % 9;
            if (cc == 0)
                return c / 9;

            return (cc == 1) ? 9 : cc - 1;
        }

        if (c >= 'S' && c <= 'Z') {
            int cc = c % 9;
            return (cc == 0) ? 9 : cc;
        }

        return 0;
    }

    private static int positionWeight(int position) {
        // Positions 1 to 7 get weights 8 down to 2, position 8 gets 10 (there 9 - 8 == 1), and
        // positions 10 to 17 get 9 down to 2 via 19 - position.
        return (position >= 10) ? 19 - position : (9 - position == 1) ? 10 : 9 - position;
    }

    public static String getProductionDate(String vin) {
        return VinParser.getCarProductionDateSub(vin);
    }

    public static int getYearMatchScore(String vin, String yearPattern) {
        // Lower scores mean a closer match; 1 is returned when either input is empty or the parsed
        // year is not all digits.
        if (TextUtils.isEmpty(vin) || TextUtils.isEmpty(yearPattern)) return 1;
        String year = getProductionDate(vin);
        if (!TextUtils.isDigitsOnly(year)) return 1;
        int step = 10;
        int small = Integer.parseInt(year);
        int large = Integer.parseInt(year);
        int reduce = 0;
        int increase = 0;

        // Walks upward from the year, adding 10 per miss for up to 30 tries, and the next loop
        // walks downward the same way. Example: year "15" with pattern "1[78]" matches at 17 after
        // two misses, so reduce is 20; the downward walk never matches and ends at 300; the
        // minimum, 20, plus 3 for a non-digit pattern gives 23.
        for (int i = 0; i < 30; i++) {
            String temp = String.format(Locale.CHINA, "%02d", small);
            if (Pattern.matches(yearPattern, temp)) break;
            small++;
            reduce += step;
        }

        for (int i = 0; i < 30; i++) {
            String temp = String.format(Locale.CHINA, "%02d", large);
            if (Pattern.matches(yearPattern, temp)) break;
            large--;
            increase += step;
        }

        int result = Math.min(reduce, increase);
        // A pattern accepting any two digits adds 5 and any other non-literal pattern adds 3, so a
        // matching literal year such as "15" scores 0.
        if (TextUtils.equals("\\d{2}", yearPattern)) {
            result += 5;
        } else if (!TextUtils.isDigitsOnly(yearPattern)) {
            result += 3;
        }

        return result;
    }

    public static boolean isDummyVin(String vin) {
        return TextUtils.equals(vin, "22222222222222222")
                || TextUtils.equals(vin, "11111111111111111")
                || TextUtils.equals(vin, "00000000000000000");
    }
}
