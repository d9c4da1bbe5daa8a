/*
 * An empty response type with no fields, used only as a type name.
 */
package com.jallalor.mds.sdk.repairdata.model;

public class ChooseSeriesResponse {
}
