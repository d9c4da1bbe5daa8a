/*
 * Builds one diagnosis upload request from a list of speed-state entries, adds the device
 * position, and sends it as JSON. The public uploadReport(Context, list) rejects a null or empty
 * list with an error message; otherwise formatUploadData runs on the inherited mThreadPool and
 * folds the entries into a single UploadDiagnoseRequest. addLocationToResult then asks
 * LocationHelper for a fix, and only when that callback fires does uploadData queue a second pool
 * task that serialises the request with GsonUtils and passes it to the inherited
 * uploadReport(String). A successful upload reaches handleUpdateReady, which forwards the server
 * reply through sendUploadFinish.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.location.CoordinateUtils;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.DiagnoseData;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.bean.ShowSpeedStateInfo;
import com.jallalor.mds.sdk.scan.bean.UploadDiagnoseRequest;
import com.jallalor.mds.sdk.scan.bean.VehicleInfoItem;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUploadQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 上传诊断报告
 */
public class UploadSecureReportPresenter extends UploadReportPresenter {
    private IUploadReportCallback mCallback;

    public UploadSecureReportPresenter(IUploadReportCallback callback) {
        super(callback);
    }

    private void addLocationToResult(final Context context,
                                     final UploadDiagnoseRequest scanResult) {
        // The upload is chained inside the listener, so nothing is sent until a location arrives;
        // stopLocation runs after the upload task is queued, ending further updates from the
        // helper.
        LocationHelper.getInstance(context).requestLocation(new BDLocationListener(){

            @Override
            public void onReceiveLocation(BDLocation location) {
                double lat = location.getLatitude();
                // convert receives longitude first, then latitude; the gps string is written as
                // element 1, a comma, then element 0, so a result {a, b} becomes "b,a".
                double[] coordinates = CoordinateUtils.convert(location.getLongitude(),lat);
                String gps =  coordinates[1]  + "," + coordinates[0];
                scanResult.setGps(gps);
                uploadData(scanResult);
                LocationHelper.getInstance(context).stopLocation();
            }
        });
    }

    private void formatUploadData(final Context context,
                                  ArrayList<ShowSpeedStateInfo> showSpeedStateInfoList) {
        // All folding work runs off the caller's thread; sendStartUploadMsg goes out first, so the
        // start notice precedes the wait for a location fix.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendStartUploadMsg();
                UploadDiagnoseRequest scanResult = new UploadDiagnoseRequest();
                ArrayList<DiagnoseData> diagnoseDatas = new ArrayList<>();
                // "0" is sent when no entry carries a non-empty VIN or vehicle number; later
                // non-empty values overwrite earlier ones, so the last entry that has one wins.
                String vinCode = "0";
                String vehicleNum = "0";
                long startTime = 0;
                // Taken from the first entry with a ScanResult only, and still null at the end if
                // no entry has one.
                List<VehicleInfoItem> vehicleInfoItemList = null;
                for (ShowSpeedStateInfo showSpeedStateInfo : showSpeedStateInfoList) {
                    // Null entries are skipped, but an entry with no ScanResult still adds a
                    // DiagnoseData that carries only its speed status.
                    if (showSpeedStateInfo != null) {
                        DiagnoseData diagnoseData = new DiagnoseData();
                        diagnoseData.setStatus(showSpeedStateInfo.getSpeedConditionAverage());
                        ScanResult result = showSpeedStateInfo.getScanResult();
                        if (result != null){
                            if (vehicleInfoItemList == null){
                                vehicleInfoItemList = result.getVehicleInfoItemList();
                            }
                            // The first non-zero start time is kept; a later result with exactly
                            // the same start time replaces it with the current clock. Start times
                            // 500 then 500 give now, while 500 then 600 keep 500.
                            if(startTime == 0){
                                startTime = result.getStartTime();
                            }else if(startTime == result.getStartTime()){
                                startTime = System.currentTimeMillis();
                            }
                            if (!TextUtils.isEmpty(result.getVinCode())){
                                vinCode = result.getVinCode();
                            }
                            if (!TextUtils.isEmpty(result.getVehicleNum())){
                                vehicleNum = result.getVehicleNum();
                            }
                            diagnoseData.setDuration(result.getDuration());
                            diagnoseData.setActivateInfoList(result.getActivateInfoList());
                        }
                        diagnoseDatas.add(diagnoseData);
                    }
                }
                scanResult.setStartTime(startTime);
                scanResult.setVinCode(vinCode);
                scanResult.setVehicleNum(vehicleNum);
                scanResult.setDiagnoseDatas(diagnoseDatas);
                scanResult.addAllVehicleInfoItemInfo(vehicleInfoItemList);
                addLocationToResult(context,scanResult);
            }
        });
    }


    private void uploadData(final UploadDiagnoseRequest scanResult) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr = GsonUtils.toJsonStr(scanResult);
                uploadReport(jsonStr);
            }
        });

    }


    @Override
    protected void handleUpdateReady(RspDiagnoseUploadQuery info) {
        Logger.d("TAG", "上传诊断报告成功");
        sendUploadFinish(info);
    }

    /**
     * Entry point; the caller's list is read later on a pool thread, so it should not be changed
     * while the upload is being built.
     */
    public void uploadReport(Context context, ArrayList<ShowSpeedStateInfo> showSpeedStateInfoList) {
        if (showSpeedStateInfoList != null
                && showSpeedStateInfoList.size() > 0) {
            formatUploadData(context, showSpeedStateInfoList);
        } else {
            sendUploadErrorMsg("上传数据无效", UPLOAD_REPORT_FAILURE);
        }
    }

}
