/*
 * Gives one static entry point for network calls, update checks and local route and
 * activation-path lookups. `init` must run first: it sets the shared `mVinService`, and most
 * methods just pass their arguments and callback to it. Update checks build a fresh manager object
 * on each call and hand it that service. The path lookups query `VciDBManager` and copy the
 * results into a new `ActivatePathList`, which comes back empty rather than null when input is
 * null or nothing is found. `getRouteMenu` searches the route menus on a worker thread and posts
 * the match to a caller-supplied `Handler`.
 */
package com.jallalor.mds.sdk.vin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.detector.TextCallback;
import com.jallalor.mds.sdk.detector.VinPathManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.ModelCaptionInfo;
import com.jallalor.mds.sdk.scan.bean.RspDsMaintainInitialize;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.RouteRow;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseAsyncUpload;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUploadQuery;
import com.jallalor.mds.sdk.vin.bean.RspDsMaintainApkQuery;
import com.jallalor.mds.sdk.vin.bean.RspDsVinResourceQuery;
import com.jallalor.mds.sdk.vin.bean.RspGetExtendUpdateInfo;
import com.jallalor.mds.sdk.vin.bean.RspGetVehicleModel;
import com.jallalor.mds.sdk.vin.bean.RspLoadAdvertise;
import com.jallalor.mds.sdk.vin.bean.RspPayCreate;
import com.jallalor.mds.sdk.vin.bean.RspPayQuery;
import com.jallalor.mds.sdk.vin.bean.RspStatUpload;
import com.jallalor.mds.sdk.vin.bean.vtool.RspGetVehicleNumber;
import com.jallalor.mds.sdk.vin.bean.vtool.RspVehicleUnitInfo;
import com.jallalor.mds.sdk.vin.http.RxHttpRequest;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.jallalor.mds.sdk.vin.network.VinService;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;

public class VinUtils {

    /**
     * Set only by init. Every method that calls it directly throws NullPointerException if init
     * has not run yet, so init must be the first call into this class.
     */
    private static IVinService mVinService;

    /**
     * Created lazily by checkOBDSDKVINUpdate or getVinLocalVersion and then reused by those two
     * and by updateOBDSDKVIN. It is handed whatever mVinService holds when it is built, so
     * creating it before init passes it null.
     */
    private static VinPathManager mVinResource;


    /**
     * Order matters here: the service singleton is fetched and initialised with the context first,
     * and then the RxHttpRequest singleton is created with the same context. Both must be ready
     * before any request method below is used.
     */
    public static void init(Context context) {
        mVinService = VinService.getInstance();
        mVinService.init(context);
        RxHttpRequest.getInstance(context);
    }

    /**
     * 上传统计数据
     *
     * @param activePathId 激活信息
     * @param listener
     */
    @Deprecated
    public static void statUpload(String activePathId, BaseOkHttpCallback<RspStatUpload> listener) {
        // Passes the path id straight to the service; the listener receives the RspStatUpload
        // result.
        mVinService.statUpload(activePathId, listener);
    }

    /**
     * 获取广告信息
     */
    public static void loadAdvertise(BaseOkHttpCallback<RspLoadAdvertise> listener) {
        mVinService.loadAdvertise(listener);
    }

    /**
     * 加载广告信息到本地
     */
    public static void checkAdvertiseUpdate(LifecycleOwner lifecycleOwner, PreferenceStore preferenceStore, IAdvertiseUpdateListener listener) {
        // A new manager is built on every call and this class keeps no reference to it. Two calls
        // therefore start two independent checks that share only the given PreferenceStore.
        AdvertiseUpdateManager manager = new AdvertiseUpdateManager(lifecycleOwner, preferenceStore);
        manager.startCheckFromPlatform(listener);
    }

    /**
     * 诊断日志上传
     *
     * @param fileName 日志名
     * @param callback   结果回调
     */
    public static void diagnoseUpload(String fileName, BaseOkHttpCallback<RspDiagnoseAsyncUpload> callback) {
        mVinService.diagnoseUpload(fileName, callback);
    }

    /**
     * 诊断日志txt上传
     * @param fileName 日志名
     * @param callback   结果回调
     */
    public static void vinToolDiagnoseUpload(String fileName, BaseOkHttpCallback<RspDiagnoseUpload> callback) {
        mVinService.vinToolDiagnoseUpload(fileName, callback);
    }

    /**
     * 查询日志上传状态
     *
     * @param type     日志类型
     * @param callback 结果回调
     */
    public static void diagnoseUploadQuery(String type, BaseOkHttpCallback<RspDiagnoseUploadQuery> callback) {
        mVinService.diagnoseUploadQuery(type, callback);
    }

    /**
     * 绑定机构
     *
     * @param agency_id_uuid uuid
     * @param listener       结果回调
     */
    public static void dsMaintainConfirm(String agency_id_uuid, BaseOkHttpCallback<BaseRsp> listener) {
        mVinService.dsMaintainConfirm(agency_id_uuid, listener);
    }

    /**
     * 维修系统向服务器发送心跳信息
     *
     * @param status         状态
     * @param agency_id_uuid uuid
     * @param listener       返回基础数据bean
     */
    public static void dsMaintainHeartbeat(int status, String agency_id_uuid, BaseOkHttpCallback<BaseRsp> listener) {
        mVinService.dsMaintainHeartbeat(status, agency_id_uuid, listener);
    }

    /**
     * 查询绑定机构内容
     *
     * @param agency_id_uuid uuid
     * @param listener       返回机构信息, 状态信息
     */
    public static void dsMaintainInitialize(String agency_id_uuid, String manufacturer, String product_id, String mac_address,
                                            String vin, long serial, BaseOkHttpCallback<RspDsMaintainInitialize> listener) {
        mVinService.dsMaintainInitialize(agency_id_uuid, manufacturer, product_id, mac_address, vin, serial, listener);
    }

    /**
     * 查询更新apk
     *
     * @param agency_id_uuid uuid
     * @param listener       结果回调
     */
    public static void dsMaintainApkQuery(String agency_id_uuid, BaseOkHttpCallback<RspDsMaintainApkQuery> listener) {
        mVinService.dsMaintainApkQuery(agency_id_uuid, listener);
    }

    /**
     * 确认更新apk
     *
     * @param result   版本比对结果
     * @param listener 结果回调
     */
    public static void dsMaintainApkConfirm(String result, BaseOkHttpCallback<BaseRsp> listener) {
        mVinService.dsMaintainApkConfirm(result, listener);
    }

    /**
     * 获取扩展升级信息
     *
     * @param listener 结果回调
     */
    public static void getExtendUpdateInfo(String version, BaseOkHttpCallback<RspGetExtendUpdateInfo> listener) {
        mVinService.getExtendUpdateInfo(version, listener);
    }

    /**
     * 检测系统更新(vci扩展)
     */
    public static void checkExtendUpdate(IOnExtendUpdateListener listener) {
        // Shorthand for the two-argument form with auto set to true.
        checkExtendUpdate(true, listener);
    }

    /**
     * 检测系统更新(检测vci扩展)
     *
     * @param auto     true 是自动下载, 非true 不自动下载
     * @param listener 回调
     */
    public static void checkExtendUpdate(boolean auto, IOnExtendUpdateListener listener) {
        // Logs to standard output, not to the Android log.
        System.out.println("###checkUpdateOnline     auto:" + auto);
        // A new ExtendUpdateManager wraps the current service for each call, so no state carries
        // over between checks.
        new ExtendUpdateManager(mVinService).queryExtendUpdate(auto, listener);
    }

    /**
     * 检测系统数据更新
     */
    public static void checkUpdate(IOnVciUpdateListener listener) {
        // Entry of an overload chain: checkUpdate(listener) becomes checkUpdate(true, listener),
        // which becomes checkUpdate(null, true, listener).
        checkUpdate(true, listener);
    }

    /**
     * 检测系统数据更新
     *
     * @param auto     true 是自动下载, 非true 不自动下载
     * @param listener 回调
     */
    public static void checkUpdate(boolean auto, IOnVciUpdateListener listener) {
        // Passes null for paths, so VciUpdateManager gets no specific VCI id list from this
        // overload.
        checkUpdate(null, auto, listener);
    }

    /**
     * 检测系统数据更新,指定更新VCI路由
     *
     * @param paths    需要更新的VCIID
     * @param listener 回调
     */
    public static void checkUpdate(List<String> paths, IOnVciUpdateListener listener) {
        // Keeps the caller's path list and defaults auto to true.
        checkUpdate(paths, true, listener);
    }

    /**
     * 检测系统数据更新,指定更新VCI路由
     *
     * @param paths    需要更新的VCIID
     * @param auto     true 是自动下载, 非true 不自动下载
     * @param listener 回调
     */
    public static void checkUpdate(List<String> paths, boolean auto, IOnVciUpdateListener listener) {
        System.out.println("###checkUpdateOnline     auto:" + auto);
        // Every overload ends here, with a new VciUpdateManager built for this single check.
        new VciUpdateManager(mVinService).checkUpdate(paths, auto, listener);
    }

    /**
     * 检测数据库更新
     *
     * @param owner    容器
     * @param listener 回调
     */
    public static void checkVinLibUpdate(LifecycleOwner owner, IOnVinLibUpdateListener listener) {
        // Delegates to the three-argument form with auto set to true.
        checkVinLibUpdate(owner, true, listener);
    }

    /**
     * 检测数据库更新, 只打印日志
     *
     * @param owner    容器
     * @param auto     true 是自动下载, 非true 不自动下载
     * @param listener 回调
     */
    public static void checkVinLibUpdate(LifecycleOwner owner, boolean auto, IOnVinLibUpdateListener listener) {
        // Only writes the auto flag to standard output. The owner and listener are not used in
        // this method.
        System.out.println("###checkUpdateOnline     auto:" + auto);
    }

    public static void checkOBDSDKVINUpdate(TextCallback callback) {
        // Lazily creates the shared path manager so that later getVinLocalVersion and
        // updateOBDSDKVIN calls work on the same instance.
        if (mVinResource == null) {
            mVinResource = new VinPathManager(mVinService);
        }
        // The fetched result arrives through the TextCallback and not through a return value.
        mVinResource.fetchPaths(callback);
    }

    public static String getVinLocalVersion() {
        // Same lazy creation as in checkOBDSDKVINUpdate, so whichever of the two runs first builds
        // the instance.
        if (mVinResource == null) {
            mVinResource = new VinPathManager(mVinService);
        }
        return mVinResource.getBaseVersion();
    }

    public static void updateOBDSDKVIN(ProgressListener listener) {
        // Does nothing until checkOBDSDKVINUpdate or getVinLocalVersion has created the manager.
        // The ProgressListener is then never called, so callers should fetch paths first.
        if (mVinResource != null) {
            mVinResource.downloadAll(listener);
        }
    }

    /**
     * 路由查询
     */
    public static void routeQuery(BaseOkHttpCallback<RspDsVinResourceQuery> listener) {
        System.out.println("###dsResourceQuery");
        // A new VciUpdateManager is used just for this resource query, separate from any running
        // update check.
        new VciUpdateManager(mVinService).dsResourceQuery(listener);
    }

    /**
     * 获取车型年样信息
     *
     * @param vin      车架号
     * @param listener 年样回调
     */
    public static void getVehicleModel(String vin, BaseOkHttpCallback<RspGetVehicleModel> listener) {
        // Sends the VIN to the service; the vehicle model comes back in RspGetVehicleModel.
        mVinService.getVehicleModel(vin, listener);
    }

    /**
     * 获取车型品牌列表
     *
     * @param listener 品牌回调
     */
    public static void getVehicleBrandList(BaseOkHttpCallback<RspVehicleUnitInfo> listener) {
        mVinService.getVehicleBrandList(listener);
    }

    /**
     * The capacity, series and engine list calls all take the same brand id and all reply with
     * RspVehicleUnitInfo. Only the service method called differs.
     */
    public static void getVehicleCapacityList(int brandId, BaseOkHttpCallback<RspVehicleUnitInfo> listener) {
        mVinService.getVehicleCapacityList(brandId, listener);
    }

    public static void getVehicleSeriesList(int brandId, BaseOkHttpCallback<RspVehicleUnitInfo> listener) {
        mVinService.getVehicleSeriesList(brandId, listener);
    }

    /**
     * 获取车型引擎列表
     *
     * @param brandId  品牌ID
     * @param listener 车型回调
     */
    public static void getVehicleEngineList(int brandId, BaseOkHttpCallback<RspVehicleUnitInfo> listener) {
        mVinService.getVehicleEngineList(brandId, listener);
    }

    /**
     * 获取车型路由号
     *
     * @param vin      车架号
     * @param listener 路由号回调
     */
    public static void getVehicleNumber(String vin, BaseOkHttpCallback<RspGetVehicleNumber> listener) {
        // Sends the VIN to the service and receives the vehicle route number in
        // RspGetVehicleNumber.
        mVinService.getVehicleNumber(vin, listener);
    }

    /**
     * 订单创建
     *
     * @param vin      车架号
     * @param callback 返回值
     */
    public static void payCreate(String vin, BaseOkHttpCallback<RspPayCreate> callback) {
        // This overload creates the order from the VIN alone. The three-argument overload below
        // also sends an authorisation number.
        mVinService.payCreate(vin, callback);
    }

    /**
     * 支付状态查询
     *
     * @param voucher_no 凭证号
     * @param callback   返回值
     */
    public static void payQuery(String voucher_no, long order_no, BaseOkHttpCallback<RspPayQuery> callback) {
        // The query needs both the voucher number and the numeric order number.
        mVinService.payQuery(voucher_no, order_no, callback);
    }

    /**
     * 订单创建
     *
     * @param authorize_no 激活码
     * @param callback     返回值
     */
    public static void payCreate(String authorize_no, String vin, BaseOkHttpCallback<RspPayCreate> callback) {
        // Same reply type as the VIN-only overload, but the request also carries authorize_no.
        mVinService.payCreate(authorize_no, vin, callback);
    }

    /**
     * 检测数据库更新 (包含车型自选更新/年款增量更新)
     *
     * @param owner    容器
     * @param listener 回调
     */
    public static void checkVinVehicleUpdate(LifecycleOwner owner, IOnVinVehicleUpdateListener listener) {
        // Defaults auto to true.
        checkVinVehicleUpdate(owner, true, listener);
    }

    /**
     * 检测数据库更新 (包含车型自选更新/年款增量更新)
     *
     * @param owner    容器
     * @param auto     true 是自动下载, 非true 不自动下载
     * @param listener 回调
     */
    public static void checkVinVehicleUpdate(LifecycleOwner owner, boolean auto, IOnVinVehicleUpdateListener listener) {
        System.out.println("###checkUpdateOnline     auto:" + auto);
        // The manager also receives the LifecycleOwner, unlike the extend and VCI update managers,
        // which take only the service.
        new VinVehicleUpdateManager(owner, mVinService).queryVinVehicleUpdate(auto, listener);
    }

    public static void checkVinInfoUpdate(IOnExtendUpdateListener listener) {
        // Defaults the auto flag to true.
        checkVinInfoUpdate(true, listener);
    }

    public static void checkVinInfoUpdate(boolean b, IOnExtendUpdateListener listener) {
        System.out.println("###checkUpdateOnline     auto:" + b);
        // The boolean is passed as the auto argument of queryIncrement.
        new VinInfoDbUpdateManager(mVinService).queryIncrement(b, listener);
    }

    /**
     * 查找车型的激活路径
     */
    @Deprecated
    public static ActivatePathList findActivatePaths(String mVin) {
        System.out.println("###findActivatePaths:" + mVin);

        // Always returns a list object, never null. The VIN is set on it even when no paths are
        // found.
        ActivatePathList vinInfoList = new ActivatePathList();

        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPaths(mVin);
        // Guards against both a null and an empty result before copying.
        if (vciPaths != null && vciPaths.size() > 0) {
            vinInfoList.addAll(vciPaths);
        }
        vinInfoList.setVin(mVin);
        return vinInfoList;
    }

    /**
     * 查找车型的激活路径
     */
    public static ActivatePathList findActivatePathsByID(String id, String mCountry, String mBrand) {
        System.out.println("###findActivatePathsLikeID:" + id);

        ActivatePathList vinInfoList = new ActivatePathList();
        // A null id returns the empty list without touching the database. An empty string still
        // runs the query, unlike findActivatePathsLikeID, which skips both.
        if (id == null) return vinInfoList;
        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPathsByID(id, mCountry, mBrand);
        if (vciPaths != null && vciPaths.size() > 0) {
            vinInfoList.addAll(vciPaths);
        }
        return vinInfoList;
    }

    public static ActivatePathList findActivatePathsByModelNum(ModelCaptionInfo captionInfo) {
        System.out.println("###modelInfo:" + captionInfo);
        ActivatePathList vinInfoList = new ActivatePathList();

        // A null caption returns an empty list before the print above has any follow-up query.
        if (captionInfo == null) return vinInfoList;


        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPathsByModelNum(captionInfo);
        if (vciPaths != null && vciPaths.size() > 0) {
            vinInfoList.addAll(vciPaths);
        }

        return vinInfoList;
    }

    public static ModelCaptionInfo findModelCaption(String modelNum, String country, String brand) {

        ModelCaptionInfo captionInfo = null;
        // The result is null both when modelNum is null and when the database finds no caption, so
        // callers must null-check it.
        if (modelNum != null) {
            captionInfo = VciDBManager.getCaptionPathsModelNum(modelNum, country, brand);
        }

        return captionInfo;
    }

    public static List<ModelCaptionInfo> findModelInfoList(String country, String brand) {
        // No guard here: the database result, including null, is returned as is.
        return VciDBManager.getVehicleAllModelList(country, brand);
    }

    /**
     * 查找车型的激活路径
     */
    @Deprecated
    public static ActivatePathList findActivatePathsByModelNumNoVin(String modelNum, String mCountry, String mBrand) {
        ActivatePathList vinInfoList = new ActivatePathList();

        if (modelNum == null) return vinInfoList;


        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPathsByModelNumNoVin(modelNum, mCountry, mBrand);

        if (vciPaths != null && vciPaths.size() > 0) {
            // Each returned path is changed in place: its country and brand are overwritten with
            // the arguments before it is added. The same objects then also carry these values
            // anywhere else they are referenced.
            for (ActivateFunctionPath vci : vciPaths) {
                vci.setCountry(mCountry);
                vci.setBrand(mBrand);
                vinInfoList.add(vci);
            }
        }

        return vinInfoList;
    }

    /**
     * 查找车型的激活路径
     */
    public static ActivatePathList findActivatePathsByModelNum(String mVin, String modelNum, String mCountry, String mBrand) {
        ActivatePathList vinInfoList = new ActivatePathList();

        // A null modelNum returns an empty list, while mVin, mCountry and mBrand may still be null
        // and are passed on.
        if (modelNum == null) return vinInfoList;


        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPathsByModelNum(mVin, modelNum, mCountry, mBrand);

        if (vciPaths != null && vciPaths.size() > 0) {
            vinInfoList.addAll(vciPaths);
        }

        return vinInfoList;
    }

    @Deprecated
    public static ActivatePathList findActivatePathsBySecure(String mVin) {
        System.out.println("###findActivatePaths:" + mVin);

        ActivatePathList vinInfoList = new ActivatePathList();

        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPaths(mVin);
        if (vciPaths != null && vciPaths.size() > 0) {
            // Keeps only the paths whose hasSecureId() is true. With three results of which one
            // has a secure id, the list holds one entry.
            for (ActivateFunctionPath vci : vciPaths) {
                if (vci.hasSecureId()) {
                    vinInfoList.add(vci);
                }
            }
        }

        return vinInfoList;
    }

    /**
     * 查找车型的激活路径
     */
    @Deprecated
    public static ActivatePathList findActivatePathsByModelNumAndScope(String mVin, String modelNum, String mCountry, String mBrand, String mScope) {
        ActivatePathList vinInfoList = new ActivatePathList();

        // Returns early only when modelNum is null and mCountry is non-null. With modelNum null
        // and mCountry null, the query still runs with both values null.
        if (modelNum == null && mCountry != null) return vinInfoList;


        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPathsByModelNumAndScope(mVin, modelNum, mCountry, mBrand, mScope);
        if (vciPaths != null && vciPaths.size() > 0) {
            vinInfoList.addAll(vciPaths);
        }

        return vinInfoList;
    }

    /**
     * 查找车型的激活路径
     * 不匹配VIN
     */
    @Deprecated
    public static ActivatePathList findActivatePathsByModelNumAndScopeNoVin(String modelNum, String mCountry, String mBrand, String mScope) {
        ActivatePathList vinInfoList = new ActivatePathList();

        // The same early-return condition as the VIN variant above, so a null modelNum with a null
        // country still reaches the database.
        if (modelNum == null && mCountry != null) return vinInfoList;


        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPathsByModelNumAndScopeNoVin(modelNum, mCountry, mBrand, mScope);
        if (vciPaths != null && vciPaths.size() > 0) {
            vinInfoList.addAll(vciPaths);
        }

        return vinInfoList;
    }

    public static ActivatePathList findActivatePathsFilterBrand(String mVin, String mBrand) {
        System.out.println("###findActivatePaths:" + mVin);

        ActivatePathList vinInfoList = new ActivatePathList();

        List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPaths(mVin);
        if (vciPaths != null && vciPaths.size() > 0) {
            for (ActivateFunctionPath vci : vciPaths) {
                // The match is an exact, case-sensitive equals, and paths with a null brand are
                // skipped. If mBrand is null, nothing matches: "BMW".equals(null) is false, so the
                // result is empty.
                if (vci.getBrand() != null && vci.getBrand().equals(mBrand)) {
                    vinInfoList.add(vci);
                }

            }
        }

        return vinInfoList;
    }

    public static ActivatePathList findActivatePathsLikeID(String id, String mCountry, String mBrand) {
        System.out.println("###findActivatePathsLikeID:" + id);

        ActivatePathList vinInfoList = new ActivatePathList();

        // TextUtils.isEmpty treats both null and "" as empty, so neither value reaches the
        // LIKE-style lookup.
        if (!TextUtils.isEmpty(id)) {
            List<ActivateFunctionPath> vciPaths = VciDBManager.getVciPathsLikeID(id, mCountry, mBrand);
            if (vciPaths != null && vciPaths.size() > 0) {
                vinInfoList.addAll(vciPaths);
            }
        }

        return vinInfoList;
    }

    public static boolean saveVciPaths(String mCountry, String mBrand, List<ActivateFunctionPath> vciPaths) {
        // Returns the success flag reported by VciDBManager unchanged.
        return VciDBManager.saveVciPaths(mCountry, mBrand, vciPaths);
    }

    public static List<RouteMenuTable> getRouteMenus() {
        return VciDBManager.getRouteMenus();
    }

    public static List<RouteMenuTable> getRouteMenusFromCountryList(List<String> countryList, String search) {
        return VciDBManager.getRouteMenusFromCountryList(countryList, search);
    }

    public static boolean saveRouteRow(RouteRow route) {
        return VciDBManager.saveRouteRow(route);
    }

    public static RouteRow getRouteByVin(String VIN) {
        // The lookup is named checkContainsVin in the database layer. The RouteRow it returns is
        // handed back unchanged.
        return VciDBManager.checkContainsVin(VIN);
    }

    public static RouteMenuTable getRouteMenusFromCountryAndBrandName(String country, String brand) {
        return VciDBManager.getRouteMenusFromCountryAndBrandName(country, brand);
    }

    /**
     * Returns at once. The search runs on a new thread, and the result reaches handleMessage of
     * the given Handler with what set to handleWhat.
     */
    public static void getRouteMenu(final VehicleMenu vehicleMenu,final Handler handler, final int handleWhat) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 品牌英文名和图标名两者都做匹配
                List<RouteMenuTable> routeMenuList = getRouteMenus();

                RouteMenuTable target = null;
                String brandEnName = vehicleMenu.getPath();
                String pngName = vehicleMenu.getIcon();

                if (routeMenuList != null && routeMenuList.size() > 0) {
                    for (RouteMenuTable menuTable : routeMenuList) {
                        // The first table whose English brand matches the menu path, or whose
                        // image name matches the icon, is chosen, both ignoring case. A null path
                        // or icon only makes that one comparison false, since
                        // equalsIgnoreCase(null) returns false.
                        if (menuTable.getEnBrand().equalsIgnoreCase(brandEnName)
                                || menuTable.getImgName().equalsIgnoreCase(pngName)) {
                            target = menuTable;
                            break;
                        }
                    }
                }

                // Because the message is obtained from the handler, sendMessage delivers it on
                // that handler's looper thread and not on this worker thread.
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                // The key is spelled "reout_menu", and receivers must read it exactly that way.
                // The value is null when no table matched.
                bundle.putParcelable("reout_menu", target);
                msg.setData(bundle);
                msg.what = handleWhat;
                handler.sendMessage(msg);
            }
        }).start();

    }

}
