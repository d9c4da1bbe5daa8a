/*
 * Entry of a letter-indexed list that exposes its index letter.
 */
package com.jallalor.mds.technicianInfo;

/**
 * An entry of a letter-indexed list, carrying its index letter.
 */
public class LetterIndexItem {
    private String letter;

    public String getLetter() {
        return letter;
    }
}
