/*
 * Turns a list of first letters into side-bar index entries: a TreeSet sorts them and removes
 * duplicates, and anything that is not a single letter A to Z is gathered under one trailing "#".
 */
package com.jallalor.mds.sdk.pinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The index letters of a side bar: each letter once, A to Z, with "#" last.
 */
public class PinyinUtils {

    public static String[] getIndexLetters(List<String> letters) {
        TreeSet<String> sorted = new TreeSet<>();
        boolean other = false;
        for (String letter : letters) {
            if (letter == null) {
                continue;
            }
            // Lowercase or multi-character entries fall under "#": ["B","A","B","a",null] gives A,
            // B, #, and the null is skipped.
            if (letter.matches("[A-Z]")) {
                sorted.add(letter);
            } else {
                other = true;
            }
        }
        List<String> result = new ArrayList<>(sorted);
        if (other) {
            result.add("#");
        }
        return result.toArray(new String[0]);
    }

    public static String[] toIndexItems(List<String> letters) {
        return getIndexLetters(letters);
    }
}
