package com.jallalor.mds.sdk.scan.bean;

/**
 * Income of the device for a year.
 */
public class IncomeInfo {
}
