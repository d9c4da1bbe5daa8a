/*
 * Holds four int settings: systemStateVisibility, eventStateVisibility, codedStateVisibility and
 * showListColumnCount. They have setters only, and as primitives each reads 0 until set. No range
 * is checked here.
 */
package com.jallalor.mds.sdk.xml.model;

public class ScanSystemVisibleInfo implements java.io.Serializable {
    private int systemStateVisibility;
    private int eventStateVisibility;
    private int codedStateVisibility;
    private int showListColumnCount;

    public void setSystemStateVisibility(int systemStateVisibility) {
        this.systemStateVisibility = systemStateVisibility;
    }

    public void setEventStateVisibility(int eventStateVisibility) {
        this.eventStateVisibility = eventStateVisibility;
    }

    public void setCodedStateVisibility(int codedStateVisibility) {
        this.codedStateVisibility = codedStateVisibility;
    }

    public void setShowListColumnCount(int showListColumnCount) {
        this.showListColumnCount = showListColumnCount;
    }
}
