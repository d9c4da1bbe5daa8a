/*
 * Drives a tire-pressure module reached either over USB or over an inner serial port. It probes
 * which one answers, reads the module's program info, and if that differs from the bin file name
 * it steps the module through a command chain and sends the decrypted file over YModem. Outgoing
 * commands go through sendCmdToDevice, which records the last command in tpmsCmd; receiveData
 * reads each reply according to that field and posts the next step. Timeouts, dialog updates and
 * result callbacks all run as messages on a main-looper Handler, so removeMessages on a reply is
 * what cancels a pending timeout. The listener gets 0 for success and 2 for failure or offline.
 */
package com.jallalor.mds.sdk.tpms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.datatransfer.TransferController;
import com.jallalor.mds.sdk.ymodem.YModemListener;
import com.jallalor.mds.sdk.ymodem.YModemTransfer;
import com.jallalor.mds.sdk.usb.UsbDataTransfer;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class TPMSDevice implements IReceiveDataListener {
	private static final String TAG = "DataTransfer";

	private static TPMSDevice instance;
	private Handler handler;
	/**
	 * Message codes for the handler below; several are posted with a delay so that a matching
	 * reply can remove them before they fire.
	 */
	private static final int SHOW_UPDATE_APP = 1;
	private static final int SHOW_UPDATE_PROGRESS = 2;
	private static final int SHOW_UPDATE_FAILED = 4;
	private static final int SHOW_UPDATE_SUCCESS = 5;
	private static final int SHOW_SEND_CMD_ERROR = 6;
	private static final int SHOW_NO_DEVICE = 7;
	private static final int SHOW_READ_DEVICE_INFO = 8;
	private static final int SHOW_DATA_READY_TIMEOUT = 9;
	private static final int SHOW_TPMS_OFFLINE = 10;
	private static final int CHECK_INNER_TPMS_TIMEOUT = 11;
	private static final int CHECK_OUT_SIDE_TPMS_TIMEOUT = 12;
	private static final int START_YMODEM_DOWNLOAD = 13;
	private static final int DELAY_SEND_C3_CMD = 14;

	private static final int INNER_TPMS_ONLINE = 15;
	private static final int OUT_SIDE_TPMS_ONLINE = 16;
	private static final int CHECK_INNER_TPMS_DELAY = 17;
	private static final int CHECK_OUT_SIDE_TPMS_DELAY = 18;

	private static final int YMODEM_SHOW_DATA_READY_TIMEOUT = 19;

	private static final int SHOW_UPDATE_SDK = 0;

	/**
	 * Last command written successfully; receiveData branches on it, and null means no reply is
	 * expected, so a late reply after a timeout does nothing.
	 */
	private TpmsCmd tpmsCmd;
	private YModemTransfer ymodem;
	/**
	 * For module type 1 this is true after the first single ACK, so that the following 'C' is
	 * forwarded to the YModem sender as ACK plus 'C'.
	 */
	private boolean isYmodemFileNameACK;

	private Context context;
	private TpmsResultListener tpmsResult;
	private TpmsProgressDialog updateDialog;
	private TransferController dataTransfer;
	/**
	 * Listener the transfer had before this object took it over; it is put back when the update
	 * ends or the module is found offline.
	 */
	private IReceiveDataListener protocolDataListener;
	/**
	 * isFirstDetectOutside allows one retry of the USB probe; isNeedUpdate chooses between reading
	 * device info and simply marking the module online.
	 */
	private boolean isOnLine, isUseTpms, isTpmsData, isFirstDetectOutside, isNeedUpdate, isWriteId;

	public boolean isWriteId() {
		return isWriteId;
	}

	public void setIsWriteId(boolean b) {
		isWriteId = b;
	}

	/**
	 * bin文件路径名
	 */
	private String binPath;

	/**
	 * bin文件信息，用于验证搭载程序是否为最新
	 */
	private String binInfo;
	/**
	 * 要下载的bin文件解密后的路径
	 */
	private String downloadFilePath;

	/**
	 * Info string parsed from the CMD_READ_INFO reply and compared with binInfo.
	 */
	private String deviceInfo;

	private int writeProgress;
	private String sensorId;

	public TPMSDevice() {
		tpmsCmd = TpmsCmd.CMD_NULL;
		isYmodemFileNameACK = false;
		isOnLine = false;
		isUseTpms = false;
		isTpmsData = false;
		isFirstDetectOutside = true;
		isNeedUpdate = false;
		isWriteId = false;
		writeProgress = 0;
		sensorId = "";
		// Runs every UI and state step on the main looper, so delayed timeouts and reply-triggered
		// steps are handled one at a time.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_UPDATE_APP:
					if (updateDialog != null) {
						updateDialog.show();
						updateDialog.setTitle(R.string.str_tpms_bin_update);
						updateDialog.setMessage(R.string.tpms_update_download_app);
						updateDialog.showProgress(0, 100);
					}
					break;
				case SHOW_UPDATE_SDK:
					if (updateDialog != null) {
						updateDialog.show();
						updateDialog.setTitle(R.string.str_tpms_bin_update);
						updateDialog.setMessage(R.string.tpms_update_download_sdk);
						updateDialog.showProgress(0, 100);
					}
					break;
				case SHOW_UPDATE_PROGRESS:
					if (updateDialog != null) {
						updateDialog.showProgress(msg.arg1, msg.arg2);
					}
					break;
				case SHOW_UPDATE_SUCCESS:
					// The dialog is dismissed and nulled first; then updateFinish restores the
					// listener and deletes the decrypted file, and 0 is reported.
					closeDialog();
					updateFinish();
					upateResultCallback(0);
					break;
				case SHOW_UPDATE_FAILED:
					// Failure restores the stream, shows the failure text, stops any running
					// YModem sender and reports 2.
					updateFinish();
					if (updateDialog != null) {
						updateDialog.show();
						updateDialog.showResult(R.string.str_tpms_dialog_hint_title, R.string.tpms_update_failed);
					}
					if (ymodem != null) {
						ymodem.stop();
					}
					upateResultCallback(2);
					break;
				case SHOW_SEND_CMD_ERROR:
					if (updateDialog != null) {
						updateDialog.show();
						updateDialog.showResult(R.string.str_tpms_dialog_hint_title,
								R.string.str_tpms_send_cmd_failed);
					}
					break;
				case SHOW_READ_DEVICE_INFO:
					readDeviceInfos();
					break;
				case SHOW_DATA_READY_TIMEOUT:
					// No info reply came within 1500 ms; clearing tpmsCmd makes any later reply
					// fall through every branch of receiveData.
					tpmsCmd = null;
					updateFinish();
					if (updateDialog != null) {
						updateDialog.show();
						updateDialog.showResult(R.string.str_tpms_update_failed, R.string.str_tpms_transfer_data_error);
					}
					upateResultCallback(2);
					break;
				case SHOW_TPMS_OFFLINE:
					if (dataTransfer != null) {
						dataTransfer.setReceiveDataListener(protocolDataListener);
					}
					if (updateDialog != null) {
						updateDialog.show();
						updateDialog.showResult(R.string.str_tpms_dialog_hint_title, R.string.str_tpms_offline);
					}
					upateResultCallback(2);
					break;
				case CHECK_INNER_TPMS_TIMEOUT:
					tpmsCmd = null;
					showTpmsOffLine();
					break;
				// The first USB timeout retries the USB probe once without taking the transfer
				// over again; a second timeout falls back to the inner serial port, and shows
				// offline if that has no port.
				case CHECK_OUT_SIDE_TPMS_TIMEOUT:
					tpmsCmd = null;
					if (isFirstDetectOutside) {
						isFirstDetectOutside = false;
						detectOutsideOnline();
					} else {
						if (!detectInnerOnline()) {
							showTpmsOffLine();
						}
					}
					break;
				case OUT_SIDE_TPMS_ONLINE:
				// Both modules continue the same way: with an update requested the device info is
				// read, otherwise the stream goes back to the saved listener and the module counts
				// as online.
				case INNER_TPMS_ONLINE:
					if (isNeedUpdate) {
						readDeviceInfos();
					} else {
						dataTransfer.setReceiveDataListener(protocolDataListener);
						isOnLine = true;
					}
					break;
				case START_YMODEM_DOWNLOAD:
					startYModemDownload(downloadFilePath, "", "");
					break;
				case DELAY_SEND_C3_CMD:
					startUpdate();
					break;
				case CHECK_INNER_TPMS_DELAY:
					// The 200 ms timeout is armed before the probe is sent; an online or
					// need-update reply in receiveData removes it.
					handler.sendEmptyMessageDelayed(CHECK_INNER_TPMS_TIMEOUT, 200);
					sendCmdToDevice(TpmsCmd.CMD_INNER_IDLE);
					break;
				case CHECK_OUT_SIDE_TPMS_DELAY:
					handler.sendEmptyMessageDelayed(CHECK_OUT_SIDE_TPMS_TIMEOUT, 200);
					sendCmdToDevice(TpmsCmd.CMD_OUTSIDE_IDLE);
					break;
				case YMODEM_SHOW_DATA_READY_TIMEOUT:
					// YModem showed no new send, success or failure within the armed delay.
					updateFail();
					break;
				default:
					break;
				}
			}
		};
	}

	public int getWriteProgress() {
		return this.writeProgress;
	}

	public String getSensorId() {
		return this.sensorId;
	}

	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static TPMSDevice getInstance() {
		if (instance == null) {
			synchronized (TPMSDevice.class) {
				instance = new TPMSDevice();
			}
		}
		return instance;
	}

	public boolean isUseTpms() {
		return isUseTpms;
	}

	public boolean isTpmsData() {
		return isTpmsData;
	}

	public boolean isOnLine() {
		return isOnLine;
	}

	public void setOnLine(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}

	public void setTpmsData(boolean isTpmsData) {
		this.isTpmsData = isTpmsData;
	}

	public void setUseTpms(boolean isUseTpms) {
		this.isUseTpms = isUseTpms;
	}

	public void setWriteProgress(int writeProgress) {
		this.writeProgress = writeProgress;
		Log.i(TAG,"TPMSDevice setWriteProgress: "+writeProgress);
	}

	/**
	 * Takes the progress from byte 6 of a frame that matches the fixed six-byte header, mapping
	 * one marker value to 0. It then posts a message on the EventBus so subscribers can read
	 * getWriteProgress.
	 */
	public void handleWriteProgressData(byte[] datas) {
		if (datas.length < 7) {
			return;
		}
		if (datas[0] == (byte) 0xe0 && datas[1] == 0x00 && datas[2] == 8
				&& datas[3] == 0x00 && datas[4] == 0x02 && datas[5] == 0x03
				) {
			if (datas[6] == (byte)0xeb) {
				setWriteProgress(0);
			} else {
				setWriteProgress(datas[6]);
			}
			Message msg = new Message();
			msg.what = 100009;
			EventBus.getDefault().post(msg);
		}
	}

	public void setTpmsResult(TpmsResultListener tpmsResult) {
		this.tpmsResult = tpmsResult;
	}

	/**
	 * Every header match also sets sensorId: with eight or more bytes, bytes 4 to 7 become a hex
	 * string; with fewer, sensorId is cleared.
	 */
	public boolean isWriteIdCmd(byte[] datas) {
		if (datas.length < 4) {
			return false;
		}
		if (datas[0] == (byte) 0x72 && datas[1] == 0x00 && datas[2] == 0x0d && datas[3] == 0x02) {
			if (datas.length >= 8) {
				sensorId = HexUtils.toHexString(datas, 4, 4);
			} else {
				sensorId = "";
			}
			return true;
		}
		return false;
	}

	/**
	 * 接收数据、判断是否需要更新
	 * 
	 * @param binPath    bin文件的路径
	 */
	public void detectDeviceOnlineState(Context context, TpmsResultListener tpmsResult, String binPath) {
		// binInfo is the file name between the last '/' and the last '.', so
		// "/sdcard/tpms/V1.2.bin" gives "V1.2". The path needs a '.' after its last '/' for the
		// substring to succeed.
		this.context = context;
		this.tpmsResult = tpmsResult;

		binPath = FileUtils2.resolvePath(binPath);
		this.binPath = binPath;
		binInfo = binPath.substring(binPath.lastIndexOf("/") + 1, binPath.lastIndexOf("."));
		updateDialog = TpmsProgressDialog.create(context);
		detectDeviceOnlineState(true);
	}

	/**
	 * Resets the probe state and tries USB first, then the inner port. Offline is shown at once
	 * only when neither can be addressed; otherwise the outcome arrives later through replies or
	 * timeouts.
	 */
	public void detectDeviceOnlineState(boolean isNeedUpdate) {
		isFirstDetectOutside = true;
		isOnLine = false;
		isUseTpms = true;
		this.isNeedUpdate = isNeedUpdate;
		if (!detectOutsideOnline() && !detectInnerOnline()) {
			showTpmsOffLine();
		}
	}

	/**
	 * Returns true only when the USB transfer reports isLoggingEnabled and an opened device exists
	 * after the refresh; only the first attempt takes the transfer over.
	 */
	private boolean detectOutsideOnline() {
		if (!UsbDataTransfer.getInstance().isLoggingEnabled()) {
			return false;
		} else {
			UsbDataTransfer.getInstance().refreshDevice();
			if (!UsbDataTransfer.getInstance().isDeviceOpened()) {
				return false;
			} else {
				if (isFirstDetectOutside) {
					setDataTransfer(UsbDataTransfer.getInstance());
				}
				sendCheckOutSideTpmsOnlineCmd();
				return true;
			}
		}
	}

	/**
	 * 搭载程序更新结束后，删除已下载的升级文件
	 */
	private void delectDownloadBinFile() {
		if (downloadFilePath == null) {
			return;
		}
		File downloadFile = new File(downloadFilePath);
		if (downloadFile.exists()) {
			downloadFile.delete();
		}
	}

	/**
	 * The old listener is saved before this object replaces it, so updateFinish can restore it.
	 * The USB retry skips this call, which keeps the saved listener from becoming this object.
	 */
	private void setDataTransfer(TransferController transfer) {
		protocolDataListener = transfer.getReceiveDataListener();
		dataTransfer = transfer;
		dataTransfer.setReceiveDataListener(this);
		dataTransfer.setYmodemMode(false);
		if (!dataTransfer.isRunning()) {
			dataTransfer.start(this);
		}
	}

	private void upateResultCallback(int status) {
		if (tpmsResult != null) {
			tpmsResult.onResult(status);
		}
	}

	private void closeDialog() {
		if (updateDialog != null) {
			updateDialog.dismiss();
			updateDialog = null;
		}
	}

	/**
	 * Without a pending update, going offline is silent: the stream returns to the saved listener
	 * and nothing is reported. With one, the dialog is recreated if closeDialog nulled it, and the
	 * handler shows the offline text and reports 2.
	 */
	private void showTpmsOffLine() {
		isOnLine = false;
		if (!isNeedUpdate) {
			if (dataTransfer != null) {
				dataTransfer.setReceiveDataListener(protocolDataListener);
			}
			return;
		}
		// 确保更新Dialog存在
		if (updateDialog == null) {
			updateDialog = TpmsProgressDialog.create(context);
		}
		handler.sendEmptyMessage(SHOW_TPMS_OFFLINE);
	}

	/**
	 * 检测内置搭载模块是否在线
	 */
	private boolean detectInnerOnline() {
		// A missing serial port means there is no inner module to probe.
		if (InnerSerialPortDevice.getInstance().getSerialPort() == null) {
			DebugLog.log(TAG, "内置胎压匹配仪设备不存在");
			return false;
		} else {
			setDataTransfer(InnerSerialPortDevice.getInstance());
			sendCheckInnerTpmsOnlineCmd();
			return true;
		}
	}

	/**
	 * 发送搭载模块是否在线命令
	 */
	private void sendCheckInnerTpmsOnlineCmd() {
		// The probe is sent 100 ms later by CHECK_INNER_TPMS_DELAY, which also arms the 200 ms
		// timeout.
		handler.sendEmptyMessageDelayed(CHECK_INNER_TPMS_DELAY, 100);
	}

	/**
	 * 发送搭载模块是否在线命令
	 */
	private void sendCheckOutSideTpmsOnlineCmd() {
		handler.sendEmptyMessageDelayed(CHECK_OUT_SIDE_TPMS_DELAY, 100);
	}

	/**
	 * 开始搭载模块程序升级工作（发送C3指令）
	 */
	private void startUpdate() {
		// The result of the send is not checked here; on a failed write sendDataToDevice has
		// already posted SHOW_SEND_CMD_ERROR.
		sendCmdToDevice(TpmsCmd.CMD_UPDATE);
		// 提示升级提示窗体
		handler.sendEmptyMessage(SHOW_UPDATE_SDK);
	}

	/**
	 * 开始获取设备当前搭载版本信息
	 */
	private void readDeviceInfos() {
		// The timeout is armed before sending; if the send fails, updateFinish restores the
		// stream, and the timeout still fires later and reports 2.
		handler.sendEmptyMessageDelayed(SHOW_DATA_READY_TIMEOUT, 1500);
		if (!sendCmdToDevice(TpmsCmd.CMD_READ_INFO)) {
			updateFinish();
		}
	}

	/**
	 * 通过Ymodem协议下载bin文件
	 */
	private void startYModemDownload(String filePath, String fileName, String fileSize) {
		// Reset so that the first single ACK from a type-1 module is treated as the file-name ACK.
		isYmodemFileNameACK = false;
		YModemTransfer.Builder builder = new YModemTransfer.Builder();
		builder.setFilePath(filePath);
		builder.setFileName(fileName);
		builder.setFileSize(fileSize);
		builder.setListener(new YModemListener() {
			@Override
			public void onProgress(int progress, int max) {
				Message msg = new Message();
				msg.what = SHOW_UPDATE_PROGRESS;
				msg.arg1 = progress;
				msg.arg2 = max;
				handler.sendMessage(msg);
			}

			@Override
			public void onSendData(byte[] data) {
				// For type 0 nothing is written here; only the stall timer is armed. For other
				// types, each successful write replaces the timer, so it fires only after 1.5 s
				// with no send.
				if (YModemTransfer.moduleType == 0) {
					handler.sendEmptyMessageDelayed(YMODEM_SHOW_DATA_READY_TIMEOUT, 1500);
				} else {
					handler.removeMessages(YMODEM_SHOW_DATA_READY_TIMEOUT);
					if (dataTransfer.sendDataToDevice(data, data.length)) {
						handler.sendEmptyMessageDelayed(YMODEM_SHOW_DATA_READY_TIMEOUT, 1500);
					} else {
						dataTransfer.setYmodemMode(false);
						updateFail();
					}
				}
			}

			@Override
			public void onFailed(String error) {
				handler.removeMessages(YMODEM_SHOW_DATA_READY_TIMEOUT);
				dataTransfer.setYmodemMode(false);
				updateFail();
			}

			@Override
			public void onSuccess() {
				handler.removeMessages(YMODEM_SHOW_DATA_READY_TIMEOUT);
				dataTransfer.setYmodemMode(false);
				// A finished transfer only moves on to CMD_RELOAD_PROGRAM; success is reported
				// after the reload-check reply.
				sendCmdToDevice(TpmsCmd.CMD_RELOAD_PROGRAM);
			}
		});
		ymodem = builder.build();
		ymodem.start();
		// Initial stall timer, which fires if the sender never calls onSendData.
		handler.sendEmptyMessageDelayed(YMODEM_SHOW_DATA_READY_TIMEOUT, 1500);
	}

	/**
	 * Ymodem下载数据数据处理
	 */
	private void handleYmodemReceiveData(byte[] data, int readLen) {
		// 按模块类型处理收到的数据
		if (YModemTransfer.moduleType == 0) {
			byte[] datas = new byte[readLen];
			System.arraycopy(data, 0, datas, 0, readLen);
		} else if (YModemTransfer.moduleType == 1) {
			// For type 1, the first single ACK (6) is held back as the file-name ACK. The 'C' that
			// follows is then forwarded as ACK plus 'C' together, and later ACKs and other bytes
			// pass straight through.
			if (readLen == 1) {
				if (data[0] == 6) {
					if (!isYmodemFileNameACK) {
						isYmodemFileNameACK = true;
					} else {
						ymodem.receiveData(new byte[] { data[0] });
					}
				} else if (data[0] == 'C') {
					if (isYmodemFileNameACK) {// 上一个ACK是发给文件名的，这个C是开启文件链接
						ymodem.receiveData(new byte[] { 6, 'C' });
						isYmodemFileNameACK = false;
					} else {// 上一个ACK是发给文件内容的，这个C是开启传输文件内容
						ymodem.receiveData(new byte[] { data[0] });
					}
				} else {
					ymodem.receiveData(new byte[] { data[0] });
				}
			} else if (readLen == 2) {
				// 防止ACK和C粘在一起
				if (data[0] == 6 && data[1] == 'C') {
					// ACK and 'C' that arrive in one read are passed on as the same pair.
					ymodem.receiveData(new byte[] { data[0], data[1] });
				} else {
					byte[] datas = new byte[readLen];
					System.arraycopy(data, 0, datas, 0, readLen);
					ymodem.receiveData(datas);
				}
			}
		} else if (YModemTransfer.moduleType == 2) {
			// Types 2 and 4 forward the whole read as a copy trimmed to readLen.
			byte[] datas = new byte[readLen];
			System.arraycopy(data, 0, datas, 0, readLen);
			ymodem.receiveData(datas);
		} else if (YModemTransfer.moduleType == 3) {
			// 只处理收到的第一个字节
			ymodem.receiveData(new byte[] { data[0] });
		} else if (YModemTransfer.moduleType == 4) {
			byte[] datas = new byte[readLen];
			System.arraycopy(data, 0, datas, 0, readLen);
			ymodem.receiveData(datas);
		}
	}

	/**
	 * 解析设备自身的搭载版本信息
	 */
	private String parseDeviceInfoData(byte[] data, int readLen) {
		// Byte 3 holds the length and the text starts at byte 4, one character per byte in
		// ISO-8859-1; for example, length 5 reads bytes 4 to 8.
		int infoLen = 0;
		String info = "";
		try {
			infoLen = data[3] & 0xFF;
			info = new String(data, 4, infoLen, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public void receiveData(byte[] data, int readLen) {
		// Replies are first classified by FileDecryptor as online, need-update or other, then by
		// tpmsCmd. Each step sends the next command, and the successful send updates tpmsCmd,
		// giving READ_INFO, UPDATE, AA, RESTART, BLUETOOTH_COMMUNICATION_FORCE,
		// START_DOWNLOAD_SDK, CONTINUE_DOWNLOAD_SDK, RELOAD_PROGRAM, RELOAD_PROGRAM_CHECK.
		LogSaveUtils.getInstance().saveDiagLog("tpms receive data ==>>" + HexUtils.toHexString(data, 0, readLen));
		if (FileDecryptor.isOnlineResponse(data, readLen)) {
			if (tpmsCmd == TpmsCmd.CMD_INNER_IDLE) {
				isOnLine = true;
				tpmsCmd = null;
				handler.removeMessages(CHECK_INNER_TPMS_TIMEOUT);
				// Posting the online step moves it onto the main looper; clearing tpmsCmd keeps a
				// repeated reply from posting it twice.
				handler.sendEmptyMessageDelayed(INNER_TPMS_ONLINE, 30);
			} else if (tpmsCmd == TpmsCmd.CMD_OUTSIDE_IDLE) {
				isOnLine = true;
				tpmsCmd = null;
				handler.removeMessages(CHECK_OUT_SIDE_TPMS_TIMEOUT);
				handler.sendEmptyMessageDelayed(OUT_SIDE_TPMS_ONLINE, 30);
			}
		} else if (FileDecryptor.isNeedUpdateResponse(data, readLen)) {
			// A need-update reply to a probe skips reading the info; all three timeouts are
			// removed and the update command follows 100 ms later.
			if (tpmsCmd == TpmsCmd.CMD_READ_INFO || tpmsCmd == TpmsCmd.CMD_OUTSIDE_IDLE
					|| tpmsCmd == TpmsCmd.CMD_INNER_IDLE) {
				isOnLine = true;
				tpmsCmd = null;
				handler.removeMessages(CHECK_OUT_SIDE_TPMS_TIMEOUT);
				handler.removeMessages(CHECK_INNER_TPMS_TIMEOUT);
				handler.removeMessages(SHOW_DATA_READY_TIMEOUT);
				// 延时发送c3指令
				handler.sendEmptyMessageDelayed(DELAY_SEND_C3_CMD, 100);
			} else if (tpmsCmd != null) {
				handleResponseFailed(tpmsCmd);
			}
		} else {
			if (tpmsCmd == TpmsCmd.CMD_READ_INFO) {
				handler.removeMessages(SHOW_DATA_READY_TIMEOUT);
				deviceInfo = parseDeviceInfoData(data, readLen);
				// Equal strings mean the device already runs this file, so success is reported at
				// once without any YModem transfer.
				if (deviceInfo.equals(binInfo)) {
				    tpmsCmd = null;
					// 设备程序版本和bin文件程序版本一致
					// 无需升级
					updateSuccess(false);
				} else {
					// 开始升级工作
					startUpdate();
				}
			} else if (tpmsCmd == TpmsCmd.CMD_UPDATE) {
				// 收到C3
				if (FileDecryptor.isErrorResponse(data, readLen)) {
					// 发现通讯错误
					handleResponseFailed(tpmsCmd);
				} else if (FileDecryptor.isSuccessResponse(data, readLen)) {
					// AA指令
					sendCmdToDevice(TpmsCmd.CMD_AA);
				}
			} else if (tpmsCmd == TpmsCmd.CMD_AA) {
				if (FileDecryptor.isErrorResponse(data, readLen)) {
					// 发现通讯错误
					handleResponseFailed(tpmsCmd);
				} else if (FileDecryptor.isSuccessResponse(data, readLen)) {
					// 重启
					sendCmdToDevice(TpmsCmd.CMD_RESTART);
				}
			} else if (tpmsCmd == TpmsCmd.CMD_RESTART) {
				if (FileDecryptor.isErrorResponse(data, readLen)) {
					// 发现通讯错误
					handleResponseFailed(tpmsCmd);
				} else if (FileDecryptor.isSuccessResponse(data, readLen)) {
					// 强制进入通信
					sendCmdToDevice(TpmsCmd.CMD_BLUETOOTH_COMMUNICATION_FORCE);
				}
			} else if (tpmsCmd == TpmsCmd.CMD_BLUETOOTH_COMMUNICATION_FORCE) {
				if (FileDecryptor.isErrorResponse(data, readLen)) {
					// 发现通讯错误
					handleResponseFailed(tpmsCmd);
				} else if (FileDecryptor.isSuccessResponse(data, readLen)) {
					// 将数据流切换到Ymodem模式
					dataTransfer.setYmodemMode(true);
					// 准备下载
					sendCmdToDevice(TpmsCmd.CMD_START_DOWNLOAD_SDK);
					// Allows 2.5 s for the module to answer CMD_START_DOWNLOAD_SDK.
					handler.sendEmptyMessageDelayed(YMODEM_SHOW_DATA_READY_TIMEOUT, 2500);
				}
			} else if (tpmsCmd == TpmsCmd.CMD_START_DOWNLOAD_SDK) {
				// A 'C' starts the transfer. tpmsCmd is switched first so that later bytes go to
				// handleYmodemReceiveData, and a failed decryption reports failure instead.
				if (data[0] == 'C') {
					tpmsCmd = TpmsCmd.CMD_CONTINUE_DOWNLOAD_SDK;
					downloadFilePath = FileDecryptor.decryptFile(binPath);
					if (downloadFilePath == null) {
						handler.sendEmptyMessage(SHOW_UPDATE_FAILED);
					} else {
						handler.sendEmptyMessage(START_YMODEM_DOWNLOAD);
					}
				} else {
					if (FileDecryptor.isErrorResponse(data, readLen)) {
						// 发现通讯错误
						handleResponseFailed(tpmsCmd);
					} else if (FileDecryptor.isSuccessResponse(data, readLen)) {
						// 继续现在的指令集
					}
				}
			} else if (tpmsCmd == TpmsCmd.CMD_CONTINUE_DOWNLOAD_SDK) {
				handleYmodemReceiveData(data, readLen);
			} else if (tpmsCmd == TpmsCmd.CMD_RELOAD_PROGRAM){
				if (FileDecryptor.isErrorResponse(data, readLen)) {
					// 发现通讯错误
					handleResponseFailed(tpmsCmd);
					tpmsCmd = null;
				} else if (FileDecryptor.isSuccessResponse(data, readLen)) {
					// A success reply to the reload only advances to the check state; the next
					// reply decides the result.
					tpmsCmd = TpmsCmd.CMD_RELOAD_PROGRAM_CHECK;
				}
			} else if (tpmsCmd == TpmsCmd.CMD_RELOAD_PROGRAM_CHECK){
				tpmsCmd = null;
				if (FileDecryptor.isErrorResponse(data, readLen)) {
					// 发现通讯错误
					handleResponseFailed(tpmsCmd);
				} else if (FileDecryptor.isSuccessResponse(data, readLen)) {
					// Success is shown after 2 s rather than at once.
					updateSuccess(true);
				}
			}
		}
	}

	/**
	 * 更新操作失败后的处理
	 */
	private void updateFail() {
		handler.sendEmptyMessage(SHOW_UPDATE_FAILED);
	}

	/**
	 * 更新成功后的后处理
	 */
	private void updateSuccess(boolean needDelay) {
		if (needDelay) {
			handler.sendEmptyMessageDelayed(SHOW_UPDATE_SUCCESS, 2000);
		} else {
			handler.sendEmptyMessage(SHOW_UPDATE_SUCCESS);
		}
	}

	/**
	 * 更新发送结束后的处理
	 */
	private void updateFinish() {
		// Uses dataTransfer without a null check, so setDataTransfer must have run before this.
		dataTransfer.setYmodemMode(false);
		dataTransfer.setReceiveDataListener(protocolDataListener);
		delectDownloadBinFile();
	}

	/**
	 * 指令接收错误工处理
	 */
	private void handleResponseFailed(TpmsCmd typeCmd) {
		updateFail();
	}

	/**
	 * tpmsCmd changes only when the write succeeds, so after a failed send receiveData still
	 * expects the reply to the earlier command.
	 */
	public boolean sendCmdToDevice(TpmsCmd cmdTpms) {
		LogSaveUtils.getInstance().saveDiagLog("tpms send data ==>>" + HexUtils.bytesToHexString(cmdTpms.getCmdDatas()));
		if (sendDataToDevice(cmdTpms.getCmdDatas(), cmdTpms.getCmdDatas().length)) {
			tpmsCmd = cmdTpms;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every outgoing frame refreshes isWriteId and sensorId before it is written; a failed write
	 * posts the error dialog and marks the module offline.
	 */
	public boolean sendDataToDevice(byte[] data, int dataLen) {
		setIsWriteId(isWriteIdCmd(data));
		if (dataTransfer.sendDataToDevice(data, dataLen)) {
			return true;
		} else {
			handler.sendEmptyMessage(SHOW_SEND_CMD_ERROR);
			isOnLine = false;
			return false;
		}
	}

}
