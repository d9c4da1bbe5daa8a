package com.jallalor.mds.sdk.scan.bean;

/**
 * Income of the device for a year.
 */
public class IncomeInfo {

    private String year;

    private String income;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

}
