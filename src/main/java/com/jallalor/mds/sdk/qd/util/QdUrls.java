/*
 * Holds the report page address pattern; String.format(REPORT_URL, id) gives the base from
 * AppConfig.grabApiUrl plus "/report/" and the id.
 */
package com.jallalor.mds.sdk.qd.util;

import com.jallalor.mds.sdk.config.AppConfig;

public class QdUrls {

    // report page of a repair order; %s is its diagnostic id
    public static final String REPORT_URL = AppConfig.grabApiUrl + "/report/%s";
}
