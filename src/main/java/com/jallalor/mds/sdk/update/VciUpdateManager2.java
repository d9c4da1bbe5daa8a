/*
 * Runs a firmware update of a connected device over a TransferController. start() takes over the
 * controller's receive listener and, 30 ms later, asks the device for its info; the reply decides
 * whether an SDK image, an APP image or both are flashed. Each device frame arrives in
 * receiveData, which moves a command state machine forward on ACKs and then hands each image to a
 * YModem sender, whose replies come back through handleYModemData. Dialog changes, failures and
 * completion all go through one main-looper Handler keyed by message codes 0–11. The shared fields
 * command and downloadType hold the session state between frames.
 */
package com.jallalor.mds.sdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.datatransfer.TransferController;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.upgrade.command.CommandType;
import com.jallalor.mds.sdk.upgrade.command.DownloadType;
import com.jallalor.mds.sdk.upgrade.command.Callback2;
import com.jallalor.mds.sdk.update.dialog.UpdateProgressDialog;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;
import com.jallalor.mds.sdk.upgrade.model.VciInfo;
import com.jallalor.mds.sdk.upgrade.util.FirmwareUtils;
import com.jallalor.mds.sdk.upgrade.util.FrameChecker;
import com.jallalor.mds.sdk.ymodem.YModemListener;
import com.jallalor.mds.sdk.ymodem.YModemTransfer;

import java.io.File;
import java.util.List;

/**
 * Single instance that acts as the transfer's receive listener only for the length of an update.
 * The setters must be called before start() with a non-empty list, because requestVciInfo sends
 * through transfer and the dialogs need activity.
 */
public class VciUpdateManager2 implements IReceiveDataListener {
    private static final String TAG = "DataTransfer";
    
    private static VciUpdateManager2 instance;
    
    private TransferController transfer;
    /**
     * Listener that was installed before the session began; resetUpdateState puts it back.
     */
    private IReceiveDataListener savedListener;
    
    private List<FirmwareInfo> firmwareFiles;
    private Activity activity;
    private UpdateProgressDialog progressDialog;
    private Callback2 callback;
    
    private YModemTransfer yModem;
    /**
     * Last command sent, or the state now awaited. receiveData reads every incoming frame against
     * this value.
     */
    private CommandType command = CommandType.CMD_NULL;
    /**
     * Image in progress. The SDK image always goes first; when its START_PROGRAM_CMD is
     * acknowledged, the session switches to the APP image if appFile is set.
     */
    private DownloadType downloadType = DownloadType.DOWNLOAD_NULL;
    private VciInfo vciInfo;
    /**
     * Temporary copy of the image being sent. deleteTempFile removes it after YModem success or
     * failure.
     */
    private FirmwareInfo currentFile;
    
    private FirmwareInfo appFile;
    private FirmwareInfo sdkFile;

    private boolean skipCallback = false;

    private boolean updating = false;
    /**
     * During the file-name step, remembers a lone ACK byte (6) so that a following lone 'C' (67)
     * is passed on as the pair {6, 67}, as if both had come in one frame.
     */
    private boolean ackPending = false;
    /**
     * Posts every dialog change and step to the main looper, so code that posts these codes need
     * not be on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 0 and 1 show the dialog with the SDK or APP tip and reset progress to 0 of
                // 100.
                case 0:
                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setTip(R.string.vci_update_download_sdk);
                        progressDialog.setProgress(0, 100);
                    }
                    break;
                case 1:
                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setTip(R.string.vci_update_download_app);
                        progressDialog.setProgress(0, 100);
                    }
                    break;
                case 2:
                    if (progressDialog != null) {
                        progressDialog.setProgress(msg.arg1, msg.arg2);
                    }
                    break;
                // General failure: the session is torn down before the failed dialog appears.
                case 4:
                    resetUpdateState();
                    if (progressDialog != null) {
                        progressDialog.showFailed(R.string.vci_update_failed);
                    }
                    break;
                // onFinish runs only on completion or an empty file list. The failure
                // paths 4, 6 and 7 leave the dialog showing and never call it.
                case 5:
                    dismissDialog();
                    resetUpdateState();
                    finishCallback();
                    break;
                case 6:
                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.showFailed(R.string.str_tpms_send_cmd_failed);
                    }
                    resetUpdateState();
                    break;
                // Init failure (READ_VCI_INFO was NAKed). The dialog is created if missing,
                // because requestVciInfo only creates it after a successful send.
                case 7:
                    resetUpdateState();
                    if (progressDialog == null) {
                        progressDialog = UpdateProgressDialog.create(activity);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    progressDialog.showFailed(R.string.vci_init_failed);
                    break;
                // Codes 10 and 11 run the session steps on the main thread rather than in the
                // caller's context.
                case 10:
                    requestVciInfo();
                    break;
                case 11:
                    startDownload();
                    break;
            }
        }
    };
    
    private VciUpdateManager2() {
    }
    
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static VciUpdateManager2 getInstance() {
        if (instance == null) {
            synchronized (VciUpdateManager2.class) {
                instance = new VciUpdateManager2();
            }
        }
        return instance;
    }

    /**
     * Suppresses onFinish both for an empty file list and on completion.
     */
    public VciUpdateManager2 setSkipCallback(boolean skipCallback){
        this.skipCallback = skipCallback;
        return this;
    }
    
    public VciUpdateManager2 setTransfer(TransferController transfer) {
        this.transfer = transfer;
        return this;
    }
    
    public VciUpdateManager2 setFirmwareFiles(List<FirmwareInfo> files) {
        this.firmwareFiles = files;
        return this;
    }
    
    public VciUpdateManager2 setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
    
    public VciUpdateManager2 setCallback(Callback2 callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Synchronized together with isUpdating, so readers see the value that was last written.
     */
    public synchronized void setUpdating(boolean updating) {
        Logger.e(TAG, "setUpdating(): " + updating);
        this.updating = updating;
    }
    
    /**
     * A null or empty list finishes at once without contacting the device; otherwise command is
     * cleared so the first frames are not read against a previous session's state.
     */
    public void start() {
        if (firmwareFiles == null || firmwareFiles.size() == 0) {
            finishCallback();
            setUpdating(false);
            return;
        }
        command = CommandType.CMD_NULL;
        setUpdating(true);
        beginUpdateSession();
    }
    
    /**
     * Posts code 4 only while a session is running, which resets the session and shows the failed
     * dialog.
     */
    public void abortIfUpdating() {
        if (isUpdating()) {
            notifyUpdateFailed();
        }
    }

    @Override
    public void receiveData(byte[] arr, int len) {
        try {
            Logger.e(TAG, "receiveData: " + HexUtils.toHexString(arr, 0, len) + " vciCommond: " + command);
            // reply to READ_VCI_INFO: pick the firmware files that need to be flashed
            if (command == CommandType.READ_VCI_INFO && arr[0] == (byte) 0xC4) {
                vciInfo = FirmwareUtils.parseVciInfo(arr, len);
                sdkFile = FirmwareUtils.selectLatestFirmware(firmwareFiles, vciInfo, "SDK");
                appFile = FirmwareUtils.selectLatestFirmware(firmwareFiles, vciInfo, "APP");
                
                if (sdkFile != null) {
                    downloadType = DownloadType.DOWNLOAD_SDK_BIN;
                    command = CommandType.UPDATE_CMD;
                    handler.sendEmptyMessage(0);
                } else if (appFile != null) {
                    downloadType = DownloadType.DOWNLOAD_APP_BIN;
                    command = CommandType.UPDATE_CMD;
                    handler.sendEmptyMessage(1);
                } else {
                    command = CommandType.CMD_NULL;
                }
                
                // When no image is newer, completion (code 5) is posted, so onFinish still runs
                // unless it is skipped.
                if (command != CommandType.CMD_NULL) {
                    sendCommand(command);
                } else {
                    notifyUpdateComplete();
                }
                return;
            }

            // Ignored frames must be filtered before the NAK, error and ACK checks so they cannot
            // move the state machine.
            if (FrameChecker.isIgnoredFrame(arr, len)) return;
            
            // A NAK to the force command is treated like its ACK and still proceeds to the
            // download command; a NAK in any other state fails the session.
            if (FrameChecker.isNakFrame(arr, len)) {
                if (command == CommandType.READ_VCI_INFO) {
                    notifyInitFailed();
                } else if (command == CommandType.BLUETOOTH_COMMUNICATION_FORCE_CMD) {
                    prepareDownloadCommand();
                    if (command != CommandType.CMD_NULL) {
                        sendCommand(command);
                    }
                } else {
                    notifyUpdateFailed();
                }
                return;
            }

            if (FrameChecker.isErrorFrame(arr, len)) {
                notifyUpdateFailed();
                return;
            }
            
            // acknowledged: advance to the next command of the update sequence
            if (FrameChecker.isAckFrame(arr, len)) {
                // Normal order: UPDATE_CMD, then AA_CMD, then RESTART_CMD, then
                // BLUETOOTH_COMMUNICATION_FORCE_CMD, then DOWNLOAD_SDK_CMD or DOWNLOAD_APP_CMD,
                // and after the YModem transfer START_PROGRAM_CMD.
                switch (command) {
                    case UPDATE_CMD:
                        command = CommandType.AA_CMD;
                        break;
                    case AA_CMD:
                        command = CommandType.RESTART_CMD;
                        break;
                    case RESTART_CMD:
                        command = CommandType.BLUETOOTH_COMMUNICATION_FORCE_CMD;
                        break;
                    case BLUETOOTH_COMMUNICATION_FORCE_CMD:
                        prepareDownloadCommand();
                        break;
                    case START_PROGRAM_CMD:
                        switch (downloadType) {
                            case DOWNLOAD_SDK_BIN:
                                if (appFile != null) {
                                    downloadType = DownloadType.DOWNLOAD_APP_BIN;
                                    command = CommandType.UPDATE_CMD;
                                } else {
                                    command = CommandType.CMD_NULL;
                                    notifyUpdateComplete();
                                }
                                break;
                            case DOWNLOAD_APP_BIN:
                                command = CommandType.CMD_NULL;
                                notifyUpdateComplete();
                                break;
                            default :
                                command = CommandType.CMD_NULL;
                                break;
                        }
                        break;
                    // An ACK in any other state clears command, so nothing further is sent.
                    default :
                        command = CommandType.CMD_NULL;
                        break;
                }
                if (command != CommandType.CMD_NULL) {
                    sendCommand(command);
                }
                return;
            }
            
            // 0x43 ('C') after a download command means the device is ready for YModem.
            // startDownload is posted rather than called so that it runs on the main looper.
            if (arr[0] == (byte) 0x43 && (command == CommandType.DOWNLOAD_SDK_CMD || 
                    command == CommandType.DOWNLOAD_APP_CMD)) {
                handler.sendEmptyMessage(11);
                return;
            } else if (command == CommandType.DOWNLOAD_SDK || 
                    command == CommandType.DOWNLOAD_APP) {
                handleYModemData(arr, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyUpdateFailed();
        }
    }

    public VciInfo getVciInfo() {
        return vciInfo;
    }
    
    public synchronized boolean isUpdating() {
        return updating;
    }
    
    /**
     * The command is recorded only if its bytes went out. On failure command keeps its previous
     * value, and sendBytes has already posted code 6.
     */
    public boolean sendCommand(CommandType sendCommand) {
        LogSaveUtils.getInstance().saveDiagLog("send cmd to vci ==>>" + HexUtils.toHex(sendCommand.getCmdDatas()));
        if (sendBytes(sendCommand.getCmdDatas(), sendCommand.getCmdDatas().length)) {
            command = sendCommand;
            return true;
        }
        return false;
    }
    
    /**
     * A failed write posts code 6, which shows the send-failed dialog and resets the session.
     */
    public boolean sendBytes(byte[] sendDatas, int length) {
        if (transfer.sendDataToDevice(sendDatas, length)) {
            return true;
        }
        
        handler.sendEmptyMessage(6);
        return false;
    }
    
    /**
     * Switches the transfer into YModem mode before the download command is sent. With no download
     * type, command becomes CMD_NULL and callers send nothing.
     */
    private void prepareDownloadCommand() {
        switch (downloadType) {
            case DOWNLOAD_SDK_BIN:
                command = CommandType.DOWNLOAD_SDK_CMD;
                transfer.setYmodemMode(true);
                break;
            case DOWNLOAD_APP_BIN:
                command = CommandType.DOWNLOAD_APP_CMD;
                transfer.setYmodemMode(true);
                break;
            default :
                command = CommandType.CMD_NULL;
                break;
        }
    }
    
    /**
     * Acts only when command and downloadType agree. It copies the image to a temporary file and
     * sets command to DOWNLOAD_SDK or DOWNLOAD_APP, so later frames go to handleYModemData. The
     * file is offered as name plus ".bin" with an empty target directory.
     */
    private void startDownload() {
        if (command == CommandType.DOWNLOAD_SDK_CMD && 
                downloadType == DownloadType.DOWNLOAD_SDK_BIN) {
            if (sdkFile != null) {
                handler.sendEmptyMessage(0);
                currentFile = FirmwareUtils.copyFirmwareToTmp(sdkFile);
                command = CommandType.DOWNLOAD_SDK;
                downloadType = DownloadType.DOWNLOAD_SDK_BIN;
            } else {
                currentFile = null;
            }
        } else if (command == CommandType.DOWNLOAD_APP_CMD && 
                downloadType == DownloadType.DOWNLOAD_APP_BIN) {
            if (appFile != null) {
                handler.sendEmptyMessage(1);
                currentFile = FirmwareUtils.copyFirmwareToTmp(appFile);
                command = CommandType.DOWNLOAD_APP;
                downloadType = DownloadType.DOWNLOAD_APP_BIN;
            } else {
                currentFile = null;
            }
        }
        
        // With no image to send, completion is posted instead of a transfer.
        if (currentFile != null) {
            startYModemTransfer(currentFile.getFilePath(), currentFile.getFileName() + 
                    ".bin", "");
        } else {
            notifyUpdateComplete();
        }
    }
    
    /**
     * Dismisses any leftover dialog first. A new dialog is created only after a successful send,
     * and it stays hidden until code 0 or 1 shows it.
     */
    private void requestVciInfo() {
        dismissDialog();
        if (sendCommand(CommandType.READ_VCI_INFO)) {
            if (progressDialog == null) {
                progressDialog = UpdateProgressDialog.create(activity);
            }
        } else {
            resetUpdateState();
        }
    }
    
    // Passes the device's replies on to the YModem sender according to its current step
    private void handleYModemData(byte[] arr, int len) {
        byte[] tmp = null;
        // The step comes from YModemTransfer's static currentStep; steps 0 to 4 match the log
        // labels below.
        int step = YModemTransfer.currentStep;
        if (step == 0) {
            Logger.e(TAG, "receive YModem.STEP_HELLO Data:" + 
                    FirmwareUtils.toHexString(arr, len));
            tmp = new byte[len];
            System.arraycopy(arr, 0, tmp, 0, len);
        } else if (step == 1) {
            Logger.e(TAG, "receive YModem.STEP_FILE_NAME Data:" + 
                    FirmwareUtils.toHexString(arr, len));
            // Example: the device sends 0x06 and then 0x43 as separate one-byte frames. The first
            // sets ackPending, and the second delivers {6, 67}. If two ACKs arrive in a row, the
            // second is passed on alone. Frames longer than two bytes are dropped at this step.
            if (len == 1) {
                if (arr[0] == 6) {
                    if (!ackPending) {
                        ackPending = true;
                    } else {
                        yModem.onReceiveData(new byte[] { arr[0] });
                    }
                } else if (arr[0] == 67) {
                    if (ackPending) {
                        yModem.onReceiveData(new byte[] { 6, 67 });
                        ackPending = false;
                    } else {
                        yModem.onReceiveData(new byte[] { arr[0] });
                    }
                } else {
                    yModem.onReceiveData(new byte[] { arr[0] });
                }
            } else if (len == 2) {
                if ((arr[0] == 6) && arr[1] == 67) {
                    yModem.onReceiveData(new byte[] { arr[0], arr[1] });
                } else {
                    tmp = new byte[len];
                    System.arraycopy(arr, 0, tmp, 0, len);
                    yModem.onReceiveData(tmp);
                }
            }
        } else if (step == 2) {
            Logger.e(TAG, "receive YModem.STEP_FILE_BODY Data:" + 
                    FirmwareUtils.toHexString(arr, len));
            tmp = new byte[len];
            System.arraycopy(arr, 0, tmp, 0, len);
            yModem.onReceiveData(tmp);
        } else if (step == 3) {
            Logger.e(TAG, "receive YModem.STEP_EOT Data:" + 
                    FirmwareUtils.toHexString(arr, len));
            // At the EOT step only the first byte is forwarded, whatever the frame length.
            yModem.onReceiveData(new byte[] { arr[0] });
        } else if (step == 4) {
            Logger.e(TAG, "receive YModem.STEP_END Data:" + 
                    FirmwareUtils.toHexString(arr, len));
            tmp = new byte[len];
            System.arraycopy(arr, 0, tmp, 0, len);
            yModem.onReceiveData(tmp);
        }
    }
    
    /**
     * ackPending is reset so that a leftover ACK from an earlier file cannot pair with this file's
     * first 'C'.
     */
    private void startYModemTransfer(String path, String fileName, String targetDir) {
        ackPending = false;
        YModemTransfer.YModemTransferBuilder builder = new YModemTransfer.YModemTransferBuilder();
    
        builder.setFilePath(path);
        builder.setFileName(fileName);
        builder.setTargetDir(targetDir);
        builder.setListener(new YModemListener() {
    
            @Override
            public void onProgress(int numOfBlock, int totalBlocks) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = numOfBlock;
                msg.arg2 = totalBlocks;
                handler.sendMessage(msg);
            }
    
            @Override
            public void onSuccess() {
                // The transfer leaves YModem mode first, so the ACK to START_PROGRAM_CMD is read
                // by the normal frame checks in receiveData.
                transfer.setYmodemMode(false);
                command = CommandType.START_PROGRAM_CMD;
                // START_PROGRAM_CMD goes through sendBytes, so a failed send posts message 6. Its
                // ACK then either moves on to the APP image or completes the update.
                sendBytes(command.getCmdDatas(), command.getCmdDatas().length);
                deleteTempFile();
            }
    
            @Override
            public void onFailed(String mMessage) {
                // Leaves YModem mode and fails the session through code 4, then removes the
                // temporary copy.
                transfer.setYmodemMode(false);
                notifyUpdateFailed();
                deleteTempFile();
            }
    
            @Override
            public void onDataReady(byte[] dataBuffer) {
                if (YModemTransfer.currentStep == 0) {
                    Logger.e(TAG, "onDataReady STEP_HELLO");
                } else {
                    transfer.sendDataToDevice(dataBuffer, dataBuffer.length);
                }
            }
        });
        
        yModem = builder.build();
        yModem.start();
    }
    
    /**
     * skipCallback suppresses onFinish both on completion and for an empty list.
     */
    private void finishCallback() {
        if (callback != null && !skipCallback) {
            callback.onFinish();
        }
    }
    
    private void notifyUpdateFailed() {
        handler.sendEmptyMessage(4);
    }
    
    /**
     * Returns receiving to the saved listener, leaves YModem mode, clears updating and stops any
     * YModem sender. Codes 4 to 7 and a failed info request all end here.
     */
    private void resetUpdateState() {
        if (transfer != null) {
            transfer.setReceiveDataListener(savedListener);
            transfer.setYmodemMode(false);
        }
        setUpdating(false);
        if (yModem != null) {
            yModem.stop();
        }
    }
    
    private void notifyUpdateComplete() {
        handler.sendEmptyMessage(5);
    }
    
    /**
     * Clears the field so that the next request creates a fresh dialog.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    private void deleteTempFile() {
        if (currentFile == null) return;
        File file = new File(currentFile.getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }
    
    private void notifyInitFailed() {
        handler.sendEmptyMessage(7);
    }
    
    /**
     * The current listener is saved before it is replaced, so resetUpdateState can restore it. The
     * info request follows 30 ms later as code 10.
     */
    private void beginUpdateSession() {
        if (transfer != null) {
            savedListener = transfer.getReceiveDataListener();
            transfer.setReceiveDataListener(this);
        }
        handler.sendEmptyMessageDelayed(10, 30);
    }
}
