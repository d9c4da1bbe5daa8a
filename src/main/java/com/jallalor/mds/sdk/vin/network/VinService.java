/*
 * Sends every diagnostic-platform operation as a parameter map, with the server operation under
 * "method", through one of three OkHttpRequest wrappers that init builds. The main wrapper
 * (TokenInterceptor, AesInterceptor and CommonParamInterceptor, JbtOkHttp timeouts, and a custom
 * SSL factory when available) carries all calls except two. The no-token wrapper carries only
 * dsMaintainInitialize. The OBD wrapper, which has token and AES interceptors but no common
 * parameters and no custom SSL, carries only updateObdCheckRecords. The main client is also
 * exposed through getOkHttpClient, which VinVehicleDownloadTask uses for its download requests.
 */
package com.jallalor.mds.sdk.vin.network;

import android.content.Context;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.JbtOkHttp;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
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
import com.jallalor.mds.sdk.vin.http.utils.SSLHelper;
import com.jallalor.mds.sdk.vin.network.interceptor.AesInterceptor;
import com.jallalor.mds.sdk.vin.network.interceptor.CommonParamInterceptor;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import okhttp3.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Singleton client for the diagnostic back end. Each call puts the server operation under the
 * "method" key of a parameter map and sends it to AppConfig.dsPlatformUrl through one of three request
 * objects, which differ only in client setup. init(Context) must run first: the request fields
 * start null, so any call before init throws NullPointerException.
 */
public class VinService implements IVinService {

    /**
     * Used only for the no-token client's read, write and connect timeouts; the other two clients
     * take their timeouts from JbtOkHttp.
     */
    public static final long DEFAULT_TIMEOUT_SECONDS = 60L;

    public static final String DOWNLOAD_TYPE_DIAGNOSE = "diagnose";

    public static final String DOWNLOAD_TYPE_EXTEND = "extend";

    public static final String DOWNLOAD_TYPE_FULL = "full";

    public static final String DOWNLOAD_TYPE_VIN = "vin";

    public static final String DOWNLOAD_TYPE_VIN_VEHICLE = "vinVehicle";


    /**
     * Main client built by init and handed to download tasks through getOkHttpClient;
     * mOkHttpRequest holds its own reference to the same client.
     */
    private OkHttpClient mOkHttpClient;


    /**
     * Wrapper without TokenInterceptor, used only by dsMaintainInitialize.
     */
    private OkHttpRequest mNoTokenOkHttpRequest;


    /**
     * Wrapper with TokenInterceptor and AesInterceptor but no CommonParamInterceptor and no custom
     * SSL factory, used only by updateObdCheckRecords.
     */
    private OkHttpRequest mOBDUploadOkHttpRequest;


    /**
     * Wrapper over mOkHttpClient, used by every call that is not device initialization or OBD log
     * upload.
     */
    private OkHttpRequest mOkHttpRequest;


    private String mStation;


    private static VinService instance = null;


    private VinService() {

    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static VinService getInstance() {

        if (instance == null) {

            synchronized (VinService.class) {

                if (instance == null) {
                    instance = new VinService();
                }

            }
        }
        return instance;
    }

    /**
     * Returns the platform's default X509 trust manager, or null if none is available.
     */
    private static X509TrustManager getDefaultTrustManager() {
        try {
            // Initializing the factory with a null KeyStore makes it use the platform's default
            // trusted certificates.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Returns the first X509 manager found; a GeneralSecurityException is printed and
            // falls through to null, and callers then skip the custom SSL setup.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the wrapper for dsMaintainInitialize: the same SSL rule as init, the 60-second
     * timeouts, and AES plus common-parameter interceptors, but no TokenInterceptor.
     */
    private void initNoTokenOkHttpRequest(Context context) {
        OkHttpClient.Builder cl = new OkHttpClient.Builder();
        SSLContext sslContext = SSLHelper.getSslContext(context.getApplicationContext());
        X509TrustManager trustManager = getDefaultTrustManager();
        // The custom socket factory is installed only when both the SSL context and the default
        // trust manager exist; otherwise OkHttp's default TLS setup stays in place.
        if (sslContext != null && trustManager != null) {
            cl.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }
        cl.readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置读取超时时间
        cl.writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置写的超时时间
        cl.connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置连接超时时间
        //加入用户拦截器
        cl.addInterceptor(new AesInterceptor());
        // OkHttp runs application interceptors in the order they are added, so AesInterceptor
        // handles the outgoing request before CommonParamInterceptor sees it.
        cl.addInterceptor(new CommonParamInterceptor());
        // This local shadows the field, so getOkHttpClient still returns the main client that init
        // built.
        OkHttpClient mOkHttpClient = cl.build();
        mNoTokenOkHttpRequest = new OkHttpRequest(mOkHttpClient);



    }



    /**
     * Builds the OBD upload wrapper with JbtOkHttp timeouts, TokenInterceptor then AesInterceptor,
     * and no SSL customisation, so it relies on OkHttp's default certificate checks.
     */
    private void initOBDUploadOkHttpRequest() {
        OkHttpClient.Builder cl = new OkHttpClient.Builder();

        //设置超时时间
        cl.readTimeout(JbtOkHttp.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置读取超时时间
        cl.writeTimeout(JbtOkHttp.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置写的超时时间
        cl.connectTimeout(JbtOkHttp.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置连接超时时间

        //加入用户拦截器
        cl.addInterceptor(new TokenInterceptor());
        cl.addInterceptor(new AesInterceptor());
        // Local variable again; the mOkHttpClient field is left unchanged.
        OkHttpClient mOkHttpClient = cl.build();
        mOBDUploadOkHttpRequest = new OkHttpRequest(mOkHttpClient);



    }



    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void payCreate(String reportSn, String goodsTag, BaseOkHttpCallback<RspPayCreate> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("method", "ds.diagnose.pay.create");
        hashMap.put("reportSn", reportSn);
        // The goods tag is sent under "channel"; the two-argument overload sends the same
        // operation without this key.
        hashMap.put("channel", goodsTag);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void payQuery(String reportSn, long lastUpdate, BaseOkHttpCallback<RspPayQuery> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("method", "ds.diagnose.pay.query");
        hashMap.put("pay", reportSn);
        hashMap.put("createTime", Long.valueOf(lastUpdate));
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void getVehicleBrandList(BaseOkHttpCallback<RspVehicleUnitInfo> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.vintool.brand.list");
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void getVehicleSeriesList(int brand, BaseOkHttpCallback<RspVehicleUnitInfo> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.vintool.series.list");
        // The int is boxed for the Object-valued map. getVehicleModel calls the same operation but
        // identifies the brand by name instead of this numeric id.
        map.put("brand", Integer.valueOf(brand));
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void getVehicleEngineList(int brand, BaseOkHttpCallback<RspVehicleUnitInfo> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.vintool.engine.list");
        map.put("brand", Integer.valueOf(brand));
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void getVehicleCapacityList(int brand, BaseOkHttpCallback<RspVehicleUnitInfo> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.vintool.capacity.list");
        map.put("series", Integer.valueOf(brand));
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void vinToolDiagnoseUpload(String carInfo, BaseOkHttpCallback<RspDiagnoseUpload> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.vintool.upload");
        map.put("info", carInfo);
        // Sent with post rather than get, as are the other uploads, dsResourceQuery and
        // diagnoseUploadQuery.
        this.mOkHttpRequest.post(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void getVehicleNumber(String modelId, BaseOkHttpCallback<RspGetVehicleNumber> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.vintool.vehicleNumber.get");
        map.put("info", modelId);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void loadAdvertise(BaseOkHttpCallback<RspLoadAdvertise> callback) {
        // This call has no method map: it is a plain GET to a fixed address instead of
        // AppConfig.dsPlatformUrl, but it still passes through the token client's interceptors.
        this.mOkHttpRequest.get("http://ads.example/getUrl", callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    @Deprecated
    public void statUpload(String stat, BaseOkHttpCallback<RspStatUpload> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("method", "ds.stat.upload");
        hashMap.put("stat", stat);
        this.mOkHttpRequest.post(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void payCreate(String reportSn, BaseOkHttpCallback<RspPayCreate> callback) {
        // Same operation as the three-argument payCreate, but with no "channel" entry.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("method", "ds.diagnose.pay.create");
        hashMap.put("reportSn", reportSn);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    /**
     * Changes only the client that download tasks get from getOkHttpClient; the three request
     * wrappers keep the clients they were built with.
     */
    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return this.mOkHttpClient;
    }

    public void setStation(String station) {
        this.mStation = station;
    }

    public String getStation() {
        return this.mStation;
    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void init(Context context) {
        OkHttpClient.Builder cl = new OkHttpClient.Builder();
        SSLContext sslContext = SSLHelper.getSslContext(context.getApplicationContext());
        X509TrustManager trustManager = getDefaultTrustManager();
        // Same rule as the no-token client: custom SSL only when both parts are non-null.
        if (sslContext != null && trustManager != null) {
            cl.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }

        //设置超时时间
        cl.readTimeout(JbtOkHttp.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置读取超时时间
        cl.writeTimeout(JbtOkHttp.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置写的超时时间
        cl.connectTimeout(JbtOkHttp.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);//设置连接超时时间

        //加入用户拦截器
        cl.addInterceptor(new TokenInterceptor());
        // Interceptor order on the main client is token, then AES, then common parameters, so each
        // later interceptor sees the request as the earlier ones left it.
        cl.addInterceptor(new AesInterceptor());
        cl.addInterceptor(new CommonParamInterceptor());
        // Stored in the field before the other two builders run; their locals shadow it, so this
        // remains the client that getOkHttpClient returns.
        mOkHttpClient = cl.build();
        mOkHttpRequest = new OkHttpRequest(mOkHttpClient);
        // The no-token and OBD wrappers are built after the main one, but neither reads the main
        // client or wrapper.
        initNoTokenOkHttpRequest(context);
        initOBDUploadOkHttpRequest();


    }

    @Override // com.jallalor.mds.sdk.vin.network.IVinService
    public void dsMaintainInitialize(String deviceSn, String devicename, String mac, String version, String imei, long timestamp, BaseOkHttpCallback<RspDsMaintainInitialize> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.maintain.initialize");
        map.put("serial", deviceSn);
        map.put("mac", devicename);
        map.put("pushToken", mac);
        map.put("auth", version);
        map.put("ranstr", imei);
        map.put("timestamp", Long.valueOf(timestamp));
        // This is the only call routed through the no-token wrapper, so TokenInterceptor does not
        // run on it.
        this.mNoTokenOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void dsResourceQuery(String uploadDiagnosePathJson, BaseOkHttpCallback<RspDsVinResourceQuery> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.resource.query");
        // TextUtils.isEmpty is true for both null and "", so in either case the key is left out
        // rather than sent empty.
        if (!TextUtils.isEmpty(uploadDiagnosePathJson)) {
            map.put("uploadDiagnosePathJson", uploadDiagnosePathJson);
        }
        this.mOkHttpRequest.post(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void dsResourceConfirm(String type, String target, BaseOkHttpCallback<ResDsResourceConfirm> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.resource.confirm");
        map.put("type", type);
        map.put("target", target);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void dsMaintainHeartbeat(int type, String infoJson, BaseOkHttpCallback<BaseRsp> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.maintain.heartbeat");
        map.put("type", Integer.valueOf(type));
        map.put("info", infoJson);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void dsMaintainConfirm(String pushCheck, BaseOkHttpCallback<BaseRsp> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.maintain.confirm");
        map.put("pushCheck", pushCheck);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void dsResourceDiagnoseQuery() {

    }

    @Override
    public void resourceDiagnoseQuery(String diagnosePath) {

    }

    @Override
    public void dsMaintainApkQuery(String source, BaseOkHttpCallback<RspDsMaintainApkQuery> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.maintain.apk.query");
        map.put("verifyValue", source);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void dsMaintainApkConfirm(String path, BaseOkHttpCallback<BaseRsp> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.maintain.apk.confirm");
        map.put("verifyValue", path);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void getExtendUpdateInfo(String target, BaseOkHttpCallback<RspGetExtendUpdateInfo> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("method", "ds.resource.extend.update");
        hashMap.put("target", target);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    @Override
    public void getVehicleModel(String brandId, BaseOkHttpCallback<RspGetVehicleModel> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Same operation name as getVehicleSeriesList, but keyed by "brandName" instead of the
        // numeric "brand".
        hashMap.put("method", "ds.vintool.series.list");
        hashMap.put("brandName", brandId);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    @Override
    public void updateObdCheckRecords(BaseOkHttpCallback<BaseRsp> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.obd.log.upload");
        // Sends only the operation name and goes through the OBD wrapper, so
        // CommonParamInterceptor does not run on this request.
        this.mOBDUploadOkHttpRequest.post(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void dsResourceVinQuery(BaseOkHttpCallback<RspDsResourceVinQuery> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("method", "ds.resource.vin.query");
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    @Override
    public void dsResourceVinVehicleQuery(long timeStamp, BaseOkHttpCallback<RspDsResourceVinVehicle> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("method", "ds.resource.vin.vehicle");
        hashMap.put("lastUpdate", Long.valueOf(timeStamp));
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, hashMap, callback);
    }

    @Override
    public void diagnoseUpload(String infoJson, BaseOkHttpCallback<RspDiagnoseAsyncUpload> callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The operation name comes from the METHOD_DIAGNOSE_UPLOAD constant rather than a literal;
        // the JSON payload goes under "info" in a post body.
        map.put("method", METHOD_DIAGNOSE_UPLOAD);
        map.put("info", infoJson);
        this.mOkHttpRequest.post(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void diagnoseUploadQuery(String ticket, BaseOkHttpCallback<RspDiagnoseUploadQuery> callback) {
        HashMap<String, Object> map = new HashMap<>();
        // Posted like diagnoseUpload, with the ticket as its only parameter besides the operation
        // name.
        map.put("method", METHOD_DIAGNOSE_UPLOAD_QUERY);
        map.put("ticket", ticket);
        this.mOkHttpRequest.post(AppConfig.dsPlatformUrl, map, callback);
    }

    @Override
    public void checkExtendDbUpdate(long timeStamp, BaseOkHttpCallback<RspExtendUpdateQuery> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", "ds.resource.extend.query");
        // The long is autoboxed to Long here, the same as the explicit Long.valueOf in
        // dsResourceVinVehicleQuery.
        map.put("lastUpdate", timeStamp);
        this.mOkHttpRequest.get(AppConfig.dsPlatformUrl, map, callback);
    }

}
