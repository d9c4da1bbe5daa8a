/*
 * Contract for fetching value-added service info, one request built from these query fields.
 */
package com.jallalor.mds.sdk.valueadded;

public interface ValueAddedInfoApi {

    void getValueAddedInfo(String url, String guid, String addedType, String countryCode, String brandCode,
                           String functionName, String activityId);

}
