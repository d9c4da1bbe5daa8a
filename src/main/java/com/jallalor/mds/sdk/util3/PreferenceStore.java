/*
 * Keeps the app's settings and session values as key/value pairs in one SharedPreferences file,
 * reached through a lazily created singleton. getInstance opens the file named by its username
 * argument on the first call only, and keeps that file and one shared Editor in static fields;
 * later calls return the same store whatever name they pass. Public accessors read and write
 * through the private typed helpers or through those two fields directly, and each write commits
 * at once. Some accessors also lock on the class, the same lock getInstance holds while creating
 * the store.
 */
package com.jallalor.mds.sdk.util3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {

    /**
     * volatile so that a thread seeing a non-null instance also sees the sharedPreferences and
     * editor values assigned before it in getInstance.
     */
    private static volatile PreferenceStore instance;
    /**
     * Set once in getInstance and never replaced; every read in this class goes through it.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor shared by every write; each setter commits right after its put, so no change
     * waits for a later call.
     */
    private static SharedPreferences.Editor editor;

    /**
     * context and username are used only while the store is being created, so a later call with
     * another username still gets the file opened first.
     */
    public static  PreferenceStore getInstance(Context context, String username) {

        // The outer check skips the lock once the store exists; the inner check keeps two racing
        // first callers from both opening the file.
        if(instance == null) {
            synchronized (PreferenceStore.class) {
                if(instance == null) {
                    sharedPreferences = context.getSharedPreferences(username , 0);
                    editor = sharedPreferences.edit();
                    // Assigned last, after both static fields, so the volatile write publishes
                    // them together with the store.
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    /**
     * SharedPreferences returns defV only when the key is absent; a key holding an int, long or
     * boolean makes this throw ClassCastException instead.
     */
    private String getString(String key, String defV) {
        return sharedPreferences.getString(key, defV);
    }

    private void putString(String key, String value) {
        // commit writes synchronously, and its success result is dropped.
        editor.putString(key, value).commit();
    }

    private void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    private void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    private void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    private int getInt(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    private long getLong(String key, Long value) {
        // The boxed default is unboxed for SharedPreferences.getLong, so it must be non-null;
        // every caller here passes a zero literal.
        return sharedPreferences.getLong(key, value);
    }

    private boolean getBoolean(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    /**
     * Host (0) or port (1) of the HTTP inspection station that the system property mds.station.http
     * ("host:port") names: the default of the station keys no screen sets.
     */
    private static String station(int part) {
        // For example "h:80" gives "h" and "80", and a value with no ':' gives the whole value as
        // host and "" as port. The default ":" splits to an empty array, because split drops
        // trailing empty strings, so both parts come back "". Parts past the second are ignored.
        String[] station = System.getProperty("mds.station.http", ":").split(":");
        return station.length > part ? station[part] : "";
    }


    public void setUserName(String value) {
        putString("USER_NAME", value);
    }

    public String getUserName() {
        return getString("USER_NAME", "");
    }

    public void setUpdatePathUrl(String value) {
        putString("UPDATE_PATH_URL", value);
    }

    public String getUpdatePathUrl() {
        // Unset reads as "0", not "", so an isEmpty test won't see it as unset; APK_NAME,
        // DOWNLOADED_VERSION, vehicle_data_md5 and scan_device_sn also default to "0".
        return getString("UPDATE_PATH_URL", "0");
    }

    public void setLoginPswState(boolean value) {
        editor.putBoolean("login_psw_state", value);
        editor.commit();
    }

    public boolean isLoginPswState() {
        return getBoolean("login_psw_state", false);
    }

    public void setBluetoothAdr(String value) {
        putString("BluetoothAdr", value);
    }

    public String getBluetoothAdr() {
        return getString("BluetoothAdr", "");
    }

    public void setUserVci(String value) {
        putString("USER_VCI", value);
    }

    public String getUserVci() {
        return getString("USER_VCI", "");
    }

    public void setLoginUser(String value) {
        putString("LOGIN_USER", value);
    }

    public String getLoginUser() {
        return getString("LOGIN_USER", "");
    }

    public void setMdsPath(String value) {
        putString("MDS_PATH", value);
    }

    public String getMdsPath() {
        return getString("MDS_PATH", "");
    }

    public void setGuid(String value) {
        putString("guid", value);
    }

    public String getGuid() {
        return getString("guid", "");
    }

    public String getFtpUser() {
        return getString("FTP_USER", "");
    }

    public void setFtpUser(String value) {
        putString("FTP_USER", value);
    }

    public String getFtpPwd() {
        return getString("FTP_PWD", "");
    }

    public void setFtpPwd(String value) {
        putString("FTP_PWD", value);
    }

    public String getFtpUploadPath() {
        return getString("FTP_UPLOADPATH", "");
    }

    public void setFtpUploadPath(String value) {
        putString("FTP_UPLOADPATH", value);
    }

    public void setFtpRoot(String value) {
        // FTP_ROOT has no typed getter; getValue("FTP_ROOT") reads it back.
        putString("FTP_ROOT", value);
    }

    public void setLoginUserName(String value) {
        putString("LOGIN_USER_NAME", value);
    }

    public String getLoginUserName() {
        return getString("LOGIN_USER_NAME", "");
    }

    public void setLoginPassWord(String value) {
        putString("LOGIN_PASS_WORD", value);
    }

    public String getLoginPassWord() {
        return getString("LOGIN_PASS_WORD", "");
    }

    public void setPasswordStatus(boolean flag) {
        editor.putBoolean("PASSWORD_STATUS", flag).commit();
    }

    public boolean isPasswordStatus() {
        return sharedPreferences.getBoolean("PASSWORD_STATUS", false);
    }

    public void setShowHonorWall(boolean flag) {

        editor.putBoolean("show_honor_wall", flag).commit();
    }

    public boolean isShowHonorWall() {
        // Defaults to true, so the wall counts as shown until false is stored.
        return sharedPreferences.getBoolean("show_honor_wall", true);
    }

    public void setShowHonorWallFlag(boolean flag) {

        editor.putBoolean("show_honor_wall_flag", flag).commit();
    }

    public boolean isShowHonorWallFlag() {
        return sharedPreferences.getBoolean("show_honor_wall_flag", true);
    }

    public String getBusinessInfo() {
        return getString("BUSINESS_INFO", "");
    }

    public void setBusinessInfo(String value) {
        putString("BUSINESS_INFO", value);
    }

    public void setTechInfo(String value) {
        putString("TECH_INFO", value);
    }

    public String getTechInfo() {
        return getString("TECH_INFO", "");
    }

    public void setLastBrEcuPath(String value) {
        putString("LAST_BrECU_PATH", value);
    }

    public String getLastBrEcuPath() {
        return getString("LAST_BrECU_PATH", "");
    }

    public void setLastBrEcuBinPath(String value) {
        putString("LAST_BrECU_BIN_PATH", value);
    }

    public String getLastBrEcuBinPath() {
        return getString("LAST_BrECU_BIN_PATH", "");
    }

    public void setVciCount(int value) {
        putInt("vcicount", value);
    }

    public int getVciCount() {
        // Unlike vci_error_count below, this count is read and written without the class lock.
        return getInt("vcicount", 0);
    }

    public void setVciErrorCount(int value) {
        // Locks on the class, as getInstance's creation block does, so this write is serialized
        // with the other locked accessors; accessors without the lock don't wait for it.
        synchronized (PreferenceStore.class) {
            putInt("vci_error_count", value);
        }
    }

    public int getVciErrorCount() {
        synchronized (PreferenceStore.class) {
            return getInt("vci_error_count", 0);
        }

    }

    public void setHeartBeatDsState(boolean value) {
        synchronized (PreferenceStore.class) {
            putBoolean("heart_beat_ds_state", value);
        }
    }

    public boolean isHeartBeatDsState() {
        synchronized (PreferenceStore.class) {
            return getBoolean("heart_beat_ds_state", false);
        }

    }

    public void setVciStatus(String value) {
        putString("vci_status", value);
    }

    public String getVciStatus() {
        return getString("vci_status", "");
    }

    public String getVciSn() {
        // vcisn has no setter here; setValue("vcisn", ...) is the only shown way to store it.
        return getString("vcisn", "");
    }

    public void setVciFunctionPowers(String value) {
        // Read back only through getValue("vci_function_powers").
        putString("vci_function_powers", value);
    }

    public String getVciImpose() {
        return getString("vci_impose", "");
    }

    public void setVciImpose(String value) {
        putString("vci_impose", value);
    }

    /**
     * Trial uses left: the surplus times of the limited entries (impose type above 0) in the
     * stored restriction list. An empty or unreadable list leaves none.
     */
    public int getTrialCount() {
        int count = 0;
        try {
            JSONArray restricts = new JSONArray(getVciImpose());
            for (int i = 0; i < restricts.length(); i++) {
                // getJSONObject throws for an element that is not an object, and the catch then
                // drops the whole sum, not just that entry.
                JSONObject restrict = restricts.getJSONObject(i);
                // optInt gives 0 for a missing or non-numeric field, so such entries are not
                // counted.
                if (restrict.optInt("imposeType") > 0) {
                    // A negative surplus adds 0. E.g. entries {imposeType 1, surplusTime 3},
                    // {imposeType 0, surplusTime 5} and {imposeType 2, surplusTime -1} give 3 + 0
                    // = 3.
                    count += Math.max(0, restrict.optInt("surplusTime"));
                }
            }
        } catch (JSONException e) {
            return 0;
        }
        return count;
    }

    public int getDsApkVersion() {
        return getInt("ds_apk_version", 0);
    }

    public void setDsApkVersion(int value) {
        putInt("ds_apk_version", value);
    }

    public int getDsCurrentApkVersion() {
        return getInt("ds_current_apk_version", 0);
    }

    public void setDsCurrentApkVersion(int value) {
        putInt("ds_current_apk_version", value);
    }

    public void setApkFileSize(int value) {
        putInt("APK_FILE_SIZE", value);
    }

    public int getApkFileSize() {
        return getInt("APK_FILE_SIZE", 0);
    }

    public void setApkName(String value) {
        putString("APK_NAME", value);
    }

    public String getApkName() {
        return getString("APK_NAME", "0");
    }

    public void setApkVerify(String value) {
        putString("apk_verify", value);
    }

    public String getApkVerify() {
        return getString("apk_verify", "");
    }

    public void setApkCurrentVerify(String value) {
        putString("apk_current_verify", value);
    }

    public String getApkCurrentVerify() {
        return getString("apk_current_verify", "");
    }

    public void setHasApkNewVersion(boolean value) {
        // No typed getter; isKeyEnabled("has_apk_new_version") reads it back, false when unset.
        putBoolean("has_apk_new_version", value);
    }

    public void setDownloadedVersion(String value) {
        putString("DOWNLOADED_VERSION", value);
    }

    public String getDownloadedVersion() {
        return getString("DOWNLOADED_VERSION", "0");
    }

    public void setQrCodeListJson(String value) {
        // Read back only through getValue("qrCodeListJson").
        putString("qrCodeListJson", value);
    }

    public void setNewVersion(String value) {
        putString("NEW_VERSION", value);
    }

    public String getNewVersion() {
        return getString("NEW_VERSION", "");
    }

    public void setFlag(String key, boolean value) {
        // Writes any boolean key into the same file as the named settings, so a key equal to one
        // of theirs, such as "QDTIPS", overwrites that setting.
        putBoolean(key, value);
    }

    public boolean isKeyEnabled(String key)
    {
        // Unset keys read false here, even keys whose named getter defaults to true, such as
        // "VoicePrompts".
        return getBoolean(key, false);
    }

    public void setUnJudgeResult(boolean value) {
        putBoolean("un_judge_result", value);
    }

    public boolean isUnJudgeResult() {
        return getBoolean("un_judge_result", false);
    }

    public boolean isUnJudgeReadyState() {
        // No setter exists for un_judge_ready_state; setFlag with that key is the only shown
        // writer. The same holds for autoUpgrade, InstructionVideoVoice, VoicePrompts, AutoWakeup,
        // alineSystem, readThrough and locakReadThrough.
        return getBoolean("un_judge_ready_state", false);
    }


    public boolean isAutoUpgrade() {
        return getBoolean("autoUpgrade", false);
    }


    public void setLoginFlag(boolean value) {
        // No typed getter; isKeyEnabled("login_flag") reads it.
        putBoolean("login_flag", value);
    }


    public void setSunReport(String date, boolean value) {
        // The key is "sun_report_" plus the argument, e.g. "A1" gives "sun_report_A1". Each
        // distinct argument adds its own entry, and only clearAll removes them.
        putBoolean("sun_report_" + date, value);
    }


    public boolean isSunReported(String date) {
        return getBoolean("sun_report_" + date, false);
    }

    public void setCiphercode(String value) {

        // Read back only through getValue("ciphercode").
        putString("ciphercode", value);
    }

    public void setUpdateDetail(String value) {

        putString("UPDATE_DETAIL", value);
    }

    public String getUpdateDetail() {
        return getString("UPDATE_DETAIL", "");
    }

    public void setChiDaLoginFlag(boolean value) {
        // Read back through isKeyEnabled("chi_da_login_flag").
        putBoolean("chi_da_login_flag", value);
    }

    public boolean isInstructionVideoVoice() {

        return getBoolean("InstructionVideoVoice", false);
    }

    /**
     * 实时语音播报（默认：播报）
     */
    public boolean isVoicePrompts() {
        return getBoolean("VoicePrompts", true);
    }

    public boolean isAutoWakeup() {
        return getBoolean("AutoWakeup", true);
    }

    public boolean isAlineSystem() {
        // Defaults to true, like AutoWakeup above; readThrough and locakReadThrough below default
        // to false.
        return getBoolean("alineSystem", true);
    }

    public boolean isReadThrough() {
        return getBoolean("readThrough", false);
    }

    public boolean isLocakReadThrough() {
        return getBoolean("locakReadThrough", false);
    }

    public void setJumpTestInfo(boolean value) {
        putBoolean("jump_test_info", value);
    }

    public boolean isJumpTestInfo() {
        return getBoolean("jump_test_info", false);
    }

    public String getChiDaAddr() {
        // Unset falls back to the host part of mds.station.http; getAncheWaitCheckAddr shares that
        // same default until either key is written.
        return getString("chi_da_addr", station(0));
    }

    public String getChiDaPort() {
        // Unset falls back to the port part, "" when the property names none.
        return getString("chi_da_port", station(1));
    }

    public String getChiDaPageSize() {
        // Kept as a string, "50" when unset.
        return getString("chi_da_page_size", "50");
    }

    public void setDiagnosisWifiAutoUpdate(boolean value) {
        putBoolean("diagnosis_wifi_auto_update", value);
    }

    public boolean isDiagnosisWifiAutoUpdate() {
        return getBoolean("diagnosis_wifi_auto_update", false);
    }

    public void setDiagnosisUpdatePeriod(int value) {
        putInt("diagnosis_update_period", value);
    }

    public int getDiagnosisUpdatePeriod() {
        return getInt("diagnosis_update_period", 0);
    }

    public void setVehicleDataMd5(String value) {
        putString("vehicle_data_md5", value);
    }

    public String getVehicleDataMd5() {
        return getString("vehicle_data_md5", "0");
    }

    public void setMenuSecondVersion(int value) {
        putInt("menu_second_version", value);
    }

    public int getMenuSecondVersion() {
        return getInt("menu_second_version", 0);
    }

    public void setMenuMasterVersion(int value) {
        putInt("menu_master_version", value);
    }

    public int getMenuMasterVersion() {
        return getInt("menu_master_version", 0);
    }

    public void setMenuUpdatePeriod(int value) {
        putInt("menu_update_period", value);
    }

    public int getMenuUpdatePeriod() {
        return getInt("menu_update_period", 0);
    }

    public void setMenuWifiAutoUpdate(boolean value) {
        putBoolean("menu_wifi_auto_update", value);
    }

    public boolean isMenuWifiAutoUpdate() {
        return getBoolean("menu_wifi_auto_update", false);
    }

    public void setQdAppVersion(String value) {
        putString("qd_app_version", value);
    }

    public String getQdAppVersion() {
        return getString("qd_app_version", "");
    }

    public void setQdAppNewsList(String value) {
        // Read back only through getValue("qd_app_news_list").
        putString("qd_app_news_list", value);
    }

    public void setQdTips(boolean value) {
        putBoolean("QDTIPS", value);
    }

    public boolean isQdTipsEnabled() {
        // Defaults to true, so tips stay enabled until false is stored.
        return getBoolean("QDTIPS", true);
    }

    public void setHomeAdvertise(String value) {
        putString("homeAdvertise", value);
    }

    public String getHomeAdvertise() {
        return getString("homeAdvertise", "");
    }

    public void setQdCityList(String value) {
        putString("qdCityList", value);
    }

    public String getQdCityList() {
        return getString("qdCityList", "");
    }

    public String getAddress() {
        return getString("address", "");
    }

    public void setAddress(String value) {
        putString("address", value);
    }


    public void setIsuzuJ3Vci(String value) {
        putString("isuzuJ3Vci", value);
    }

    public String getIsuzuJ3Vci() {
        return getString("isuzuJ3Vci", "");
    }

    public void setIsuzuJ3PlateFirstName(String value) {
        putString("IsuzuJ3PlateFirstName", value);
    }

    public String getIsuzuJ3PlateFirstName() {
        return getString("IsuzuJ3PlateFirstName", "");
    }

    public void setIsuzuJ3PlateSecondName(String value) {
        putString("IsuzuJ3PlateSecondName", value);
    }

    public String getIsuzuJ3PlateSecondName() {
        return getString("IsuzuJ3PlateSecondName", "");
    }


    public void setJbtObdLoginName(String name) {
        putString("jbt_obd_login_name", name);
    }

    public void setJbtObdLoginPassword(String pwd) {
        // Like the login name above, this has no typed getter; getValue reads it.
        putString("jbt_obd_login_password", pwd);
    }


    public void setTestPerson(String value) {

        putString("test_person", value);
    }

    public String getTestPerson() {
        return getString("test_person", "");
    }

    public void setTestInstitution(String value) {
        // The key begins with a capital T, so getValue needs "Test_Institution" exactly.
        putString("Test_Institution", value);
    }

    public String getHuaYanServerAddress() {
        // Unset falls back to the mds.station.soap system property, then to "" when that property
        // is absent too.
        return getString("hua_yan_server_address", System.getProperty("mds.station.soap", ""));
    }

    public String getServerAddress() {
        // Same value as getHuaYanServerAddress, default included.
        return getHuaYanServerAddress();
    }

    public void setRegularReport(int value) {
        synchronized (PreferenceStore.class) {
            putInt("RegularReport", value);
        }
    }

    public int getRegularReport() {
        synchronized (PreferenceStore.class) {
            return getInt("RegularReport", 180000);
        }
    }


    public void setDsGpsCheckDuring(int value) {
        synchronized (PreferenceStore.class) {
            putInt("ds_gps_check_during", value);
        }
    }

    public int getDsGpsCheckDuring() {
        synchronized (PreferenceStore.class) {
            // -1 when unset, which keeps "never stored" apart from a stored 0;
            // running_time_check_during, detection_state_check_during and heartbeat_ds_app_during
            // use -1 the same way.
            return getInt("ds_gps_check_during", -1);
        }
    }


    public void setDsGpsInfo(String value) {
        synchronized (PreferenceStore.class) {
            putString("ds_gps_info", value);
        }
    }

    public String getDsGpsInfo() {
        synchronized (PreferenceStore.class) {
            return getString("ds_gps_info", "");
        }
    }

    public String getValue(String key) {
        // Reads any key as a string, so getValue("vcicount") after setVciCount throws
        // ClassCastException from the underlying getString.
        return getString(key, "");
    }

    public void setValue(String key, String value) {
        // Can also give a typed key a string value, after which that key's int, long or boolean
        // getter throws.
        putString(key, value);
    }



    public void setRunningTimeCheckDuring(int value) {
        synchronized (PreferenceStore.class) {
            putInt("running_time_check_during", value);
        }
    }

    public int getRunningTimeCheckDuring() {
        synchronized (PreferenceStore.class) {
            return getInt("running_time_check_during", -1);
        }
    }

    public void setDetectionStateCheckDuring(int value) {
        synchronized (PreferenceStore.class) {
            putInt("detection_state_check_during", value);
        }
    }

    public int getDetectionStateCheckDuring() {
        synchronized (PreferenceStore.class) {
            return getInt("detection_state_check_during", -1);
        }
    }

    public void setScanCountFirstTime(long value) {
        synchronized (PreferenceStore.class) {
            putLong("scan_count_first_time", value);
        }
    }

    public long getScanCountFirstTime() {
        synchronized (PreferenceStore.class) {
            // 0 when unset.
            return getLong("scan_count_first_time", 0l);
        }
    }

    public void setScanningWaitInfo(String value){
        synchronized (PreferenceStore.class) {
            // Only the write takes the lock; no getter exists, and getValue("scanning_wait_info")
            // reads it without the lock.
            putString("scanning_wait_info", value);
        }
    }



    public void setAncheBasediagnosisPath(String path){
        putString("anche_basediagnosis_path",path);
    }

    public String getAncheBasediagnosisPath(){
        return getString("anche_basediagnosis_path","");
    }

    public void setAnCheLicensePlate(String value){
        putString("an_che_license_plate",value);
    }

    public String getAnCheLicensePlate(){
        return getString("an_che_license_plate","");
    }

    public void setAnCheLicensePlateLetters(String value){
        putString("an_che_license_plate_letters",value);
    }

    public String getAnCheLicensePlateLetters(){
        return getString("an_che_license_plate_letters","");
    }

    public void setAnCheContact(String value){
        putString("an_che_contact",value);
    }

    public void setAnCheContactPhone(String value){
        // Neither contact key has a typed getter; getValue reads them.
        putString("an_che_contact_phone",value);
    }

    public void setAncheDiagnosisPath(String value) {
        putString("anche_diagnosis_path", value);
    }

    public String getAncheDiagnosisPath(){
        return getString("anche_diagnosis_path","");
    }

    public void setAncheRouteMenu(String value){
        putString("anche_route_menu",value);
    }

    public String getAncheRouteMenu(){
        return getString("anche_route_menu","");
    }

    public void setAncheSelectItem(int value){
        putInt("anche_select_item",value);
    }

    public int getAncheSelectItem(){
        return getInt("anche_select_item",0);
    }

    public void setAncheCaption(String value){
        putString("anche_caption",value);
    }

    public String getAncheCaption(){
        return getString("anche_caption","");
    }

    public void setAncheSocketAddr(String value){
        putString("anche_socket_addr",value);
    }

    public String getAncheSocketAddr(){
        return getString("anche_socket_addr","");
    }

    public void setAncheSocketPort(int value){
        putInt("anche_socket_port",value);
    }

    public int getAncheSocketPort(){
        // Stored as an int, while the wait-check port below is read as a string.
        return getInt("anche_socket_port",0);
    }

    public String getAncheWaitCheckAddr(){
        return getString("anche_wait_check_addr", station(0));
    }

    public String getAncheWaitCheckPort(){
        // Shares the station(1) default with getChiDaPort.
        return getString("anche_wait_check_port", station(1));
    }

    public void setAlarmTime(long value){
        putLong("alarm_time",value);
    }

    public long getAlarmTime(){
        return getLong("alarm_time",0L);
    }

    public void setAppVersionCode(int value){
        putInt("app_version_code",value);
    }

    public int getAppVersionCode(){
        return getInt("app_version_code",0);
    }

    public void setAppLanguage(int value){
        putInt("app_language",value);
    }

    public int getAppLanguage(){
        return getInt("app_language",0);
    }

    public void setCurrentTime(long value){
        putLong("currentTime",value);
    }

    public long getCurrentTime(){
        return getLong("currentTime",0L);
    }

    public void setGetInformation(boolean value){
        putBoolean("get_information",value);
    }

    public boolean isGetInformation(){
        return getBoolean("get_information",false);
    }

    public void setHeartbeatDsAppDuring(int value){
        synchronized (PreferenceStore.class) {
            putInt("heartbeat_ds_app_during",value);
        }
    }

    public int getHeartbeatDsAppDuring(){
        synchronized (PreferenceStore.class) {
            return getInt("heartbeat_ds_app_during",-1);
        }
    }

    public void setScanInitConfirm(){
        synchronized (PreferenceStore.class) {
            // Only ever stores true; it goes back to false only through setFlag with this key or
            // through clearAll.
            putBoolean("scan_init_confirm",true);
        }
    }

    public boolean isScanInitConfirm(){
        synchronized (PreferenceStore.class) {
            return getBoolean("scan_init_confirm",false);
        }
    }

    public void setScanDeviceSn(String scanSn) {
        synchronized (PreferenceStore.class) {
            putString("scan_device_sn",scanSn);
        }
    }

    public String getScanDeviceSn() {
        synchronized (PreferenceStore.class) {
            // Reads under the same lock as setScanDeviceSn and setDefaultVcisn.
            return getString("scan_device_sn","0");
        }
    }

    public void clearDsStateMask() {
        // Stores "" rather than removing the key; getDsStateMask reads "" either way.
        putString("DsStateMask","");
    }

    public void setHjgShowScanResult(String v) {
        putString("HJG_SHOW_SCANRESULT", v);
    }

    public String getHjgShowScanResult() {
        return getString("HJG_SHOW_SCANRESULT", "");
    }

    public String getDsStateMask() {
        return getString("DsStateMask", "");
    }

    public void clearAll() {
        // Clears every key in the file, so afterwards each getter returns its default, e.g.
        // isVoicePrompts true, getDsGpsCheckDuring -1 and getScanDeviceSn "0".
        if (null != editor) {
            editor.clear().commit();
        }
    }

    // Names the callers use for the values above.
    public String getLoginInfo() { return getLoginUser(); }
    /**
     * Writes LOGIN_USER, the same entry that getLoginInfo and getLoginUser read.
     */
    public void saveLoginInfo(String value) { setLoginUser(value); }
    /**
     * This and the next four getters all read the one "guid" entry, so setGuid changes every one
     * of them.
     */
    public String getUserId() { return getGuid(); }
    public String getUserCode() { return getGuid(); }
    public String getPhoneNumber() { return getGuid(); }
    public String getUserToken() { return getGuid(); }
    public String getToken() { return getGuid(); }
    /**
     * The same stored int as getAppLanguage, 0 when unset.
     */
    public int getLanguageId() { return getAppLanguage(); }

    public void setDefaultVcisn(String value) {
        // Goes through setScanDeviceSn, so it takes the class lock and writes the scan_device_sn
        // entry that getScanDeviceSn reads.
        setScanDeviceSn(value);
    }

    // JSON array of the account names entered at login.
    public void saveAccountList(String value) {
        // Stored as given; nothing here parses or checks the JSON.
        putString("account_list", value);
    }

    public String getAccountList() {
        return getString("account_list", "");
    }

    // The scan result (sunshine report) shows only for a VCI serial the server marked for it,
    // as VciBandStateChecker stores.
    public boolean isScanResultDialogHidden(String sn) {
        // True unless setSunReport stored true for this serial, so an unknown serial hides the
        // dialog. E.g. "A1" is shown only after setSunReport("A1", true).
        return !isSunReported(sn);
    }

    // OBD settings: whether the test information is entered before a check.
    public void setTestInfoInputEnabled(boolean value) { putBoolean("test_info_input", value); }
    public boolean isTestInfoInputEnabled() { return getBoolean("test_info_input", false); }

    // Values the OBD settings screen blanks at logout.
    public void setVciFirmwareVersion(String value) { putString("vci_firmware_version", value); }
    /**
     * These keys have no typed getters; getValue reads each of them back.
     */
    public void setCarBrandBcode(String value) { putString("car_brand_bcode", value); }
    public void setSavedVehicleInfo(String value) { putString("saved_vehicle_info", value); }
    public void setCarBrandName(String value) { putString("car_brand_name", value); }
    public void setCarBrandCode(String value) { putString("car_brand_code", value); }
}
