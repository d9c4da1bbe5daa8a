/*
 * Sorts index items by letter so that "@" comes before every other letter and "#" after every
 * other letter.
 */
package com.jallalor.mds.technicianInfo;

import java.util.Comparator;

public class LetterIndexComparator implements Comparator<LetterIndexItem> {
    @Override
    public int compare(LetterIndexItem lhs, LetterIndexItem rhs) {
        if (lhs.getLetter().equals(rhs.getLetter())) {
            return 0;
        } else if (lhs.getLetter().equals("@")
                || rhs.getLetter().equals("#")) {
            return -1;
        } else if (lhs.getLetter().equals("#")
                || rhs.getLetter().equals("@")) {
            return 1;
        } else {
            // Neither letter is "@" or "#" here, so plain String order applies; for example, "A"
            // against "B" gives a negative value.
            return lhs.getLetter().compareTo(rhs.getLetter());
        }

    }
}
