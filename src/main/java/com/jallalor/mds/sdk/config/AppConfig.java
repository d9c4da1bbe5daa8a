/*
 * Holds process-wide settings as public static fields: feature switches, session values such as
 * the user token and device identity, server base URLs with the endpoint URLs built from them, and
 * integer service numbers. Derived URLs and service numbers are computed once, in declaration
 * order, when the class loads. A later write to a base field alone therefore leaves them
 * unchanged. useBackend rewrites the whole URL set together and also copies the new values into
 * BaseUrl and ConfigProblemFeedback. No field is volatile or synchronized, so visibility across
 * threads depends on the callers.
 */
package com.jallalor.mds.sdk.config;

import com.jallalor.mds.sdk.feedback.ConfigProblemFeedback;
import com.jallalor.mds.sdk.vin.http.BaseUrl;

/**
 * 全局静态配置：服务器地址、常量与运行时状态。
 */
public class AppConfig {
    /**
     * 是否离线模式。
     */
    public static boolean isOfflineMode = false;
    /**
     * 演示模式开关。
     */
    public static boolean isDemoMode = false;
    /**
     * 是否自动更新App。
     */
    public static boolean isAutoUpdateEnabled = true;
    /**
     * 是否开启提示音。
     */
    public static boolean isSoundEnabled = false;
    /**
     * 是否开启日志记录。
     */
    public static boolean isLogEnabled = false;

    /**
     * 是否为调试模式。
     */
    public static boolean isDebugging = false;
    public static boolean isTestBuild = false;
    /**
     * 多字节读取后是否清空接收缓冲区。
     */
    public static boolean clearBufferAfterRecv = false;
    /**
     * 当前登录用户的访问令牌（Token）。
     */
    public static String userToken = "";
    /**
     * 当前用户编码。
     */
    public static String userCode = "";
    /**
     * 默认显示标题。
     */
    public static String defaultTitle = "\u8bca\u65ad";
    /**
     * AES密钥（16字节）。
     */
    public static String aesKey = "1234567890123456";
    /**
     * AES向量（16字节）。
     */
    public static String aesIv = "1234567890123456";
    /**
     * 界面语言模式，auto 表示跟随系统语言。
     */
    public static String languageMode = "auto";
    /**
     * Vci序列号。
     */
    public static String vciSerial = "";
    /**
     * 车辆型号名称。
     */
    public static String vehicleModel = "";
    /**
     * 车辆VIN码。
     */
    public static String vinCode = "";
    /**
     * 登录状态标识。
     */
    public static String loginState = "0";
    /**
     * 是否已经登录。
     */
    public static boolean isLoggedIn;
    /**
     * IMS平台基础地址，用于拼装各类接口URL。
     */
    public static String imsBaseUrl = "http://ims.vendor.example";
    /**
     * V1版本平台基础地址。
     */
    public static String apiBaseUrl = "http://api.vendor.example/v1";
    /**
     * V1版本平台服务地址。
     */
    public static String kingboxBaseUrl = "http://platform.vendor.example/v1";
    /**
     * V2版本平台基础地址。
     */
    public static String apiV2BaseUrl = "http://api.vendor.example/v2";
    /**
     * Mall商城地址。
     */
    public static String mallUrl = "http://mall.vendor.example/emall-portal/index.html";
    /**
     * These three start as null, unlike the other URL fields, and useBackend never assigns them,
     * so readers must handle null until something else sets them.
     */
    public static String storeUrl;
    public static String paymentUrl;
    public static String upgradeUrl;
    /**
     * 是否使用局域网服务地址。
     */
    public static boolean isLocalServer = false;
    /**
     * IMS客户端接口地址（拼接IMS基础地址 + 固定路径）。
     */
    public static String imsClientUrl = imsBaseUrl + "/ims_new/ClientServlet";
    /**
     * IMS客户端新接口地址（拼接IMS基础地址 + 固定路径）。
     */
    public static String imsClientNewUrl = imsBaseUrl + "/ims_new/ClientServletNew";
    /**
     * 功能图片资源根路径（拼接IMS基础地址 + 固定路径）。
     */
    public static String functionImageUrl = imsBaseUrl + "/download/functionImg/";
    /**
     * Mall客户URL前缀（在客户号后补充参数形成完整入口）。
     */
    public static String mallCustomerUrl = mallUrl + "?customerno=";
    /**
     * 订单列表入口URL（客户号URL前缀）。
     */
    public static String orderListUrl = imsBaseUrl + "/ims_new/buyaction!orderList?customerno=";
    /**
     * 商品详情入口URL（客户号URL前缀）。
     */
    public static String productViewUrl = imsBaseUrl + "/ims_new/buyaction!productView?customerno=";
    /**
     * 抢修相关接口地址。
     */
    public static String grabApiUrl = "http://grab.vendor.example/v1";
    /**
     * 9001端口接口地址。
     */
    public static String portApiUrl = imsBaseUrl + ":9001/v1";
    /**
     * WebService命名空间。
     */
    public static String webServiceNamespace = "http://tempuri.org/";
    /**
     * The service numbers below are offsets from baseServiceNo and are fixed at class load. For
     * example, sendCodeToUserServiceNo is 0 + 2 = 2 and firmwareUpdateServiceNo is 0 + 105 = 105.
     * Changing baseServiceNo later does not shift them.
     */
    public static int baseServiceNo = 0;
    public static int sendCodeToPhoneServiceNo = baseServiceNo + 1;
    public static int sendCodeToUserServiceNo = baseServiceNo + 2;
    public static int registerServiceNo = baseServiceNo + 3;
    /**
     * These evaluate to 6, 37, 17 and 19.
     */
    public static int changePersonalInfoServiceNo = baseServiceNo + 6;
    public static int apkUpdateServiceNo = baseServiceNo + 37;
    public static int changePasswordServiceNo = baseServiceNo + 17;
    public static int resetPasswordServiceNo = baseServiceNo + 19;
    /**
     * Copied from apiBaseUrl at class load, and DEFAULT_API_URL is copied from this in turn; after
     * that they are independent references, and only useBackend's chained assignment makes all
     * three equal again.
     */
    public static String defaultApiUrl = apiBaseUrl;//默认接口
    public static String DEFAULT_API_URL = defaultApiUrl;
    /**
     * These are 101, 104, 105, 109, 110, 111, 113, 114, 124, 119, 126, 127 and 128, in that
     * order. They are not contiguous and not sorted.
     */
    public static int passwordLoginServiceNo = baseServiceNo + 101;
    public static int menuUpdateServiceNo = baseServiceNo + 104;
    public static int firmwareUpdateServiceNo = baseServiceNo + 105;
    public static int removeDeviceServiceNo = baseServiceNo + 109;
    public static int vehicleListServiceNo = baseServiceNo + 110;
    public static int vehicleProgramVersionServiceNo = baseServiceNo + 111;
    public static int vehicleAuthServiceNo = baseServiceNo + 113;
    public static int setDefaultDeviceServiceNo = baseServiceNo + 114;
    public static int vehicleProgramServiceNo = baseServiceNo + 124;
    public static int honorWallServiceNo = baseServiceNo + 119;
    public static int phoneLoginServiceNo = baseServiceNo + 126;
    public static int opcodeFreeze = baseServiceNo + 127;
    public static int changeUserNameServiceNo = baseServiceNo + 128;

    /**
     * 缓存失效时间（毫秒），一天。
     */
    public static long cacheExpiryMillis = 24L * 3600L * 1000L;

    /**
     * Derived from imsBaseUrl at class load; useBackend rebuilds it with the same path.
     */
    public static String bidServiceUrl = imsBaseUrl + "/bid/Service";

    /**
     * These evaluate to 12, 13, 14, 15, 17, 16 and 20 in order: the service numbers of
     * TechnicanInfoPresenter's bid/Service calls, and maxRetries, which nothing reads, is 17, the
     * same value as changePasswordServiceNo.
     */
    public static int techDataGetServiceNo = baseServiceNo + 12;
    public static int techerInfoServiceNo = baseServiceNo + 13;
    public static int storeDataGetServiceNo = baseServiceNo + 14;
    public static int storeInfoPutServiceNo = baseServiceNo + 15;
    public static int maxRetries = baseServiceNo + 17;//最大重试次数
    public static int uploadAvatarServiceNo = baseServiceNo + 16;
    public static int brandListGetServiceNo = baseServiceNo + 20;

    public static boolean isSimulated = false;

    public static String cookieValue = "";

    public static String sessionId = "";

    public static String deviceId = "";

    public static String deviceName = "";

    public static String diagnoseUploadMethod = "";

    public static String diagnoseUploadQueryMethod = "";
    /**
     * Both start empty and, in the code shown, get values only from useBackend; dsPlatformUrl
     * holds the v2 base that is also copied into BaseUrl.PLATFORM_URL.
     */
    public static String dsPlatformUrl = "";
    public static String tokenGatewayUrl = "";
    public static String currentVciSn = "";
    public static String carYear = "";
    /**
     * 诊断程序读出的bin文件路径，另存时从这里复制。
     */
    public static String binFilePath = "";

    public static String grabStyleKey = "GRAB_STYLE";
    public static String grabHeadKey = "GRAB_HEAD";

    public static String pendingTag = "";

    /**
     * Points every host at one backend (the system property mds.backend, read in
     * C90Application.initApiConstants), keeping each host's paths; the ports 9001 and 1337 become paths.
     */
    public static void useBackend(String base) {
        // The derived fields were concatenated at class load, so assigning imsBaseUrl alone would
        // leave them on the old host; each is rebuilt here from base. base is used verbatim, so a
        // base ending in a slash gives a double slash before every appended path.
        imsBaseUrl = base;
        imsClientUrl = base + "/ims_new/ClientServlet";
        imsClientNewUrl = base + "/ims_new/ClientServletNew";
        bidServiceUrl = base + "/bid/Service";
        functionImageUrl = base + "/download/functionImg/";
        orderListUrl = base + "/ims_new/buyaction!orderList?customerno=";
        productViewUrl = base + "/ims_new/buyaction!productView?customerno=";
        // Chained assignment evaluates right to left and stores one string, base plus /v1, in all
        // six fields, so they stay equal until one is reassigned on its own.
        apiBaseUrl = defaultApiUrl = DEFAULT_API_URL = kingboxBaseUrl = grabApiUrl = portApiUrl = base + "/v1";
        // dsPlatformUrl has to be set here, before the line below copies it into
        // BaseUrl.PLATFORM_URL.
        apiV2BaseUrl = dsPlatformUrl = base + "/v2";
        tokenGatewayUrl = base + "/api/v1/service";
        mallUrl = base + "/emall-portal/index.html";
        // Must follow the mallUrl assignment because it appends the customer-number query to the
        // new value, while the other customer-number prefixes are built straight from base.
        mallCustomerUrl = mallUrl + "?customerno=";
        // BaseUrl and ConfigProblemFeedback keep their own copies, which the field rewrites above
        // do not reach.
        BaseUrl.PLATFORM_URL = dsPlatformUrl;
        BaseUrl.advertiseUpdateUrl = base;
        ConfigProblemFeedback.url_problem = base + "/index.html";
    }

}
