/*
 * Declares the network operations of the VIN and diagnosis service, together with the string
 * operation names used for its requests. Every operation returns void and passes its outcome to a
 * BaseOkHttpCallback typed with the matching response bean, so results arrive asynchronously
 * rather than as a return value. Two operations, dsResourceDiagnoseQuery and
 * resourceDiagnoseQuery, take no callback, so nothing they produce reaches the caller through this
 * interface. The constants are implicitly public static final and are shared by every
 * implementation.
 */
package com.jallalor.mds.sdk.vin.network;

import android.content.Context;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.scan.bean.RspDsMaintainInitialize;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.jallalor.mds.sdk.vin.bean.ResDsResourceConfirm;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseAsyncUpload;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUploadQuery;
import com.jallalor.mds.sdk.vin.bean.RspDsMaintainApkQuery;
import com.jallalor.mds.sdk.vin.bean.RspDsResourceVinQuery;
import com.jallalor.mds.sdk.vin.bean.RspDsResourceVinVehicle;
import com.jallalor.mds.sdk.vin.bean.RspDsVinResourceQuery;
import com.jallalor.mds.sdk.vin.bean.RspExtendUpdateQuery;
import com.jallalor.mds.sdk.vin.bean.RspGetExtendUpdateInfo;
import com.jallalor.mds.sdk.vin.bean.RspGetVehicleModel;
import com.jallalor.mds.sdk.vin.bean.RspLoadAdvertise;
import com.jallalor.mds.sdk.vin.bean.RspPayCreate;
import com.jallalor.mds.sdk.vin.bean.RspPayQuery;
import com.jallalor.mds.sdk.vin.bean.RspStatUpload;
import com.jallalor.mds.sdk.vin.bean.vtool.RspGetVehicleNumber;
import com.jallalor.mds.sdk.vin.bean.vtool.RspVehicleUnitInfo;

public interface IVinService {
    /**
     * These dotted operation names for the VIN tool calls are compile-time constants, so their
     * values are inlined into any class that reads them; after changing a value, those callers
     * must be recompiled.
     */
    String METHOD_VIN_TOOL_DIAGNOSE_UPLOAD = "ds.vintool.upload";
    String METHOD_GET_VEHICLE_NUMBER = "ds.vintool.vehicleNumber.get";
    String METHOD_GET_VEHICLE_BRAND_LIST = "ds.vintool.brand.list";
    String METHOD_GET_VEHICLE_SERIES_LIST = "ds.vintool.series.list";
    String METHOD_GET_VEHICLE_CAPACITY_LIST = "ds.vintool.capacity.list";
    String METHOD_GET_VEHICLE_ENGINE_LIST = "ds.vintool.engine.list";
    String METHOD_GET_VEHICLE_MODEL = "ds.vintool.series.list";

    /**
     * DS_RESOURCE_DIAGNOSE_QUERY holds the same string as METHOD_DS_RESOURCE_DIAGNOSE_QUERY
     * further down, so either constant yields the same request name.
     */
    String DS_RESOURCE_TESTABLE_SYSTEM_METHOD = "ds.resource.testable.system";
    String DS_RESOURCE_DIAGNOSE_QUERY = "ds.resource.diagnose.query";
    String DS_REPORT_VEHICLE_METHOD = "ds.report.vehicle";
    String DS_REPORT_SUPPLEMENT_CAR_INFO_METHOD = "ds.report.supplement.carinfo";
    String DS_REPORT_GET_VEHICLE_INFO_METHOD = "ds.report.get.vehicle.info";
    String DS_REPORT_CITIES_METHOD = "ds.report.cities";
    String DS_REPORT_PROVINCE_METHOD = "ds.report.province";
    String DS_REPORT_FAMILY_METHOD = "ds.report.family";
    String DS_REPORT_BRANDS_METHOD = "ds.report.brands";

    /**
     * Unlike the dotted operation names around it, this constant is a complete http address.
     */
    String LOAD_ADVERTISE_URL = "http://ads.example/getUrl";


    /**
     * The call returns before the result arrives; the parsed RspDiagnoseUpload is delivered later
     * through the callback, like every callback-taking method here.
     */
    void vinToolDiagnoseUpload(String uploadData, BaseOkHttpCallback<RspDiagnoseUpload> callback);

    void getVehicleNumber(String typeId, BaseOkHttpCallback<RspGetVehicleNumber> callback);

    /**
     * The brand, series, capacity and engine lookups chain by id: the brand list takes no input,
     * series is queried with a brandId, and capacity and engine are both queried with a seriesId.
     */
    void getVehicleBrandList(BaseOkHttpCallback<RspVehicleUnitInfo> callback);

    void getVehicleSeriesList(int brandId,
                              BaseOkHttpCallback<RspVehicleUnitInfo> callback);

    void getVehicleCapacityList(int seriesId,
                                BaseOkHttpCallback<RspVehicleUnitInfo> callback);

    void getVehicleEngineList(int seriesId,
                              BaseOkHttpCallback<RspVehicleUnitInfo> callback);

    void getVehicleModel(String vin, BaseOkHttpCallback<RspGetVehicleModel> callback);


    /**
     * This is the only method here that takes an Android Context, and it returns no result and
     * takes no callback.
     */
    void init(Context context);

    /**
     * 扩展包功能接口统一请求地址
     */
    String METHOD_DS_PASSPORT_QUERY = "ds.passport.query";
    /**
     * These ds.pay.* names differ from the ds.diagnose.pay.* names held by METHOD_PAY_QUERY and
     * METHOD_PAY_CREATE, so picking the right constant matters.
     */
    String METHOD_OBD_UPLOAD = "ds.obd.log.upload";
    String METHOD_DS_PAY_QUERY = "ds.pay.query";
    String METHOD_DS_PAY_CREATE = "ds.pay.create";
    String METHOD_DS_PAY_INCOME = "ds.pay.income";
    String METHOD_DS_PAY_INCOME_DETAIL = "ds.pay.income.detail";

    String METHOD_DS_RESOURCE_QUERY = "ds.resource.query";
    String METHOD_DS_RESOURCE_DIAGNOSE_QUERY = "ds.resource.diagnose.query";
    String METHOD_DS_RESOURCE_CONFIRM = "ds.resource.confirm";
    String METHOD_DS_RESOURCE_VIN_QUERY = "ds.resource.vin.query";
    String METHOD_DS_RESOURCE_VIN_VEHICLE = "ds.resource.vin.vehicle";
    String METHOD_PAY_QUERY = "ds.diagnose.pay.query";
    String METHOD_PAY_CREATE = "ds.diagnose.pay.create";
    /**
     * Unlike the literal constants, these two take their values from AppConfig when IVinService is
     * initialized; if those AppConfig fields are not compile-time constants, they are read once at
     * that moment, and later changes to AppConfig are not seen here.
     */
    String METHOD_DIAGNOSE_UPLOAD = AppConfig.diagnoseUploadMethod;
    String METHOD_DIAGNOSE_UPLOAD_QUERY = AppConfig.diagnoseUploadQueryMethod;
    /**
     * This constant is deprecated together with statUpload, which carries the same annotation.
     */
    @Deprecated
    String METHOD_STAT_UPLOAD = "ds.stat.upload";
    String METHOD_EXTEND_UPDATE = "ds.resource.extend.update";
    String METHOD_GET_EXTEND_QUERY = "ds.resource.extend.query";

    String METHOD_DS_MAINTAIN_INITIALIZE = "ds.maintain.initialize";
    String METHOD_DS_UMENG_TOKEN_UPDATE = "ds.maintain.umengToken.update";
    String METHOD_DS_MAINTAIN_CONFIRM = "ds.maintain.confirm";
    String METHOD_DS_MAINTAIN_HEARTBEAT = "ds.maintain.heartbeat";
    String METHOD_DS_MAINTAIN_APK_QUERY = "ds.maintain.apk.query";
    String METHOD_DS_MAINTAIN_APK_CONFIRM = "ds.maintain.apk.confirm";


    /**
     * 查询功能接口
     *
     * @param postData 请求参数实体类json
     * @param id
     * @param callback 结果回调
     */
    void payQuery(String postData, long id, BaseOkHttpCallback<RspPayQuery> callback);

    /**
     * 创建支付订单
     *
     * @param vinOrSerial
     * @param payData
     * @param callback
     */
    void payCreate(String vinOrSerial, String payData, BaseOkHttpCallback<RspPayCreate> callback);

    /**
     * 创建支付订单
     *
     * @param payData
     * @param callback
     */
    void payCreate(String payData, BaseOkHttpCallback<RspPayCreate> callback);

    /**
     * 资源上传（日志上传）
     *
     * @param data     上传的数据
     * @param callback 回调
     */
    void diagnoseUpload(String data,
                        BaseOkHttpCallback<RspDiagnoseAsyncUpload> callback);

    /**
     * 资源上传结果查询（日志上传结果查询）
     *
     * @param data     需要查询的参数等数据
     * @param callback 回调
     */
    void diagnoseUploadQuery(String data,
                             BaseOkHttpCallback<RspDiagnoseUploadQuery> callback);

    /**
     * 统计数据上传
     *
     * @param data     传入的参数data
     * @param callback 回调
     */
    @Deprecated
    void statUpload(String data,
                    BaseOkHttpCallback<RspStatUpload> callback);

    /**
     * 扩展包更新
     * 返回更新的额外信息（有数据则就是有的更新）
     *
     * @param data     传入的参数data
     * @param callback 回调
     */
    void getExtendUpdateInfo(String data,
                             BaseOkHttpCallback<RspGetExtendUpdateInfo> callback);

    /**
     * 扩展包更新 确认接口(扩展包更新)
     */
    void checkExtendDbUpdate(long id,
                             BaseOkHttpCallback<RspExtendUpdateQuery> callback);

    /**
     * Takes no request input, only the callback that receives the RspLoadAdvertise result.
     */
    void loadAdvertise(BaseOkHttpCallback<RspLoadAdvertise> callback);

    /**
     * This method and resourceDiagnoseQuery take no callback, so their completion or failure
     * cannot be observed through this interface.
     */
    void dsResourceDiagnoseQuery();

    void resourceDiagnoseQuery(String data);

    void dsResourceQuery(String postData,
                         BaseOkHttpCallback<RspDsVinResourceQuery> callback);

    /**
     * data1 and data2 have the same type, so the compiler cannot catch a swap; their order must
     * match what the implementation expects.
     */
    void dsResourceConfirm(String data1,
                           String data2,
                           BaseOkHttpCallback<ResDsResourceConfirm> callback);


    void dsResourceVinQuery(BaseOkHttpCallback<RspDsResourceVinQuery> callback);

    void dsResourceVinVehicleQuery(long vinId,
                                   BaseOkHttpCallback<RspDsResourceVinVehicle> callback);

    /**
     * The five adjacent String parameters can be passed out of order without any compile error;
     * beginTime is a long.
     */
    void dsMaintainInitialize(String vinSerialNo, String vin, String model, String configVersion,
                              String firmwareVersion, long beginTime, BaseOkHttpCallback<RspDsMaintainInitialize> callback);

    void dsMaintainConfirm(String postData, BaseOkHttpCallback<BaseRsp> callback);

    /**
     * type is an int selector sent alongside postData; the values it accepts are defined by the
     * implementation, not by this interface.
     */
    void dsMaintainHeartbeat(int type, String postData, BaseOkHttpCallback<BaseRsp> callback);

    /**
     * 更新obd检测记录
     * @param callback
     */
    void updateObdCheckRecords(BaseOkHttpCallback<BaseRsp> callback);

    /**
     * Queries by vinSerialNo, while the matching dsMaintainApkConfirm takes a separate postData
     * and answers only with a BaseRsp.
     */
    void dsMaintainApkQuery(String vinSerialNo, BaseOkHttpCallback<RspDsMaintainApkQuery> callback);

    void dsMaintainApkConfirm(String postData, BaseOkHttpCallback<BaseRsp> callback);
}
