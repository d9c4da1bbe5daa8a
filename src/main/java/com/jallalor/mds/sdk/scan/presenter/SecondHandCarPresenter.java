/*
 * Queries the vehicle report platform with RxHttp. Each method sends a GET to dsPlatformUrl, with
 * a "method" parameter naming the platform call plus that call's own parameters. Every method
 * subscribes at once and only logs the response string or the error message, so nothing is
 * returned to the caller and no state is shared between calls. The IDs chain from one call to the
 * next: a brand ID from the brand list feeds the family query, a family ID feeds the model query,
 * and an upid feeds the city query.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.annotation.SuppressLint;
import android.util.Log;

import com.jallalor.mds.sdk.config.AppConfig;

import rxhttp.wrapper.param.RxHttp;

public class SecondHandCarPresenter {
    
    public static final String TEST_REPORT_SN = "01200810477501372128854016";
    
    /**
     * 车辆品牌
     */
    @SuppressLint("CheckResult")
    public void getReportBrands() {
        // No parameters besides "method", so the whole brand list is requested.
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.report.brands");
        request.asString().subscribe(
                httpResponse -> {
                    Log.e("TAG", "rspReportBrands -> " + httpResponse);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
    /**
     * 车辆家族
     */
    @SuppressLint("CheckResult")
    public void getReportFamily(String brandId) {
        // brandId is sent as "brandid" exactly as given, with no empty or null check here.
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.report.family");
        request.add("brandid", brandId);
        request.asString().subscribe(
                httpResponse -> {
                    Log.e("TAG", "rspReportFamily -> " + httpResponse);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
    /**
     * 车辆型号
     */
    @SuppressLint("CheckResult")
    public void getReportVehicle(String familyId) {
        // familyId goes out as "familyid" and selects the models of one vehicle family.
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.report.vehicle");
        request.add("familyid", familyId);
        request.asString().subscribe(
                httpResponse -> {
                    Log.e("TAG", "rspReportVehicle -> " + httpResponse);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
    /**
     * 获取车辆信息
     */
    @SuppressLint("CheckResult")
    public void getReportVehicleInfo(String reportNum) {
        // The report number is sent under "reportNum", the same key getSupplementCarInfo uses for
        // its report serial.
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.report.get.vehicle.info");
        request.add("reportNum", reportNum);
        request.asString().subscribe(
                httpResponse -> {
                    Log.e("TAG", "rspGetReportVehicleInfo -> " + httpResponse);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
    /**
     * 获取地级市信息
     */
    @SuppressLint("CheckResult")
    public void getReportCities(String upId) {
        // upId is sent as "upid"; it selects which cities are returned.
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.report.cities");
        request.add("upid", upId);
        request.asString().subscribe(
                httpResponse -> {
                    Log.e("TAG", "rspGetReportProvinceOrCityInfo -> " + httpResponse);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
    /**
     * 获取省份信息
     */
    @SuppressLint("CheckResult")
    public void getReportProvince() {
        // Takes no arguments; the logged response shares its prefix with the city query.
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.report.province");
        request.asString().subscribe(
                httpResponse -> {
                    Log.e("TAG", "rspGetReportProvinceOrCityInfo -> " + httpResponse);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
    //ds.report.supplement.carinfo
    @SuppressLint("CheckResult")
    public void getSupplementCarInfo(String reportSn, String modelId, String regDate, String province, String city, String miles) {
        // All six values are sent as query parameters exactly as passed, with no formatting of
        // regDate or miles. modelId goes out as "autohomeid" and reportSn as "reportNum".
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.report.supplement.carinfo");
        request.add("reportNum", reportSn);
        request.add("autohomeid", modelId);
        request.add("regdate", regDate);
        request.add("province", province);
        request.add("city", city);
        request.add("miles", miles);
        request.asString().subscribe(
                baseRsp -> {
                    Log.e("TAG", "baseRsp -> " + baseRsp);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
}
