/*
 * Base activity for diagnosis screens. It turns requests from the shared AnalysePresenter into
 * modal dialogs or new screens, and sends the user's answers back as ListResult objects through
 * the presenter's result handler. On each resume it attaches itself as the presenter's view and
 * gives writeBinHandler to the data transfer service, so write progress messages drive a progress
 * dialog. All instances share one static dialog slot, mAnalyseDialog. showStepMsgDlg and the first
 * progress message dismiss whatever is in it before opening their own dialog. notiyQuitResult
 * answers any pending request, cleans up the protocol library and loading dialogs, and leaves the
 * screen.
 */
package com.jallalor.mds.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.activity.SelectFileActivity;
import com.jallalor.mds.activity.diagnosis.DataStreamSelectDlg;
import com.jallalor.mds.activity.diagnosis.FreezeFrameDTCDlg;
import com.jallalor.mds.activity.diagnosis.FreezeFrameDataStreamDataDlg;
import com.jallalor.mds.activity.diagnosis.FunctionListActivity;
import com.jallalor.mds.activity.diagnosis.MDSListDlgNew;
import com.jallalor.mds.activity.diagnosis.MeasuredActivity;
import com.jallalor.mds.activity.diagnosis.ShowDTCActivity;
import com.jallalor.mds.activity.diagnosis.ShowMaintencePeriod;
import com.jallalor.mds.activity.diagnosis.ShowOnBoardTestInfoActivity;
import com.jallalor.mds.activity.diagnosis.VehicleInfoDlg;
import com.jallalor.mds.dialog2.EditTextDialog;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.dialog2.TimingDialog;
import com.jallalor.mds.dialog2.WaitDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.FileFilters;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class AnalyseActivity extends ActivityBase implements
        DiagnosisView, TimingDialog.Builder.TimingListener {

    /**
     * Static, so one dialog reference is shared by every AnalyseActivity subclass and outlives the
     * activity that opened it. Each dialog gets its owner activity set, which lets onDestroy tell
     * whether the current dialog belongs to the activity being destroyed.
     */
    protected static Dialog mAnalyseDialog = null;
    /**
     * Set to the presenter singleton in onResume, so it is null before the first resume. Every
     * dialog button and quit path reads it.
     */
    protected AnalysePresenter mAnalysePresenter;
    /**
     * The last request passed to showStepMsgDlg. It is set before any early return. When
     * notiyQuitResult gets code 16, it answers this request with YES and then clears it. The type
     * 4/5 OK button also clears it, so that request is not answered twice.
     */
    private UiShowData dlgUiShowData;

    /**
     * Set only by the type 0 wait dialog, after that list passes its at-least-four-entries check.
     * writeBinHandler reuses entry 0 as the message and entry 1 as the title of the progress
     * dialog.
     */
    private List<String> mUiShowDataListStr = null;

    /**
     * True while mAnalyseDialog holds the write progress layout, so later progress messages only
     * update its views instead of rebuilding it. It is reset wherever the shared dialog is closed
     * or replaced, so the next progress message builds a new progress dialog.
     */
    private boolean mProgressIsShow = false;

    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper. This
     * field initializer runs while the activity is constructed, so that is the main thread. Each
     * message carries a percentage in msg.obj, or -1 on failure.
     */
    Handler writeBinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast unboxes msg.obj, so the sender must post a non-null Integer.
            int progress = (int) msg.obj;
            Log.i("TAG", "progress - >" + progress + "%");
            // Failure path: the dialog is dismissed and the failure toast shown only when a dialog
            // exists. The reference itself stays set here.
            if (progress == -1) {
                if (mAnalyseDialog != null) {
                    mAnalyseDialog.dismiss();
                    mProgressIsShow = false;
                    ToastUtil.showToastText(AnalyseActivity.this, "ECU执行返回失败!");
                }

                return;
            }
            // Title and message stay empty unless the type 0 wait dialog stored at least two texts
            // earlier.
            String message = "";
            String title = "";
            if (mUiShowDataListStr != null
                    && mUiShowDataListStr.size() >= 2) {
                message = mUiShowDataListStr.get(0);
                title = mUiShowDataListStr.get(1);
            }

            // On the first progress message, whatever dialog is in the shared slot (for example
            // the type 0 wait dialog) is replaced. The replacement is a non-cancelable WaitDialog
            // whose content view becomes the dialog_write_bin_progress layout. Later messages skip
            // this block and reuse it.
            if (!mProgressIsShow) {
                if (mAnalyseDialog != null) {
                    mAnalyseDialog.dismiss();
                }
                WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(
                        AnalyseActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setShowProgress(false);
                mAnalyseDialog = builder.build();
                View v = View.inflate(getApplicationContext(),
                        R.layout.dialog_write_bin_progress, null);
                mAnalyseDialog.setContentView(v);
                mAnalyseDialog.setOwnerActivity(AnalyseActivity.this);
                mAnalyseDialog.setCancelable(false);
                mAnalyseDialog.show();
                mProgressIsShow = true;
            }
            // The views are looked up on every message. They come from the progress layout
            // installed above, which mProgressIsShow guarantees is still the content of the
            // current dialog.
            TextView updateTitle = (TextView) mAnalyseDialog
                    .findViewById(R.id.updateTitle);
            ProgressBar writeProgressBar = (ProgressBar) mAnalyseDialog
                    .findViewById(R.id.writeProgressBar);
            TextView writeProgressTv = (TextView) mAnalyseDialog
                    .findViewById(R.id.writeProgressTv);
            TextView updateContentTv = (TextView) mAnalyseDialog
                    .findViewById(R.id.updateContentTv);

            if (updateTitle == null || title == null) {
                updateTitle.setText(title);
            }
            updateTitle.setText(title);
            updateContentTv.setText(message);
            // The bar maximum is fixed at 100, so the incoming value reads as a percentage. For
            // example, a message carrying 45 fills the bar to 45 of 100 and shows "当前进度:45%".
            writeProgressBar.setMax(100);
            writeProgressBar.setProgress(progress);
            writeProgressTv.setText("当前进度:" + progress + "%");

        }
    };


    /**
     * Dispatches on msg.arg1. With 0, the shared dialog is dismissed and cleared and the progress
     * flag reset. With 1, the activity finishes, but only if it is exactly MDSListDlgNew. Any
     * other arg1 value does nothing.
     */
    @Override
    public void closeDialogMsg(Message msg) {
        if(msg.arg1==0){
            //----- 关闭等待对话框
            if(mAnalyseDialog!=null){
                mAnalyseDialog.dismiss();
                mAnalyseDialog=null;
                mProgressIsShow=false;
            }
        }
        else if(msg.arg1==1){
            // Class.toString gives "class " plus the full name, so only the exact runtime class
            // matches, not a subclass of MDSListDlgNew.
            if(MDSListDlgNew.class.toString().equals(this.getClass().toString())){
                finish();
                this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

        }

    }
    /**
     * 诊断流程退出
     */
    @Override
    public void notiyQuitResult(int returnCode) {
        // getRunState can be null, hence the outer check. When its status is 0, an answer is sent
        // before anything else: count -1, empty message and a single "NO" item.
        if (mAnalysePresenter.getRunState() != null) {
            if (mAnalysePresenter.getRunState().getStatus() == 0) {
                ListResult result = new ListResult();
                result.setCount(-1);
                result.setMessage("");
                Vector<String> stringVector = new Vector<String>();
                stringVector.add("NO");
                result.setItems(stringVector);
                mAnalysePresenter.getResultHandler().sendResult(result);
            }
        }
        // Return code 16 sends YES for the last dialog request, if one is still held, then exits
        // diagnosis and goes back to ChooseFunctionActivity. For example, a held type 1 request
        // labelled "X" is answered with count 1, message "X" and items [YES]. Any other code only
        // finishes this activity with a slide-out animation.
        if (returnCode == 16) {
            if (dlgUiShowData != null) {
                ListResult result = new ListResult();
                result.setCount(dlgUiShowData.getType());
                result.setMessage(dlgUiShowData.getLabel());
                Vector<String> stringVector = new Vector<String>();
                stringVector.add("YES");
                result.setItems(stringVector);
                mAnalysePresenter.getResultHandler().sendResult(result);
                dlgUiShowData = null;
            }
            mAnalysePresenter.exitDiagnosis();
            goBackActivity(new ChooseFunctionActivity());
        } else {
            finish();
            this.overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
        // This cleanup runs after either branch, whatever the return code: the running flag is
        // cleared, the loaded protocol library deleted, every loading dialog dismissed and the log
        // file name reset.
        mAnalysePresenter.setRunning(false);

        ProtocolLibLoader.getInstance().deleteLibrary();
        LoadingDialog.dismissAll();
        LogSaveUtils.getInstance().resetFileName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is static, so it is dismissed here when this activity owns it, to keep it
        // from outliving this activity's window.
        if (mAnalyseDialog != null && mAnalyseDialog.getOwnerActivity() == this) {
            mAnalyseDialog.dismiss();
            mAnalyseDialog = null;
        }
    }

    /**
     * The presenter is a singleton shared by the screens, so re-attaching on every resume makes
     * the most recently resumed activity the view that receives its callbacks. The progress
     * handler is registered only when the data transfer service exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAnalysePresenter = AnalysePresenter.getInstance();
        mAnalysePresenter.attachView(this);
        if(C90Application.getInstance().getDataTransferService()!=null){
            C90Application.getInstance().getDataTransferService().setWriteBinFileListenHandler(this.writeBinHandler);
        }

    }

    /**
     * The second argument becomes comeFrom in showStepMsgDlg. There it decides whether the OK
     * buttons of type 2 and type 8 dialogs send a result; they send one only when it is 0.
     */
    @Override
    public void showDialogMsg(final UiShowData data, final int coment) {
        showStepMsgDlg(data, coment);
    }

    /**
     * If this screen is already the list screen, it finishes first, so a fresh one replaces it.
     * The list is copied into an ArrayList because putStringArrayListExtra accepts only that type.
     * NEW_TASK together with CLEAR_TOP brings an existing list activity forward instead of
     * stacking another.
     */
    @Override
    public void showListMsg(UiShowData data) {
        List<String> showslist = data.getVectorValue();
        if (MDSListDlgNew.class.toString().equals(this.getClass().toString())) {
            finish();
        }
        Intent intent = new Intent(this, MDSListDlgNew.class);
        intent.putExtra("UIShowData", data);
        if (showslist != null) {
            ArrayList<String> arrlist = new ArrayList<String>();
            for (int iIndex = 0; iIndex < showslist.size(); iIndex++) {
                arrlist.add(showslist.get(iIndex));
            }
            intent.putStringArrayListExtra("ShowListInfo", arrlist);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Chooses a dialog by data.getType(), unless activeInfo is "fail", which takes precedence. In
     * the message list, entry 0 is the message and entry 1 the title. Some types also read entry 6
     * (gravity or alignment), 7 (timeout) and 8 (a TRUE/other flag). The current dialog is
     * dismissed before validation, so a request rejected for a short or null list leaves no dialog
     * on screen.
     */
    protected void showStepMsgDlg(final UiShowData data, final int comeFrom) {
        int type = data.getType();
        dlgUiShowData = data;
        final List<String> msgList = data.getVectorValue();
        if (mAnalyseDialog != null) {
            if (mAnalyseDialog.isShowing()) {
                mAnalyseDialog.dismiss();
            }
            mProgressIsShow=false;
            mAnalyseDialog = null;
        }
        // Failure notice. OK exits diagnosis and dismisses every loading dialog, but sends no
        // result. Entry 6 is read, so the list needs at least seven entries.
        if(data.getActiveInfo()!=null&&data.getActiveInfo().equals("fail")){
            if (msgList == null) {
                return;
            }
            InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(this);
            builder.setTitle(msgList.get(1));
            builder.setMessage(msgList.get(0));
            builder.setGravityName(msgList.get(6));

            builder.setOkButton(context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAnalysePresenter.exitDiagnosis();
                            LoadingDialog.dismissAll();
                            dialog.dismiss();
                            mAnalyseDialog = null;
                        }
                    });
            mAnalyseDialog = builder.build();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();
        }
        else if (type == 0) {
            // Type 0 is a non-cancelable wait dialog and needs at least four entries. Its texts
            // are kept for writeBinHandler, which replaces this dialog with the progress dialog on
            // the first progress message.
            if (msgList == null) {
                return;
            }
            if (msgList.size() < 4) {
                return;
            }

            mUiShowDataListStr = new ArrayList<String>();
            // The field now refers to msgList itself, not to a copy.
            mUiShowDataListStr = msgList;

            WaitDialog.WaitDialogBuilder builder = new WaitDialog.WaitDialogBuilder(this);
            builder.setTitle(msgList.get(1));
            builder.setMessage(msgList.get(0));
            builder.setShowProgress(false);
            builder.setPositiveButton(context.getString(R.string.cancle),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
            mAnalyseDialog = builder.build();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();
        } else if (type == 2) {

            // Type 2 is a notice. OK sends "OK" with this request's type and label only when
            // comeFrom is 0. Entry 6 is read, so seven entries are needed.
            if (msgList == null) {
                return;
            }
            InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(this);
            builder.setTitle(msgList.get(1));
            builder.setMessage(msgList.get(0));
            builder.setGravityName(msgList.get(6));

            builder.setOkButton(context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (comeFrom == 0) {
                                ListResult result = new ListResult();
                                result.setCount(data.getType());
                                result.setMessage(data.getLabel());
                                Vector<String> stringVector = new Vector<String>();
                                stringVector.add("OK");
                                result.setItems(stringVector);
                                mAnalysePresenter.getResultHandler().sendResult(result);
                            }
                            dialog.dismiss();
                        }
                    });
            mAnalyseDialog = builder.build();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();
        } else if (type == 8) {

            // Type 8 works like type 2, but OK also clears the presenter's waiting flag and the
            // shared dialog slot.
            if (msgList == null) {
                return;
            }
            InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(this);
            builder.setTitle(msgList.get(1));
            builder.setMessage(msgList.get(0));
            builder.setGravityName(msgList.get(6));

            builder.setOkButton(context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (comeFrom == 0) {
                                ListResult result = new ListResult();
                                result.setCount(data.getType());
                                result.setMessage(data.getLabel());
                                Vector<String> stringVector = new Vector<String>();
                                stringVector.add("OK");
                                result.setItems(stringVector);
                                mAnalysePresenter.getResultHandler().sendResult(result);
                                mAnalysePresenter.setWaiting(false);
                            }
                            dialog.dismiss();
                            mAnalyseDialog = null;
                        }
                    });
            mAnalyseDialog = builder.build();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();

        } else if (type == 1) {
            // Type 1 is a yes/no question. Alignment is read only when there are more than six
            // entries, so four entries are enough. YES sends "YES". NO sends "NO" and also clears
            // the presenter's waiting flag; the YES path leaves that flag alone.
            if (msgList == null) {
                return;
            }

            if (msgList.size() < 4) {
                return;
            }

            QuestionDialog.Builder builder = new QuestionDialog.Builder(this);
            builder.setTitle(msgList.get(1));
            builder.setMessage(msgList.get(0));
            if (msgList.size() > 6) {
                builder.setAlignment(msgList.get(6));
            }

            builder.setYesButton(context.getString(R.string.str_alert_info_yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListResult result = new ListResult();
                            result.setCount(data.getType());
                            result.setMessage(data.getLabel());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("YES");
                            result.setItems(stringVector);
                            mAnalysePresenter.getResultHandler().sendResult(
                                    result);
                            dialog.dismiss();
                            mAnalyseDialog = null;
                        }
                    });

            builder.setNoButton(context.getString(R.string.str_alert_info_no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListResult result = new ListResult();
                            result.setCount(data.getType());
                            result.setMessage(data.getLabel());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("NO");
                            result.setItems(stringVector);
                            mAnalysePresenter.getResultHandler().sendResult(result);
                            mAnalysePresenter.setWaiting(false);

                            dialog.dismiss();
                            mAnalyseDialog = null;
                        }
                    });

            mAnalyseDialog = builder.create();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();
        } else if (type == 3) {

            // Type 3 is a timed dialog and needs at least nine entries. Entry 7 goes through
            // Integer.parseInt as the timeout, so any non-numeric text throws
            // NumberFormatException. This activity is the timing listener, so when the timer ends,
            // timingDlgDismiss forwards the dialog's own result.
            if (msgList == null) {
                return;
            }
            if (msgList.size() < 9) {
                return;
            }
            TimingDialog.Builder builder = new TimingDialog.Builder(this);
            builder.setSummary(msgList.get(1));
            builder.setMessage(msgList.get(0));
            if (msgList.size() > 5) {
                builder.setTitle(msgList.get(6));
            }

            builder.setTimeout(Integer.parseInt(msgList.get(7)));
            builder.bindContext(context);
            builder.setTimingListener(this);
            // Entry 8 is compared without regard to case. "true" or "TRUE" gives a confirm label
            // and leaves the builder's cancelable setting unchanged. Any other value gives a
            // cancel label and a non-cancelable builder.
            String timerFindTmp = msgList.get(8).toUpperCase();
            String okTitleTmp;
            if (timerFindTmp.equals("TRUE")) {
                okTitleTmp = context.getString(R.string.confirm);
            } else {
                okTitleTmp = context.getString(R.string.cancle);
            }

             if (!timerFindTmp.equals("TRUE")) {
                builder.setCancelable(false);
            }
            // Whatever its label, the button always answers "CANCEL" and then clears the shared
            // slot.
            builder.setOkButton(okTitleTmp,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListResult result = new ListResult();
                            result.setCount(data.getType());
                            result.setMessage(data.getLabel());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("CANCEL");
                            result.setItems(stringVector);
                            mAnalysePresenter.getResultHandler().sendResult(result);

                            mAnalyseDialog.dismiss();
                            mAnalyseDialog = null;
                        }
                    });

            // setCancelable(false) is applied to the built dialog on every path, after the builder
            // setting chosen above.
            mAnalyseDialog = builder.create();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();
        } else if (type == 4
                || type == 5) {

            // Types 4 and 5 still show a dialog when the list is null; they just have no title or
            // gravity. Type 4 always shows the fixed ECU timeout text, while type 5 uses entry 0.
            // OK sends "YES" and clears dlgUiShowData.
            InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(this);
            if (type == 4) {
                if (msgList != null) {
                    builder.setTitle(msgList.get(1));
                }
                builder.setMessage(context.getString(R.string.str_ecu_time_out_dlg));
            } else if (msgList != null) {
                builder.setTitle(msgList.get(1));
                builder.setMessage(msgList.get(0));
            }
            if (msgList != null) {
                builder.setGravityName(msgList.get(6));
            }

            builder.setOkButton(context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListResult result = new ListResult();
                            result.setCount(data.getType());
                            result.setMessage(data.getLabel());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("YES");
                            result.setItems(stringVector);
                            mAnalysePresenter.getResultHandler().sendResult(result);

                            dialog.dismiss();
                            mAnalyseDialog = null;
                            dlgUiShowData = null;
                        }
                    });
            mAnalyseDialog = builder.build();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();

        } else if (type == 6) {
            // Type 6 saves the current bin file under a user-chosen name. Input is trimmed,
            // rejected when empty or invalid, and given a ".bin" suffix. For example, " run1 "
            // becomes "run1.bin". Each rejection shows a toast and returns before any result is
            // sent or the dialog is dismissed.
            if (msgList == null) {
                return;
            }

            if (msgList.size() < 4) {
                return;
            }

            final EditTextDialog.EditTextDialogBuilder builder = new EditTextDialog.EditTextDialogBuilder(
                    getActivity());
            builder.setTitle(context.getString(R.string.str_alert_rename));
            builder.setPositiveButton(
                    context.getString(R.string.str_alert_info_yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = builder.getMessageText().trim();
                            if ("".equals(name)) {
                                Toast.makeText(context,
                                        R.string.str_alert_name_null,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (!ConfigStore.isValidFileName(name)) {
                                Toast.makeText(context,
                                        R.string.str_alert_name_error,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            name = name + ".bin";

                            CommonUtils.scanMediaFile(context);
                            // The target folder is bin_file under the storage root and is created
                            // if missing. An existing .bin file with the same name stops the save.
                            String path = StoragePaths.rootDir + File.separator + "bin_file"
                                    + File.separator;

                            File file = new File(path);
                            if (!file.exists())
                                file.mkdirs();

                            File[] binFiles = file.listFiles(new FileFilters.BinFileFilter());
                            for (File f : binFiles) {
                                if (f.getName().equals(name)) {
                                    Toast.makeText(context,
                                            R.string.str_alert_name_exist,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // The copy happens before "YES" is sent, so the answer follows the
                            // attempt to write the file.
                            ConfigStore.copyFile(AppConfig.binFilePath, path, name);

                            ListResult result = new ListResult();
                            result.setCount(data.getType());
                            result.setMessage(data.getLabel());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("YES");
                            result.setItems(stringVector);
                            mAnalysePresenter.getResultHandler().sendResult(result);

                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    context.getString(R.string.str_alert_info_no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListResult result = new ListResult();
                            result.setCount(data.getType());
                            result.setMessage(data.getLabel());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("NO");
                            result.setItems(stringVector);
                            mAnalysePresenter.getResultHandler().sendResult(result);
                            dialog.dismiss();
                        }
                    });
            mAnalyseDialog = builder.build();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();
        }  else if (type == 7) {
            // Type 7 asks for a VIN. The trimmed input is rejected when it is empty, when
            // ConfigStore.isInvalidVin flags it, or when it is shorter than 17 characters.
            if (msgList == null) {
                return;
            }

            if (msgList.size() < 4) {
                return;
            }

            final EditTextDialog.EditTextDialogBuilder builder = new EditTextDialog.EditTextDialogBuilder(
                    getActivity());
            builder.setTitleRes(R.string.str_alert_info_setvin);
            builder.setPositiveButton(
                    context.getString(R.string.str_alert_info_yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = builder.getMessageText().trim();
                            if ("".equals(name)) {
                                ToastUtil
                                        .showToastWithDuration(
                                                context,
                                                context.getResources()
                                                        .getText(
                                                                R.string.problem_feedback_vin_input),
                                                Toast.LENGTH_SHORT);
                                return;
                            } else if (ConfigStore.isInvalidVin(name)
                                    || name.length() < 17) {
                                ToastUtil
                                        .showToastWithDuration(
                                                context,
                                                context.getResources()
                                                        .getText(
                                                                R.string.problem_feedback_edit_vin),
                                                Toast.LENGTH_SHORT);
                                return;
                            }
                            // The accepted VIN is stored both in the vehicle data and as the
                            // presenter's current VIN before "YES" is sent.
                            mAnalysePresenter.getVehicleData().setVin(name);

                            ListResult result = new ListResult();
                            result.setMessage(data.getLabel());
                            result.setCount(data.getType());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("YES");
                            result.setItems(stringVector);
                            mAnalysePresenter.setCurrentVin(name);
                            mAnalysePresenter.getResultHandler().sendResult(result);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    context.getString(R.string.str_alert_info_no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListResult result = new ListResult();
                            result.setCount(data.getType());
                            result.setMessage(data.getLabel());
                            Vector<String> stringVector = new Vector<String>();
                            stringVector.add("NO");
                            result.setItems(stringVector);
                            mAnalysePresenter.getResultHandler().sendResult(result);
                            dialog.dismiss();
                        }
                    });
            mAnalyseDialog = builder.build();
            mAnalyseDialog.setOwnerActivity(this);
            mAnalyseDialog.setCancelable(false);
            mAnalyseDialog.show();
        }

    }

    /**
     * These callbacks are empty in this class. Subclasses override the ones their screen needs.
     */
    @Override
    public void updateControlState(UiShowData data) {
    }

    @Override
    public void notifyActiveResult(UiShowData data) {
    }

    @Override
    public void getUiShowDataText(UiShowData data) {
    }

    public void callFunction(UiShowData uiShowData) {
    }

    @Override
    public void updateUIMsg(UiShowData data) {
    }

    /**
     * Hook for type 9 in showUIMsg. It is empty here.
     */
    public void showMeasuredupdate(UiShowData data){

    }

    /**
     * Maps data.getType() to a screen. Types 4 and 9 go to overridable hooks, and type 5 is
     * ignored. Types 6 and 19 hand the data to the target class through a static field and start
     * it with no extra and no animation. The remaining mapped types pass the data as the
     * "UIShowData" extra and slide in from the right.
     */
    @Override
    public void showUIMsg(UiShowData data) {
        Intent intent = new Intent();
        if (data.getType() == 0) {
            intent.setClass(this, ShowDTCActivity.class);
        } else if (data.getType() == 10) {
            intent.setClass(this, ShowDTCActivity.class);
            intent.putExtra("DTCType", "1");
        } else if (data.getType() == 1) {
            intent.setClass(this, FreezeFrameDTCDlg.class);
        } else if (data.getType() == 2) {
            intent.setClass(this, FreezeFrameDataStreamDataDlg.class);
        } else if (data.getType() == 3) {
            // With auto-read on and select mode off, the data stream selection screen is skipped
            // and the presenter starts reading at once.
            if (!BluetoothConnector.getInstance().isDataStreamSelectMode()
                    && BluetoothConnector.getInstance().isAutoReadMode()) {
                mAnalysePresenter.startReadDataStream();
                return;
            }
            intent.setClass(this, DataStreamSelectDlg.class);
        } else if (data.getType() == 4) {
            showDataStreamData(data);
            return;
        } else if (data.getType() == 5) {
            return;
        } else if (data.getType() == 6) {
            intent.setClass(this, VehicleInfoDlg.class);
            VehicleInfoDlg.uiShowData = data;
            startActivity(intent);
            return;
        } else if (data.getType() == 7){
            intent.setClass(this,FunctionListActivity.class);
        } else if(data.getType() == 11){
            intent.setClass(this,ShowMaintencePeriod.class);
        } else if(data.getType() == 13){
            // Type 13 is the only case here that adds NEW_TASK with CLEAR_TOP, so an existing
            // SelectFileActivity is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this,SelectFileActivity.class);
        }

        else if(data.getType() == 12){
            intent.setClass(this,MeasuredActivity.class);
        }

        else if(data.getType() == 9){
            showMeasuredupdate(data);
            return;
        }

        else if(data.getType() == 19){
            intent.setClass(this, ShowOnBoardTestInfoActivity.class);
            ShowOnBoardTestInfoActivity.uiShowData = data;
            startActivity(intent);
            return;
        }
        intent.putExtra("UIShowData", data);
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    /**
     * Hook for type 4 in showUIMsg. It is empty here.
     */
    public void showDataStreamData(UiShowData data){}

    @Override
    public void callBeginReadDs(UiShowData data) {
    }

    @Override
    public void callEndReadDs(UiShowData data) {
    }

    /**
     * Forwards the result built by TimingDialog unchanged. The shared dialog slot is not cleared
     * here.
     */
    @Override
    public void timingDlgDismiss(final ListResult result) {
        mAnalysePresenter.getResultHandler().sendResult(result);
    }

}
