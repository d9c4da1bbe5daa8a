/*
 * Prepares menus for a letter-indexed list and restores their shown order. presort stores each
 * menu's list index as its position and tags it with a sort letter. The list can then be sorted by
 * letter, for example with LetterComparator, and sortForDisplay sorts on the stored positions to
 * bring back the presort order. presort must run first, because sortForDisplay reads only those
 * positions. build and buildIndexItems turn the collected letters into side-bar items.
 */
package com.jallalor.mds.sort;

import com.jallalor.mds.sdk.pinyin.PinyinHelper;
import com.jallalor.mds.sdk.pinyin.PinyinUtils;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sort letters and side-bar index items for letter-indexed lists.
 */
public class SortIndexBuilder {

    /**
     * Records each menu's current place as its display position and tags it with the upper-case
     * first pinyin letter of its caption, or "#" when that is not A-Z.
     */
    public static void presort(List<VehicleMenu> menus) {
        PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        for (int i = 0; i < menus.size(); i++) {
            VehicleMenu menu = menus.get(i);
            // The index is taken before any sorting, so it records the order the caller passed in.
            menu.setPosition(i);
            String caption = menu.getCaption(true);
            // A null caption becomes an empty pinyin and so falls through to "#".
            String pinyin = caption == null ? "" : pinyinHelper.getPinyin(caption.trim());
            if (pinyin != null && !"".equals(pinyin.trim())) {
                // A pinyin starting "a" gives "A". One starting with a digit fails the [A-Z] match
                // and gives "#".
                String letter = pinyin.trim().substring(0, 1).toUpperCase();
                menu.setSortLetter(letter.matches("[A-Z]") ? letter : "#");
            } else {
                menu.setSortLetter("#");
            }
        }
    }

    /**
     * Puts the menus back in the display order recorded by presort.
     */
    public static void sortForDisplay(List<VehicleMenu> menus) {
        Collections.sort(menus, new Comparator<VehicleMenu>() {
            @Override
            public int compare(VehicleMenu lhs, VehicleMenu rhs) {
                // Positions are list indices from presort, small and non-negative, so subtracting
                // them gives the ascending order without overflow.
                return lhs.getPosition() - rhs.getPosition();
            }
        });
    }

    /**
     * Each letter once, A to Z, with "#" last.
     */
    public static String[] build(List<String> letters) {
        return PinyinUtils.getIndexLetters(letters);
    }

    /**
     * Gives the same result as build for the same letters.
     */
    public static String[] buildIndexItems(List<String> letters) {
        return build(letters);
    }
}
