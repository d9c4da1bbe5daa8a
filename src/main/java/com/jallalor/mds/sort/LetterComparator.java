/*
 * Orders menus by their sort letter for a letter-indexed list, with "@" leading and "#" trailing.
 * Other letters compare as plain strings.
 */
package com.jallalor.mds.sort;

import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.Comparator;

/**
 * Orders menus by sort letter: "@" before everything, "#" after, other letters as strings.
 */
public class LetterComparator implements Comparator<VehicleMenu> {

    @Override
    public int compare(VehicleMenu lhs, VehicleMenu rhs) {
        String left = lhs.getSortLetter();
        String right = rhs.getSortLetter();
        if (left.equals(right)) {
            return 0;
        } else if (left.equals("@") || right.equals("#")) {
            return -1;
        } else if (left.equals("#") || right.equals("@")) {
            return 1;
        }
        // Both letters are ordinary here, so "A" against "C" is negative.
        return left.compareTo(right);
    }
}
