package com.jallalor.mds.sdk.scan.presenter;

import android.annotation.SuppressLint;
import android.util.Log;

import com.jallalor.mds.sdk.config.AppConfig;

import k.g.d.t;

public class SecondHandCarPresenter {
    
    public static final String TEST_REPORT_SN = "01200810477501372128854016";
    
    /**
     * 车辆品牌
     */
    @SuppressLint("CheckResult")
    public void getReportBrands() {
        t request = t.l(AppConfig.carBrand);
        request.a("method", "ds.report.brands");
        request.j().s(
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
        t request = t.l(AppConfig.carBrand);
        request.a("method", "ds.report.family");
        request.a("brandid", brandId);
        request.j().s(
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
        t request = t.l(AppConfig.carBrand);
        request.a("method", "ds.report.vehicle");
        request.a("familyid", familyId);
        request.j().s(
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
        t request = t.l(AppConfig.carBrand);
        request.a("method", "ds.report.get.vehicle.info");
        request.a("reportNum", reportNum);
        request.j().s(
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
        t request = t.l(AppConfig.carBrand);
        request.a("method", "ds.report.cities");
        request.a("upid", upId);
        request.j().s(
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
        t request = t.l(AppConfig.carBrand);
        request.a("method", "ds.report.province");
        request.j().s(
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
        t request = t.l(AppConfig.carBrand);
        request.a("method", "ds.report.supplement.carinfo");
        request.a("reportNum", reportSn);
        request.a("autohomeid", modelId);
        request.a("regdate", regDate);
        request.a("province", province);
        request.a("city", city);
        request.a("miles", miles);
        request.j().s(
                baseRsp -> {
                    Log.e("TAG", "baseRsp -> " + baseRsp);
                },
                throwable -> {
                    Log.e("TAG", "rspGetReportVehicleInfo throwable ->" + throwable.getMessage());
                }
        );
    }
    
}
