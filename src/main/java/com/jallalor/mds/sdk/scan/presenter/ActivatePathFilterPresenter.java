/*
 * Narrows a list of candidate function-package paths down to the ones that fit the connected
 * vehicle, by activating ECUs and checking the attachment values read back. Each public entry
 * point resets the per-run fields, drops entries by mask code and then groups the paths on the
 * thread pool. From there, messages posted to FilterHandler drive each step. Every message code is
 * stored as the current task, and that code later routes the success, error and quit callbacks
 * from ActivateEcuPresenter and ReadFunctionInfoPresenter back into this class. The regular run
 * walks one group at a time, while the pre-activation run scores groups by the VIN and activates a
 * few packages per group. Both runs share the same mutable fields, so only one run can be in
 * progress at a time, and each ends by posting 4129, or 4130 for caller task 2003.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.base.BasePresenter;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.FilterAttachmentInfo;
import com.jallalor.mds.sdk.scan.bean.VehicleInfoItem;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.AttachmentBean;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.sdk.uishow.UiShowData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 读取功能包配置文件的路径信息，激活ecu，读取附属信息，过滤出正确的功能包路径
 */
public class ActivatePathFilterPresenter extends BasePresenter {

    // 预激活最大数量
    private static final int MAX_PRE_ACTIVATE_TIMES = 3;

    /**
     * Messages sent to this handler carry every step of a filtering run; handleMessage records
     * each message code as the current task before acting on it.
     */
    private FilterHandler mFilterHandler = new FilterHandler(this);
    /**
     * Passed on to activateEcu, preActivateEcu and PathMatchPresenter when a run reaches group
     * matching.
     */
    private String buildConfigFlavor = "";

    private static class FilterHandler extends WeakRefHandler<ActivatePathFilterPresenter> {
        /**
         * Set from getRef() while the handler is being built, which is after the superclass
         * constructor has taken the presenter; every message then uses this one reference.
         */
        private  ActivatePathFilterPresenter mRef = getRef();

        FilterHandler(ActivatePathFilterPresenter manager) {
            super(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            // The message code becomes the task id for the async call it starts, so
            // handleExecuteEcuSuccessResult and handlerQuitFunctionResult can tell which step a
            // callback belongs to.
            mRef.setCurrentTask(msgWhat);
            switch (msgWhat) {
                case 4108:// 开启功能
                    // Starting a new group resets both cursors, so activateEcu begins at the
                    // group's first package and its first attachment.
                    mRef.mAttachmentGroupIndex = 0;
                    mRef.mAttachmentIdListIndex = 0;
                    mRef.activateEcu(mRef.buildConfigFlavor);
                    break;
                case 4109:// 选择附属
                    // Only the attachment cursor is reset; mAttachmentGroupIndex already points at
                    // the next package of the same group.
                    mRef.mAttachmentIdListIndex = 0;
                    mRef.activateEcu(mRef.buildConfigFlavor);
                    break;
                case 4110:
                    // Needs mUiShowData, which is set on the earlier activation success, and the
                    // attachment at mAttachmentIdListIndex, which supplies the function id to
                    // read.
                    mRef.mReadFunctionInfoPresenter
                            .readEcuInfo(mRef.getCurrentTask(), mRef.mUiShowData.getActivePath(), mRef.mAttachmentIdList.get(mRef.mAttachmentIdListIndex).getSystemIdAttachmentFunctionId());
                    break;

                case 4111: {

                    // Parses the item id of the current attachment out of mEcuInfoList, which was
                    // filled when the 4110 read succeeded.
                    mRef.mReadFunctionInfoPresenter
                            .parseAttachmentValue(mRef.getCurrentTask(), mRef.mEcuInfoList,
                                    mRef.mAttachmentIdList.get(mRef.mAttachmentIdListIndex).getSystemIdAttachmentItemId());

                }
                break;
                case 4129: {
                    // Delivers whatever callbackFilterResult last stored, which may be null when
                    // the input list was null.
                    mRef.mCallback.filterPathFinish(mRef.mCallerTask, mRef.mFilterResultActivatePaths);
                }
                break;
                case 4130: {
                    // Delivers the parsed attachment string itself instead of a path list.
                    mRef.mCallback.filterPathFinish(mRef.mCallerTask, mRef.mParseAttachmentStr);
                }
                break;

                case 4121:  // 预激活排序
                    // A freshly polled group starts its pre-activation count from zero.
                    mRef.mAttachmentGroupIndex = 0;
                    mRef.mAttachmentIdListIndex = 0;
                    mRef.preActivateEcu(mRef.buildConfigFlavor);
                    break;

                case 4128:  // 预激活下一个功能包
                    // Continues without resetting, so mAttachmentGroupIndex keeps counting toward
                    // MAX_PRE_ACTIVATE_TIMES.
                    mRef.preActivateEcu(mRef.buildConfigFlavor);
                    break;
                default:
                    break;

            }
        }

    }

    private IActivatePathFilterCallback mCallback;
    /**
     * Only the constructors create this list, so recorded failures carry over into later runs on
     * the same presenter; activateEcu drops the whole group of any package whose action path is
     * listed.
     */
    private List<String> mFailurePathDigestList; //功能包激活失败Digest list
    /**
     * 当前功能包信息
     */
    private ActivateFunctionPath mCurrentFunctionPath;
    /**
     * 当前功能包的附属信息ID
     */
    private List<AttachmentBean> mAttachmentIdList;

    /**
     * 读取出来最终的附属信息数值
     */
    private String mParseAttachmentStr;

    /**
     * 保存过滤后的准确的功能包信息，从数据库通过附属信息匹配收集
     */
    private ActivatePathList mFilterResultActivatePaths;
    /**
     * 保存功能包配置基准路径
     */
    private String mBaseDiagnosisProgressPath;

    private UiShowData mUiShowData;
    /**
     * OBD ECU列表
     */
    private List<ECUInfo> mEcuInfoList;

    private ReadFunctionInfoPresenter mReadFunctionInfoPresenter;

    private ActivateEcuPresenter mActionEcuPresenter;
    /**
     * 根据组分段的功能包列表，分组进行激活与过滤
     */
    private ActivatePathList mAttachmentGroup;
    /**
     * 分组激活过滤的指针下标
     */
    private int mAttachmentGroupIndex = 0;
    /**
     * 当前功能包的附属信息计数下标
     */
    private int mAttachmentIdListIndex = 0;

    /**
     * 当前功能包总分组值，即groupNum
     **/
    private String mCurrentGroupNum;
    /**
     * 任务名
     */
    private int mCallerTask;
    /**
     * 当前任务名
     */
    private int mCurrentTask;
    /**
     * 当前功能包的附属信息ID数值
     */
    private String mAttachmentValue;
    /**
     * 从数据库取得的初始的功能包数据列表，后期需要对其进行过滤
     */
    private ActivatePathList mActivatePathListFromDb;

    /**
     * 预激活的分组路径
     */
    private LinkedList<ActivatePathList> mPreActivatePathArray;
    /**
     * 预激活完成的功能包列表
     */
    private LinkedList<ActivatePathList> mPreActivatePathLinkedList;

    /**
     * 根目录
     */
    private VehicleMenu mRootVehicleMenu;

    /**
     * 是否是OBD单APP产商
     */
    private boolean isOBDAPP = false;
    private String modelNum; // 车身型号

    private String vin;

    private boolean isOBDFastTest = false;

    /**
     * 车辆信息项
     */
    private List<VehicleInfoItem> mVehicleInfoItemList;

    public boolean isOBDFastTest() {
        return isOBDFastTest;
    }

    public void setOBDFastTest(boolean OBDFastTest) {
        isOBDFastTest = OBDFastTest;
    }

    /**
     * Both constructors build the same collaborators; only this one sets the base path up front,
     * while the other leaves it for setBaseDiagnosisProgressPath.
     */
    public ActivatePathFilterPresenter(Activity mActivity, IActivatePathFilterCallback callback,
                                       String buildConfigFlavor, DiagnoseLogManager diagnoseLogManager,
                                       String baseDiagnosisProgressPath,
                                       PreferenceStore preferenceStore, boolean isOBDAPP) {
        super(mActivity);
        this.mCallback = callback;
        this.buildConfigFlavor = buildConfigFlavor;
        this.isOBDAPP = isOBDAPP;

        this.mBaseDiagnosisProgressPath = baseDiagnosisProgressPath;
        mActionEcuPresenter = new ActivateEcuPresenter(mActivity, this, diagnoseLogManager);
        mActionEcuPresenter.setSharedFileUtils(preferenceStore);

        mReadFunctionInfoPresenter = new ReadFunctionInfoPresenter(mActivity, this,
                buildConfigFlavor, preferenceStore, isOBDAPP);

        mFailurePathDigestList = new ArrayList<>();
    }

    public ActivatePathFilterPresenter(Activity mActivity, IActivatePathFilterCallback callback,
                                       String buildConfigFlavor, DiagnoseLogManager diagnoseLogManager,
                                       PreferenceStore preferenceStore, boolean isOBDAPP) {
        super(mActivity);
        this.mCallback = callback;
        this.buildConfigFlavor = buildConfigFlavor;
        this.isOBDAPP = isOBDAPP;

        mActionEcuPresenter = new ActivateEcuPresenter(mActivity, this, diagnoseLogManager);
        mActionEcuPresenter.setSharedFileUtils(preferenceStore);

        mReadFunctionInfoPresenter = new ReadFunctionInfoPresenter(mActivity, this,
                buildConfigFlavor, preferenceStore, isOBDAPP);

        mFailurePathDigestList = new ArrayList<>();
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * 将分组的DTC自动激活路径进行2次过滤
     */
    public void filterPath(int task, ActivatePathList paths, String flavor) {
        // Per-run state is reset here, and mVehicleInfoItemList is cleared so items read in a
        // previous run are not attached to this result.
        mCallerTask = task;
        mActivatePathListFromDb = new ActivatePathList();
        mVehicleInfoItemList = null;

        mCallback.executeProgress(mCallerTask, "\u6b63\u5728\u8bc6\u522b\u8f66\u8f86");

        // A null or empty input skips grouping and is handed straight to callbackFilterResult.
        if (paths == null || paths.size() == 0) {
            callbackFilterResult(paths);
            return;
        }

        if (isOBDAPP) {
            // OBD 选择协议
            selectProtocol(paths);
        } else {
            // 除OBD外，其他产商按IMS类型过滤
            for (ActivateFunctionPath item : paths) {

                // For these three flavors, paths whose mask code is "0" are dropped. Null items
                // and items without a mask code are kept.
                if (flavor.equals("IMS_SCAN") || flavor.equals("IMS_BID") || flavor.equals("IMS_SECURE")) {
                    // 模块为空,或MASKCODE不为0的才保留
                    if (item == null || item.getMaskCode() == null || !item.getMaskCode().equals("0")) {
                        mActivatePathListFromDb.add(item);
                    }
                } else {
                    mActivatePathListFromDb.add(item);
                }
            }
        }

        filterPathFromGroup();
    }

    /**
     * In fast-test mode only items with mask code "2" are kept, and null items are dropped;
     * otherwise only mask "0" is dropped and null items are kept. Example: masks "0", "2", null
     * give ["2"] in fast mode and ["2", null] otherwise.
     */
    private void selectProtocol(ActivatePathList paths) {

        for (ActivateFunctionPath item : paths) {

            if (isOBDFastTest()) {
                // 快捷诊断
                // 如果功能包的蒙板 = 2的，那么说明这个功能包仅在快捷诊断下执行
                if (item == null || item.getMaskCode() == null || !item.getMaskCode().equals("2")) {
                    continue;
                }
                mActivatePathListFromDb.add(item);
            } else {
                // 普通协议选择
                // 先选择不为0的
                if (item == null || item.getMaskCode() == null || !item.getMaskCode().equals("0")) {
                    mActivatePathListFromDb.add(item);
                }
            }
        }
    }

    /**
     * 分组过滤功能包
     */
    private void filterPathFromGroup() {
        // Grouping runs on the thread pool, and the ECU steps resume through the handler once
        // loadFirstAttachmentGroup posts 4108.
        mThreadPool.execute(() -> loadFirstAttachmentGroup());
    }

    private void loadFirstAttachmentGroup() {
        // The first group is copied into its own list, which activateEcu walks with
        // mAttachmentGroupIndex; if no group is returned, the remaining database list is the
        // result.
        List<ActivateFunctionPath> temp = mActivatePathListFromDb.findFirstAttachmentGroup();
        if (temp != null && temp.size() > 0) {
            mAttachmentGroup = new ActivatePathList();
            mAttachmentGroup.addAll(temp);
            mFilterHandler.sendEmptyMessage(4108);
        } else {
            callbackFilterResult(mActivatePathListFromDb);
        }
    }

    /**
     * 激活当前组内的下一个功能包，组内结束后按分组匹配路径
     */

    private void activateEcu(String flavor) {
        // Once every package in the group has been tried, the group identified by the last current
        // package is matched and returned.
        if (mAttachmentGroup == null || mAttachmentGroupIndex >= mAttachmentGroup.size()) {
            retainGroupPath(flavor, mCurrentFunctionPath.getCountry(), mCurrentFunctionPath.getBrand(), mCurrentFunctionPath.getGroupNum());
            return;
        }

        mCurrentFunctionPath = mAttachmentGroup.get(mAttachmentGroupIndex);
        mCurrentGroupNum = mCurrentFunctionPath.getGroupNum();
        // A package whose action path failed earlier removes its whole group, and grouping
        // restarts from the next group on the thread pool.
        for (String failedActionPath : mFailurePathDigestList) {
            if (mCurrentFunctionPath.getActionPath() != null
                    && mCurrentFunctionPath.getActionPath().equals(failedActionPath)) {
                // 代表该功能包已经激活失败，不用再继续判断了
                mActivatePathListFromDb.removeGroup(mCurrentGroupNum);
                filterPathFromGroup();
                return;
            }
        }
        mAttachmentIdList = mCurrentFunctionPath.getAttachments();
        // The cursor advances before activation, so a later 4109 moves on to the following
        // package.
        mAttachmentGroupIndex++;
        if (mAttachmentIdList == null || mAttachmentIdList.size() == 0) {
            // 功能包无附属信息
            mFilterHandler.sendEmptyMessage(4109);
        } else {
            mActionEcuPresenter.setRootVehicleMenu(getRootVehicleMenu());
            // Success comes back through executeEcuSuccess under the current task, 4108 or 4109.
            mActionEcuPresenter.activateEcu(mCurrentTask, mBaseDiagnosisProgressPath, mCurrentFunctionPath, this);
        }
    }

    /**
     * Mirrors loadFirstAttachmentGroup, so the VIN entry point runs the same 4108 message
     * sequence.
     */
    private void loadVincAttachmentGroup() {
        List<ActivateFunctionPath> temp = mActivatePathListFromDb.findFirstAttachmentGroup();
        if (temp != null && temp.size() > 0) {
            mAttachmentGroup = new ActivatePathList();
            mAttachmentGroup.addAll(temp);
            mFilterHandler.sendEmptyMessage(4108);
        } else {
            callbackFilterResult(mActivatePathListFromDb);
        }
    }


    private void vincFilterPathFromGroup() {
        mThreadPool.execute(() -> {
            loadVincAttachmentGroup();
        });
    }

    /**
     * 对最终激活成功后，进行分组计算
     */
    private void retainGroupPath(String flavor, String country, String brand, String group) {
        // The group is matched by country, brand and group number; a result goes to
        // callbackFilterResult and an error ends the run through filterPathError.
        new PathMatchPresenter(flavor, new VinMatchView() {
            @Override
            public void chooseMatchInfo(MatchPathInfo matchPathInfo) {
            }

            @Override
            public void matchPathError(String message) {
                mCallback.filterPathError(mCallerTask, message);
            }

            @Override
            public void matchPathResult(ActivatePathList list) {
                callbackFilterResult(list);
            }
        }).matchByGroup(country, brand, group);
    }

    /**
     * 过滤出来的准确的功能包
     */
    private void callbackFilterResult(ActivatePathList list) {
        // When a model number was parsed from the attachment JSON, it is stamped on every returned
        // item, and the vehicle info items from the last ECU read are attached before 4129 is
        // posted.
        mFilterResultActivatePaths = list;
        if (mFilterResultActivatePaths != null) {

            if (!TextUtils.isEmpty(modelNum)) {
                for (ActivateFunctionPath item : mFilterResultActivatePaths) {
                    item.setModelNum(modelNum);
                }
            }

            mFilterResultActivatePaths.addAllVehicleInfoItemInfo(mVehicleInfoItemList);
        }

        mFilterHandler.sendEmptyMessage(4129);
    }

    @Override
    public void executeEcuSuccess(int currentTask, Object result) {
        handleExecuteEcuSuccessResult(currentTask, result);
    }

    /**
     * The task code decides which step just succeeded, because one success callback serves
     * activation, ECU reads, attachment parsing and pre-activation.
     */
    private void handleExecuteEcuSuccessResult(int currentTask, Object result) {
        switch (currentTask) {
            case 4109:
            case 4108:
                // After activation, the VCI path is set and the UI data is stored before 4110
                // reads ECU info; from then on mCurrentTask becomes 4110.
                mReadFunctionInfoPresenter.setVciPath(mCurrentFunctionPath.getActionPath()); // 设置VCI路径
                parseUiShowData((UiShowData) result);
                mCallback.executeProgress(mCallerTask, "\u6fc0\u6d3b\u6210\u529f");
                mFilterHandler.sendEmptyMessageDelayed(4110, 0);
                break;
            case 4111:
                mCallback.executeProgress(mCallerTask, "\u6b63\u5728\u8bc6\u522b\u8f66\u8f86");
                // Only special type "0" compares attachment values here; for the other types the
                // function is quit, and handlerQuitFunctionResult picks the VIN lookup.
                parseFilterAttachmentInfo((String) result);
                if (FunctionList.getSpecialType() != null && FunctionList.getSpecialType().equals("0")) {
                    compareAttachment(mParseAttachmentStr);
                } else {
                    // VIN编码过滤
                    mActionEcuPresenter.onQuitFunction();
                }
                break;

            case 4110: {
                mCallback.executeProgress(mCallerTask, "\u6b63\u5728\u8bc6\u522b\u8f66\u8f86");
                ActivateInfo activateInfo = (ActivateInfo) result;
                // The ECU list feeds the 4111 parse, and the vehicle info items are kept for the
                // final result.
                mEcuInfoList = activateInfo.getObdEcuInfoList();
                mVehicleInfoItemList = activateInfo.getVehicleInfoItemList();
                Logger.d("TAG", "\u6b63\u5728\u8bfb\u53d6\u9644\u5c5e\u4fe1\u606f ");
                mFilterHandler.sendEmptyMessage(4111);
            }
            break;

            case 4128: // 预激活排序
            case 4121:
                // A successful pre-activation only quits the function; the quit callback then
                // moves on to the next package.
                mActionEcuPresenter.onQuitFunction();
                break;
            default:
                break;
        }
    }


    /**
     * 比对附属信息
     */
    private void compareAttachment(String attachmentStr) {
        // Example: attachments with values "A" and "B". Reading "A" moves the cursor to 1 and
        // posts 4110 for the second one. Reading "B" moves it to 2, which equals the size, so the
        // function is quit. The quit handler then sees the parsed string equal to mAttachmentValue
        // and keeps the package.
        mAttachmentValue = mCurrentFunctionPath.getAttachments().get(mAttachmentIdListIndex).getValue();
        if (attachmentStr.equals(mAttachmentValue)) {
            // 附属信息匹配，继续读取下一个附属信息
            mAttachmentIdListIndex++;
            if (mAttachmentIdListIndex < mAttachmentIdList.size()) {
                // 该功能包还有下一个附属信号，读取下一个附属信息
                mFilterHandler.sendEmptyMessage(4110);
            } else {
                // 功能包的附属信息已经全部准确匹配，退出当前功能包系统
                if (mAttachmentGroupIndex < mAttachmentGroup.size()) {
                    // Whichever way this ends, the quit callback decides what to do next by
                    // comparing mParseAttachmentStr with mAttachmentValue.
                    mActionEcuPresenter.onQuitFunction();
                } else {
                    mActionEcuPresenter.onQuitFunction();
                }
            }
        } else {
            //附属信息不匹配，退出系统
            mActionEcuPresenter.onQuitFunction();
        }
    }

    /**
     * Reached after a package fully matches: the rest of the group is still checked through 4109,
     * and only when the group is exhausted is it matched as a whole.
     */
    private void retainCorrectPath() {
        if (mAttachmentGroupIndex < mAttachmentGroup.size()) {
            // 本组内继续匹配正确功能包
            mFilterHandler.sendEmptyMessage(4109);
        } else {
            // 所有正确的路径以Group为单位进行保存
            retainGroupPath(buildConfigFlavor, mCurrentFunctionPath.getCountry(), mCurrentFunctionPath.getBrand(), mCurrentFunctionPath.getGroupNum());
        }
    }

    @Override
    protected void dialogClickGoOn(UiShowData data, int msg) {
        // Continuing from the dialog ends the run as an error with an empty message.
        mCallback.filterPathError(mCallerTask, "");
    }

    @Override
    public void executeEcuError(int task, String msg) {
        // A failed pre-activation marks the group and moves on to its next package; any other
        // failure ends the run.
        if (task == 4121 || task == 4128) {  // 记录激活失败的路径
            // 功能包激活失败
            mAttachmentGroup.setActivateFailure();
            mFilterHandler.sendEmptyMessage(4128);
        } else {
            mCallback.filterPathError(mCallerTask, msg);
        }
    }

    /**
     * 退出功能包回调
     *
     * @param errorCode
     */
    @Override
    public void notiyQuitResult(int errorCode) {
        handlerQuitFunctionResult(errorCode);

    }

    private void handlerQuitFunctionResult(int errorCode) {
        // For this caller, every quit, whatever its code, delivers the parsed attachment string
        // through 4130.
        if (mCallerTask == 2003) {
            mFilterHandler.sendEmptyMessage(4130);
            return;
        }

        // 预激活过滤判断
        if (mCurrentTask == 4121
                || mCurrentTask == 4128) {
            // Called directly rather than through the handler, so mCurrentTask stays 4121 or 4128
            // for the next activation.
            preActivateEcu(buildConfigFlavor);
            return;
        }

        // 常规过滤判断
        int quitResult = errorCode;
        // Only quit code 15 continues the regular filter; any other code stops here without
        // posting a message.
        if (15 == quitResult) {
            Logger.d("TAG", "\u6210\u529f\u9000\u51fa\u5f53\u524d\u7cfb\u7edf ");
            // 预激活过滤判断
            if (mCurrentTask == 4121
                    || mCurrentTask == 4128) {
                mFilterHandler.sendEmptyMessage(4128);
            } else if (FunctionList.getSpecialType() != null && FunctionList.getSpecialType().equals("0")
                    && mParseAttachmentStr.equals(mAttachmentValue)) {
                // Special type "0" with a matching value keeps the package and continues within
                // its group.
                retainCorrectPath();
            } else if (FunctionList.getSpecialType() != null && FunctionList.getSpecialType().equals("2")) {
                // VIN多车型过滤
                callbackFilterResult(VinUtils.findActivatePathsLikeID(mParseAttachmentStr,
                        mCurrentFunctionPath.getCountry(), mCurrentFunctionPath.getBrand()));
            } else if (FunctionList.getSpecialType() != null && FunctionList.getSpecialType().equals("1")) {
                // VIN单车型过滤
                callbackFilterResult(VinUtils.findActivatePathsByID(mParseAttachmentStr,
                        mCurrentFunctionPath.getCountry(), mCurrentFunctionPath.getBrand()));
            } else {
                // 记录失败的功能包，移除该组后重新过滤
                mFailurePathDigestList.add(mCurrentFunctionPath.getActionPath());
                mActivatePathListFromDb.removeGroup(mCurrentFunctionPath.getGroupNum());
                filterPathFromGroup();
            }
        }
    }

    @Override
    public void executeProgress(int task, String msg) {
        if (mCallback != null) {
            // Progress is always reported under the caller's task, not the internal step code.
            mCallback.executeProgress(mCallerTask, msg);
        }
    }

    private void parseFilterAttachmentInfo(String attachmentStr) {

        // A string containing "function" is read as JSON, taking its version as the value to
        // compare and its model number; a plain string such as "X123" is compared as is. If the
        // JSON parse gives null, the previous values stay.
        if (attachmentStr != null && attachmentStr.contains("function")) {
            FilterAttachmentInfo filterAttachmentInfo = GsonUtils.fromJson(attachmentStr, FilterAttachmentInfo.class);
            if (filterAttachmentInfo != null) {
                mParseAttachmentStr = filterAttachmentInfo.getVersion();
                modelNum = filterAttachmentInfo.getModelNum();
            }
        } else {
            mParseAttachmentStr = attachmentStr;
        }
        Logger.d("TAG", "读取到附属条件：" + mParseAttachmentStr);
    }

    /**
     * 对读取的系统数据进行解析
     */
    private void parseUiShowData(UiShowData action) {
        mUiShowData = action;
        // Refreshes the shared DataCache list from the stored "active_ecu" entry each time a
        // package is activated.
        DataCache.listCache = ConfigStore.get("active_ecu");
        Logger.d("TAG", mUiShowData.getFunctionPathName() + " \u6fc0\u6d3b\u6210\u529f ");

    }

    public String getBaseDiagnosisProgressPath() {
        return mBaseDiagnosisProgressPath;
    }

    public void setBaseDiagnosisProgressPath(String baseDiagnosisProgressPath) {
        this.mBaseDiagnosisProgressPath = baseDiagnosisProgressPath;
    }

    private void preActivateEcu(String flavor) {
        // 本组完成或者预激活3次后，转到下一组
        if (mAttachmentGroup == null || mAttachmentGroupIndex >= mAttachmentGroup.size() || mAttachmentGroupIndex >= MAX_PRE_ACTIVATE_TIMES) {
            preNextGroupActivatePath();
            return;
        }

        mCurrentFunctionPath = mAttachmentGroup.get(mAttachmentGroupIndex);
        mCurrentGroupNum = mCurrentFunctionPath.getGroupNum();
        mAttachmentGroupIndex++;
        // Passing the pre-activation task code routes success to the quit branch and failures to
        // executeEcuError.
        mActionEcuPresenter.activateEcu(mCurrentTask, mBaseDiagnosisProgressPath, mCurrentFunctionPath, this);
    }

    private void preNextGroupActivatePath() {
        if (!mPreActivatePathArray.isEmpty()) {
            // Each polled group is also recorded in the completed list, so its weight can be
            // ranked after all groups are tried.
            mAttachmentGroup = mPreActivatePathArray.poll();
            mPreActivatePathLinkedList.add(mAttachmentGroup);
            mFilterHandler.sendEmptyMessage(4121);
            return;
        }

        if (mPreActivatePathLinkedList.size() > 0) {
            // Sorted by descending weight, so with weights 100 and 60 the group weighted 100 is
            // returned.
            Collections.sort(mPreActivatePathLinkedList, (o1, o2) -> o2.getPreActivateWeight() - o1.getPreActivateWeight());
            callbackFilterResult(mPreActivatePathLinkedList.getFirst());
        } else {
            // When no group was pre-activated, the whole mask-filtered list is returned.
            callbackFilterResult(mActivatePathListFromDb);
        }
    }

    public void filterPreActivatePath(int task, ActivatePathList paths, String flavor) {
        mCallerTask = task;
        mActivatePathListFromDb = new ActivatePathList();
        mVehicleInfoItemList = null;

        mCallback.executeProgress(mCallerTask, "\u6b63\u5728\u8bc6\u522b\u8f66\u8f86");

        if (paths == null || paths.size() == 0) {
            callbackFilterResult(paths);
            return;
        }

        // Unlike filterPath, this loop ignores the OBD setting and calls getMaskCode on each item
        // without a null check.
        for (ActivateFunctionPath item : paths) {
            if (flavor.equals("IMS_SCAN") || flavor.equals("IMS_BID") || flavor.equals("IMS_SECURE")) {
                // MASKCODE为空或不为0的才保留
                if (item.getMaskCode() == null || !item.getMaskCode().equals("0")) {
                    mActivatePathListFromDb.add(item);
                }
            } else {
                mActivatePathListFromDb.add(item);
            }
        }

        filterPreActivatePathFromGroup();
    }

    /**
     * 分组过滤功能包
     */
    private void filterPreActivatePathFromGroup() {
        // Both queues are rebuilt for each run before grouping starts on the thread pool.
        mPreActivatePathArray = new LinkedList<>();
        mPreActivatePathLinkedList = new LinkedList<>();
        mThreadPool.execute(() -> {
            groupPreActivatePaths();
        });
    }

    /*
     * 将功能包分组
     */
    private void groupPreActivatePaths() {
        // A single path, or none, needs no grouping and is returned directly.
        if (mActivatePathListFromDb != null && mActivatePathListFromDb.size() > 1) {
            List<String> indexList = new ArrayList<>();
            String idBak = null;
            ActivatePathList resultList = null;
            boolean isYearMatecStatus = false;
            for (ActivateFunctionPath item : mActivatePathListFromDb) {
                // A new group starts whenever the group number differs from the previous item's,
                // so repeats that are not adjacent form separate lists. Example: A, A, B, A gives
                // [A, A], [B] and [A].
                if (idBak == null || !TextUtils.equals(idBak, item.getGroupNum())) {
                    idBak = item.getGroupNum();
                    String scope = item.getScope();
                    resultList = new ActivatePathList();
                    mPreActivatePathArray.add(resultList);
                    // The score depends on the VIN set through setVin, not on the flavor argument
                    // of filterPreActivatePath.
                    int yearMatchScore = VinUtils2.getYearMatchScore(vin, scope);
                    // The score comes from the VIN set through setVin and the first item's scope;
                    // any group scoring 0 switches on the weight filter below.
                    resultList.setScopeDifference(yearMatchScore);
                    if (yearMatchScore == 0) {
                        isYearMatecStatus = true;
                    }
                }

                resultList.add(item);
            }

            // When some group scored 0, only groups whose weight is exactly 100 are kept.
            if (isYearMatecStatus) {
                Iterator<ActivatePathList> iterator = mPreActivatePathArray.iterator();
                while (iterator.hasNext()) {
                    ActivatePathList item = iterator.next();
                    if (item.getPreActivateWeight() != 100) {
                        iterator.remove();
                    }
                }
            }

            // Sorting by descending weight before removing duplicates makes the highest-weighted
            // list of each group number the one that survives.
            Collections.sort(mPreActivatePathArray, (o1, o2) -> o2.getPreActivateWeight() - o1.getPreActivateWeight());

            Iterator<ActivatePathList> groupIterator = mPreActivatePathArray.iterator();
            while (groupIterator.hasNext()) {
                ActivatePathList item = groupIterator.next();
                // Empty lists, and later lists that repeat a group number already kept, are
                // removed.
                if (item == null || item.size() <= 0 || indexList.contains(item.get(0).getGroupNum())) {
                    groupIterator.remove();
                } else {
                    indexList.add(item.get(0).getGroupNum());
                }
            }

            // A single remaining group is returned without activating anything; with none left,
            // preNextGroupActivatePath falls back to the database list.
            if (mPreActivatePathArray.size() == 1) {
                callbackFilterResult(mPreActivatePathArray.getFirst());
                return;
            }

            preNextGroupActivatePath();
        } else {
            callbackFilterResult(mActivatePathListFromDb);
        }
    }

    /**
     * Unlike filterPath, this drops mask code "0" for every caller, whatever the flavor.
     */
    public void vincFilterPath(int task, ActivatePathList paths) {
        mCallerTask = task;
        mActivatePathListFromDb = new ActivatePathList();
        mVehicleInfoItemList = null;

        mCallback.executeProgress(mCallerTask, "\u6b63\u5728\u8bc6\u522b\u8f66\u8f86");

        if (paths == null || paths.size() == 0) {
            callbackFilterResult(paths);
            return;
        }

        for (ActivateFunctionPath item : paths) {
            if (item == null || item.getMaskCode() == null || !item.getMaskCode().equals("0")) {
                mActivatePathListFromDb.add(item);
            }
        }

        // After the mask filter, this follows the same group-by-group activation flow as
        // filterPath.
        vincFilterPathFromGroup();
    }

    public VehicleMenu getRootVehicleMenu() {
        return mRootVehicleMenu;
    }

    public void setRootVehicleMenu(VehicleMenu rootVehicleMenu) {
        this.mRootVehicleMenu = rootVehicleMenu;
    }

    /**
     * Package-private so FilterHandler can read and set the task code that tags each async step.
     */
    int getCurrentTask() {
        return mCurrentTask;
    }

    void setCurrentTask(int currentTask) {
        mCurrentTask = currentTask;
    }
}
