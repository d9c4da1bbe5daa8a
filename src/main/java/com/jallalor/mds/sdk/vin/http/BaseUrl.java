/*
 * Collects the base addresses RxHttp can send requests to. Each @Domain name lets a request pick
 * that base, and @DefaultDomain marks PLATFORM_URL as the base used when none is picked.
 * PLATFORM_URL copies AppConfig.dsPlatformUrl once, when this class initializes.
 */
package com.jallalor.mds.sdk.vin.http;

import com.jallalor.mds.sdk.config.AppConfig;

import rxhttp.wrapper.annotation.DefaultDomain;
import rxhttp.wrapper.annotation.Domain;

public class BaseUrl {
    /**
     * Fields are static and not final, so a base can be reassigned while the app runs.
     */
    @Domain(name = "jbtdevUrl")
    public static String jbtdevUrl = "http://ds-platform.dev.example/v2";

    @Domain(name = "dsSecondLocalUrl")
    public static String liBinDebugUrl = "http://203.0.113.20:33001/v2";

    @Domain(name = "dsThirdLocalUrl")
    public static String liGuiGangBinDebugUrl = "http://203.0.113.114:33001/v2";

    @Domain(name = "dsFourthLocalUrl")
    public static String liQingDebugUrl = "http://203.0.113.31:33001/v4";

    @Domain(name = "dsFirstLocalUrl")
    public static String debugUrl = "http://203.0.113.25:39003";

    //广告升级地址
    @Domain(name = "advertiseUpdateUrl")
    public static String advertiseUpdateUrl = "http://adpt.cloud.example";

    //广告升级地址
    @Domain(name = "advertiseUpdateDebugUrl")
    public static String advertiseUpdateDebugUrl = "http://advert-platform.dev.example";

    //SDK平台地址
    @DefaultDomain //设置为默认域名
    public static String PLATFORM_URL = AppConfig.dsPlatformUrl;

}
