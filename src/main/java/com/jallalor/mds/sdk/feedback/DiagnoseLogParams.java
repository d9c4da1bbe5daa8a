/*
 * Builds the request map for the two reports sent after files reach the FTP server: one for an
 * uploaded log and one for a problem feedback. Both start with putCommon, which empties the map
 * and adds the service number, customer number, stored login and the presenter's remote path.
 * putVehicle then adds the session fields. The remote path is read from DiagnoseLogUpPresenter, so
 * the matching upLoadByAuto or upLoadByManual call must run first; otherwise filepath carries the
 * previous path, or null before any upload.
 */
package com.jallalor.mds.sdk.feedback;

import android.text.TextUtils;

import com.jallalor.mds.sdk.feedback.model.DiagCommuniteInfo;
import com.jallalor.mds.sdk.feedback.model.DiagLogProblemInfo;
import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import java.util.HashMap;

/**
 * Fills the parameters of the report that follows an upload to the FTP server.
 */
public class DiagnoseLogParams {
    /**
     * Sent as customerno in every report.
     */
    private String appClientId;
    private PreferenceStore mSharedFileUtils;
    private DiagnoseLogUpPresenter mPresenter;

    public DiagnoseLogParams(String appClientId, PreferenceStore sharedFileUtils, DiagnoseLogUpPresenter presenter) {
        this.appClientId = appClientId;
        this.mSharedFileUtils = sharedFileUtils;
        this.mPresenter = presenter;
    }

    // the report of an uploaded log: its record and where the file went
    public void paramProblemLogToServer(HashMap<String, Object> param) {
        putCommon(param, ConfigProblemFeedback.SERVICENO_LOG_UPLOAD);
        // This is the presenter's current record, so it must be read before delFile clears it. If
        // no record is current, putVehicle adds nothing and the report holds only the common
        // fields.
        putVehicle(param, mPresenter.getCurrentInfo());
    }

    // the report of a problem feedback: the problem, the contact and the vehicle of the session
    public void paramProblemFeedbackToServer(HashMap<String, Object> param, DiagLogProblemInfo problemInfo,
                                             DiagCommuniteInfo communiteInfo, DiagnoseLogVehicleInfo vehicleInfo) {
        putCommon(param, ConfigProblemFeedback.SERVICENO_PROBLEM_UPLOAD);
        // vehicleInfo may be null, which leaves out the vehicle fields. problemInfo and
        // communiteInfo must not be null, because their getters are called directly.
        putVehicle(param, vehicleInfo);
        param.put("problemtype", problemInfo.getProblemType());
        param.put("problemdescribe", problemInfo.getProblemDescribe());
        param.put("problemvehicle", problemInfo.getProblemVehilce());
        param.put("problemvin", problemInfo.getProblemVin());
        param.put("province", communiteInfo.getProvince());
        param.put("city", communiteInfo.getCity());
        param.put("district", communiteInfo.getDistrict());
        param.put("street", communiteInfo.getStreet());
        param.put("detailaddr", communiteInfo.getDetailAddr());
        param.put("tel", communiteInfo.getTel());
        param.put("isgohome", communiteInfo.getIsGoHome());
    }

    /**
     * Clearing first lets one map be reused for several reports without keys from the earlier one.
     * When no login is stored, username and password are left out of the map rather than set to
     * empty.
     */
    private void putCommon(HashMap<String, Object> param, String serviceNo) {
        param.clear();
        param.put("serviceno", serviceNo);
        param.put("customerno", appClientId);
        String loginUser = mSharedFileUtils.getLoginUser();
        if (!TextUtils.isEmpty(loginUser)) {
            LoginUser user = GsonUtils.fromJson(loginUser, LoginUser.class);
            param.put("username", user.getUsername());
            param.put("password", user.getPassword());
        }
        param.put("filepath", mPresenter.getRemotePath());
    }

    /**
     * A null record leaves the map as it is, so a report without a current session still goes out
     * with its common fields.
     */
    private void putVehicle(HashMap<String, Object> param, DiagnoseLogVehicleInfo info) {
        if (info == null) {
            return;
        }
        param.put("vcisn", info.getVciSn());
        param.put("vehicleid", info.getVehicleId());
        param.put("country", info.getCountry());
        param.put("brand", info.getBrand());
        param.put("vehicle", info.getVehicle());
        param.put("activepath", info.getActivePath());
        param.put("recordtime", info.getRecordTime());
        param.put("logname", info.getNameLog());
    }
}
