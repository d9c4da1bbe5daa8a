package com.jallalor.mds.sdk.scan.bean;

/**
 * A province or city of the report region list.
 */
public class GetReportProvinceOrCityInfo {
}
