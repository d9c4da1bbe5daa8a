/*
 * Lets the user pick an ECU data file, plus a drive file when the intent carries more than one ECU
 * entry. It parses those files on a background thread and sends each parsed block over the current
 * Bluetooth socket, one block at a time. Message 18 on the shared handler starts the first write.
 * Each success message (0, 239 or 17) sends the next block until pageECUList is empty, and the
 * analysis step sequence then runs with the parsed headers. Error messages dismiss the dialog and
 * reset both the queue and the error flags.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog.ExplorerDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;
import com.jallalor.mds.sdk.protocol2.BluetoothTransferClient;
import com.jallalor.mds.sdk.protocol2.ProgressInfo;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.util.FirmwareFileUtil;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.xml.model.BrushAndWriteEcuInfo;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 刷新ECU
 **/
public class BrushECUActivity extends AnalyseActivity implements View.OnClickListener {

    @ViewInject(R.id.etData)
    private EditText dataInput;//数据文件
    @ViewInject(R.id.btBrushecu)
    private Button brushButton;//刷新按钮
    @ViewInject(R.id.vehicle_info)
    private TextView vehicleInfoText;//车辆信息显示
    @ViewInject(R.id.tvCbPath)
    private EllipSizeTextView pathText;//车系、车型、版本信息
    @ViewInject(R.id.tvDrive)
    private TextView driveLabel;
    @ViewInject(R.id.etDrive)
    private EditText driveInput;//驱动文件
    /**
     * Supplies the title bar text and the map used for the brand and version line, and is passed
     * to the presenter in startAnalyse.
     */
    private IntentTitleLeader titleLeader;
    /**
     * Navigation map read from titleLeader; used only to fill pathText.
     */
    private Map<Integer, String> mapLeader;

    private BluetoothConnector ecuDevice;//当前蓝牙连接，刷写时使用
    private List<BrushAndWriteEcuInfo> brushWriteList;//要升级的刷新ECU文件信息链表
    /**
     * Kept parallel to pageECUList: index i holds the bytes for entry i, and writeNextBlock
     * removes from both lists at the same index.
     */
    private List<byte[]> pendingDataBlocks = new ArrayList<>();//解析好的刷写数据
    /**
     * Set only for NOTSUM or HALFDATA entries and not cleared between runs; it reaches the
     * presenter in startAnalyse.
     */
    private String headerString;//数据文件头部标识
    private String driveHeaderString;//驱动文件头部标识
    private boolean dataFileError = false;//数据文件解析是否出错
    private boolean driveFileError = false;//驱动文件解析是否出错
    /**
     * False when the intent list has two or more entries; entry 0 is then the drive file and entry
     * 1 the data file.
     */
    private boolean isSingleFile = true;//是否为单文件刷写
    /**
     * Its strData selects the step sequence to run after writing, and its strID becomes the
     * presenter's function id.
     */
    private FunctionTreeNode myTreeElement;


    /**
     * Handed to the transfer client, so parse, transfer and progress messages all arrive in
     * BrushHandler.
     */
    Handler handler = new BrushHandler(this);

    /**
     * 解析文件数据
     **/
    private void loadDataBlocks() {
        // Errors never propagate: a null read sets the matching flag, and any exception is
        // printed and sets the data flag, so message 18 still follows.
        byte[] dataBlocks = null;
        // Cleared first so a repeated run starts from an empty list instead of appending behind
        // the blocks of an earlier run.
        pendingDataBlocks.clear();
        try {
            if (isSingleFile) {
                // The entry's address is passed to the reader and also serves as the mode check
                // below.
                dataBlocks = FirmwareFileUtil.readFirmware(dataInput.getText().toString(),
                        pageECUList.get(0).getAddress());
                if (dataBlocks == null) {
                    dataFileError = true;
                    return;
                }
                if ("NOTSUM".equalsIgnoreCase(pageECUList.get(0).getAddress())
                        || "HALFDATA".equalsIgnoreCase(pageECUList.get(0).getAddress())) {
                    // The file starts with a 4-byte count n, and the header length is 2*4*n+4
                    // bytes; for n=3 that is 28 bytes. Those bytes are kept as hex and cut from
                    // the block that is queued.
                    int dataLength = FirmwareFileUtil.readInt(FirmwareFileUtil.subBytes(dataBlocks, 0, 4), 0);
                    int msgLength = 2 * 4 * dataLength + 1 * 4;
                    headerString = FirmwareFileUtil.toHexString((FirmwareFileUtil.subBytes(dataBlocks, 0, msgLength)));
                    byte[] trunk = FirmwareFileUtil.subBytes(dataBlocks, msgLength, dataBlocks.length - msgLength);
                    pendingDataBlocks.add(trunk);
                } else {
                    pendingDataBlocks.add(dataBlocks);
                }
            } else {
                // The drive file is read first against entry 0 and the data file against entry 1,
                // so the blocks land in the same order as pageECUList.
                byte[] driveBlocks = FirmwareFileUtil.readFirmware(driveInput.getText().toString(),
                        pageECUList.get(0).getAddress());
                if (driveBlocks == null) {
                    // A null drive read sets this flag but still goes on to the data file; if both
                    // fail, message 18 reports the data error first.
                    driveFileError = true;
                } else if ("NOTSUM".equalsIgnoreCase(pageECUList.get(0).getAddress())
                        || "HALFDATA".equalsIgnoreCase(pageECUList.get(0).getAddress())) {
                    int dataLength = FirmwareFileUtil.readInt(FirmwareFileUtil.subBytes(driveBlocks, 0, 4), 0);
                    int msgLength = 2 * 4 * dataLength + 1 * 4;
                    driveHeaderString = FirmwareFileUtil.toHexString((FirmwareFileUtil.subBytes(driveBlocks, 0, msgLength)));
                    byte[] trunk = FirmwareFileUtil.subBytes(driveBlocks, msgLength, driveBlocks.length - msgLength);
                    pendingDataBlocks.add(trunk);
                } else {
                    pendingDataBlocks.add(driveBlocks);
                }
                byte[] normalBlocks = FirmwareFileUtil.readFirmware(dataInput.getText().toString(),
                        pageECUList.get(1).getAddress());
                if (normalBlocks == null) {
                    dataFileError = true;
                    return;
                }
                if ("NOTSUM".equalsIgnoreCase(pageECUList.get(1).getAddress())
                        || "HALFDATA".equalsIgnoreCase(pageECUList.get(1).getAddress())) {
                    int dataLength = FirmwareFileUtil.readInt(FirmwareFileUtil.subBytes(normalBlocks, 0, 4), 0);
                    int msgLength = 2 * 4 * dataLength + 1 * 4;
                    headerString = FirmwareFileUtil.toHexString((FirmwareFileUtil.subBytes(normalBlocks, 0, msgLength)));
                    byte[] trunk = FirmwareFileUtil.subBytes(normalBlocks, msgLength, normalBlocks.length - msgLength);
                    pendingDataBlocks.add(trunk);
                } else {
                    pendingDataBlocks.add(normalBlocks);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataFileError = true;
        }
    }

    /**
     * 根据刷新类型返回代号
     **/
    private int typeToCode(String type) {
        // FILE and any unrecognised type both map to 1, and EXE maps to 0. Only the two named
        // types open the progress dialog, so an unknown type is written without one.
        if ("FILE".equalsIgnoreCase(type)) {
            showProgress(context.getResources().getString(R.string.ecu_brush_write_start_brush));
            return 1;
        } else if ("EXE".equalsIgnoreCase(type)) {
            showProgress(context.getResources().getString(R.string.ecu_brush_write_start_brush));
            return 0;
        }
        return 1;
    }

    /**
     * Maps the first letter of the section name to 0–25 ignoring case, so "C" and "c" both give 2;
     * any other first character gives 0. The string must be non-empty, because charAt(0) throws on
     * an empty string.
     */
    private int sectionToIndex(String section) {
        char ch = section.charAt(0);
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        } else if (ch >= 'a' && ch <= 'z') {
            return ch - 'a';
        } else {
            return 0;
        }
    }

    /**
     * 获取当前时间字符串
     *
     * @return 格式为yyyyMMddHHmmss的时间
     */
    private String currentTimeStamp() {
        // Builds a 14-digit stamp in local time, logs it and returns it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String creationTime = formatter.format(curDate);
        Log.i("BrushECUActivity", "Date获取当前日期时间" + creationTime);
        return creationTime;
    }

    /**
     * Queue of entries still to write. writeNextBlock removes one entry per call, and resetFlags
     * refills it from brushWriteList.
     */
    private List<BrushAndWriteEcuInfo> pageECUList = new ArrayList<>();

    private void readIntentExtras() {
        // Expects the extras to exist and to carry titleLeader and the list; if getExtras returns
        // null, the next line throws a NullPointerException.
        Bundle bundle = this.getIntent().getExtras();
        titleLeader = (IntentTitleLeader) bundle.getSerializable("titleLeader");
        brushWriteList = (List<BrushAndWriteEcuInfo>) bundle.getSerializable("brushWriteECUList");
        pageECUList.addAll(brushWriteList);
        myTreeElement = (FunctionTreeNode) bundle.getSerializable("myTreeElement");
        // A list with zero or one entry counts as single-file mode.
        if (brushWriteList.size() > 1) {
            isSingleFile = false;
        } else {
            isSingleFile = true;
        }
        mapLeader = titleLeader.getMapLeader();
        //根据导航信息，获取当前车系、车型、版本信息并展示
        CommonUtils.bindBrandVersionText(mapLeader, context, pathText);
    }

    /**
     * Start folders for the file explorer. In single mode, index 0 is the data folder; otherwise
     * index 0 is the drive folder and index 1 the data folder.
     */
    private String[] paths = new String[2];

    /**
     * Builds the explorer request for one list entry, filtered by that entry's file type and
     * opening at paths[position].
     */
    private Intent getIntent(int position) {
        Intent intent = new Intent();
        intent.putExtra("file_type", brushWriteList.get(position).getFileType());
        intent.putExtra("explorer_title", context.getResources().getString(R.string.ecu_brush_write_look_for_data));
        intent.putExtra("explorer_path", paths[position]);
        intent.setClass(context, ExplorerDialog.class);
        return intent;
    }

    /**
     * Besides clearing the error flags, rebuilds the write queue so the next run starts again from
     * the first entry.
     */
    private void resetFlags() {
        dataFileError = false;
        driveFileError = false;
        pageECUList.clear();
        pageECUList.addAll(brushWriteList);
    }

    /**
     * Called once the queue is empty. If no step sequence matches the node's data, nothing runs
     * after the reset.
     */
    private void startAnalyse() {
        //清空出错标志
        resetFlags();
        StepSequence mStep = FunctionList.GetFunctionUnitById(myTreeElement.getStrData());
        if (mStep != null) {
            mAnalysePresenter.setVehicleInfo(vehicleInfoText.getText().toString());
            mAnalysePresenter.setFunctionId(myTreeElement.getStrID());
            mAnalysePresenter.setTitleLeader(titleLeader);
            mAnalysePresenter.setDataHeader(headerString);
            mAnalysePresenter.setDriveHeader(driveHeaderString);
            mAnalysePresenter.setStepSequence(mStep);
            mAnalysePresenter.startAnalyse();
        }
    }

    private static class BrushHandler extends WeakRefHandler<BrushECUActivity> {
        /**
         * Captured once at construction; field initializers run after super(activity), so getRef()
         * already returns the activity.
         */
        private final BrushECUActivity brushActivity = getRef();

        BrushHandler(BrushECUActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A block was written: show success and send the next block, or start the analysis
                // when the queue is empty.
                case 0:
                case 239:
                    //刷写二进制代码完成
                    LoadingDialog.dismiss();
                    //当pageECUList长度大于零表明还有数据要写
                    if (brushActivity.pageECUList.size() > 0) {
                        ToastUtil.showToastText(brushActivity.getActivity(),
                                brushActivity.getString(R.string.write_app_demo_bin_success));
                        brushActivity.writeNextBlock();
                    } else {
                        brushActivity.startAnalyse();
                    }
                    break;
                // Each failure case below dismisses the dialog and resets the queue, so a new
                // press of the button starts from the first entry.
                case 5:
                    //写临时文件失败
                    LoadingDialog.dismiss();
                    brushActivity.resetFlags();
                    ToastUtil.showToastText(brushActivity.getActivity(),
                            brushActivity.getString(R.string.write_temp_file_failure));
                    break;
                case 7:
                    LoadingDialog.dismiss();
                    brushActivity.resetFlags();
                    ToastUtil.showToastText(brushActivity.getActivity(), brushActivity.getString(R.string.write_error));
                    break;
                case 9:
                    LoadingDialog.dismiss();
                    brushActivity.resetFlags();
                    ToastUtil.showToastText(brushActivity.getActivity(),
                            brushActivity.getString(R.string.write_temp_file_failure));
                    break;
                case 10:
                    LoadingDialog.dismiss();
                    brushActivity.resetFlags();
                    ToastUtil.showToastText(brushActivity.getActivity(),
                            brushActivity.getString(R.string.write_bin_file_not_found));
                    break;
                case 11:
                    LoadingDialog.dismiss();
                    brushActivity.resetFlags();
                    ToastUtil.showToastText(brushActivity.getActivity(),
                            brushActivity.getString(R.string.bluetooth_disconnected));
                    break;
                case 13:
                    LoadingDialog.dismiss();
                    brushActivity.resetFlags();
                    ToastUtil.showToastText(brushActivity.getActivity(), brushActivity.getString(R.string.restart_vci_success));
                    break;
                case 15:
                    LoadingDialog.dismiss();
                    brushActivity.resetFlags();
                    ToastUtil.showToastText(brushActivity.getActivity(), brushActivity.getString(R.string.write_time_out));
                    break;
                // Same flow as 0/239, but the status appears in the progress dialog instead of a
                // toast.
                case 17:
                    LoadingDialog.dismiss();
                    if (brushActivity.pageECUList.size() > 0) {
                        brushActivity.showProgress(brushActivity.getString(R.string.write_temp_file_success));
                        brushActivity.writeNextBlock();
                    } else {
                        brushActivity.startAnalyse();
                    }
                    break;
                // Parsing finished: a data error is reported before a drive error, each flag is
                // cleared once shown, and only a clean parse starts writing.
                case 18:
                    LoadingDialog.dismiss();
                    if (brushActivity.dataFileError) {
                        ToastUtil.showToastWithDuration(brushActivity.context, brushActivity.context.getResources().
                                getString(R.string.ecu_brush_write_parse_file_errors), Toast.LENGTH_SHORT);
                        brushActivity.dataFileError = false;
                    } else if (brushActivity.driveFileError) {
                        ToastUtil.showToastWithDuration(brushActivity.context, brushActivity.context.getResources().
                                getString(R.string.ecu_brush_write_parse_drive_file_errors), Toast.LENGTH_SHORT);
                        brushActivity.driveFileError = false;
                    } else {
                        brushActivity.writeNextBlock();
                    }
                    break;
                case 10000:
                    //刷写进度更新
                    ProgressInfo prog = (ProgressInfo) msg.obj;
                    // Percentage by integer division: current 37 of total 200 gives 3700/200 =
                    // 18%. A zero total is skipped to avoid division by zero.
                    if (prog.getTotal() != 0) {
                        int val = prog.getCurrent() * 100 / prog.getTotal();
                        brushActivity.showProgress(brushActivity.context.getResources().
                                getString(R.string.ecu_brush_write_finish_schedule) + val + "%");
                    }
                    break;
                // Any code not listed also ends the run and restores the queue.
                default:
                    brushActivity.resetFlags();
                    LoadingDialog.dismiss();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected before readIntentExtras because it writes into pathText. Extras are
        // read before the title bar and initData because both depend on titleLeader and
        // isSingleFile.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        readIntentExtras();
        ecuDevice = BluetoothConnector.getInstance();
        mTitleBar.setTitleText(titleLeader.getTitleString());
        mTitleBar.setLeftIcon(R.drawable.back);
        setListener();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_brush_ecu_layout;
    }

    /**
     * 初始化数据，进入界面时执行
     **/
    private void initData() {
        // Single mode hides the drive row and restores the last data folder, falling back to the
        // external storage root.
        if (isSingleFile) {
            driveLabel.setVisibility(View.GONE);
            driveInput.setVisibility(View.GONE);
            String pathData = mSharedFileUtils.getLastBrEcuBinPath();
            if (!TextUtils.isEmpty(pathData)) {
                paths[0] = pathData;
            } else {
                paths[0] = Environment.getExternalStorageDirectory().getPath().toString();
            }
        } else {
            // Only the drive input is made visible here; the drive label keeps the visibility set
            // in the layout.
            driveInput.setVisibility(View.VISIBLE);
            String pathDrive = mSharedFileUtils.getLastBrEcuPath();
            if (!TextUtils.isEmpty(pathDrive)) {
                paths[0] = pathDrive;
            } else {
                paths[0] = Environment.getExternalStorageDirectory().getPath().toString();
            }
            String pathData = mSharedFileUtils.getLastBrEcuBinPath();
            if (!TextUtils.isEmpty(pathData)) {
                paths[1] = pathData;
            } else {
                paths[1] = Environment.getExternalStorageDirectory().getPath().toString();
            }
        }
    }

    /**
     * 设置点击事件监听器
     **/
    private void setListener() {
        brushButton.setOnClickListener(this);
        dataInput.setOnClickListener(this);
        driveInput.setOnClickListener(this);
    }

    /**
     * 写下一块数据
     **/

    public void writeNextBlock() {
        // Sends one block per call. The first non-null queue entry is removed together with the
        // block at the same index, and the transfer result returns to the handler, which calls
        // back here. A null entry lets the inner loop run out, so the outer loop moves to the next
        // index. If maxFrames is below 1, nothing is sent.
        int idx = 0;
        for (; idx < pageECUList.size(); idx++) {
            int i;
            for (i = 1; i <= BluetoothTransferClient.maxFrames; i++) {
                if (pageECUList.get(idx) != null) {
                    BluetoothTransferClient client = BluetoothTransferClient.getInstance();
                    // Section and type are read before remove(idx) shifts the list.
                    int section = sectionToIndex(pageECUList.get(idx) == null ? "" : pageECUList.get(idx).getSection());
                    int type = typeToCode(pageECUList.get(idx).getType());
                    pageECUList.remove(idx);
                    byte[] block = pendingDataBlocks.get(idx);
                    pendingDataBlocks.remove(idx);
                    //发送数据（蓝牙通道，数据包，写入数据的类型，section，回调handler）
                    client.connectData(ecuDevice.getSocket(), block, type, section, handler);
                    break;
                }
            }
            // True only after the inner loop broke out early, meaning a block was sent.
            if (i <= BluetoothTransferClient.maxFrames) {
                break;
            }
        }
    }

    /**
     * 显示进度对话框
     **/
    public void showProgress(String text) {
        LoadingDialog.show(getActivity(), text, false, false, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String dataPath;
        // A null result, as from a cancelled pick, leaves the inputs and folders unchanged.
        if (data != null) {
            String path = data.getStringExtra("filepath");
            // Keeps only the folder part of the path, so /sdcard/a/b.bin gives /sdcard/a. The path
            // must contain a slash, or substring throws.
            dataPath = path.substring(0, path.lastIndexOf("/"));
            switch (requestCode) {
                // Request 1 is the drive picker, which always opens at paths[0].
                case 1://对驱动文件进行处理
                    driveInput.setText(path);
                    mSharedFileUtils.setLastBrEcuPath(dataPath);
                    paths[0] = dataPath;
                    break;
                case 2://对数据文件进行处理
                    dataInput.setText(path);
                    mSharedFileUtils.setLastBrEcuBinPath(dataPath);
                    // The data folder lives in paths[0] in single mode and in paths[1] otherwise,
                    // matching the index used by getIntent.
                    if (isSingleFile) {
                        paths[0] = dataPath;
                    } else {
                        paths[1] = dataPath;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        File dataFile, driveFile;
        switch (v.getId()) {
            case R.id.etDrive:
                startActivityForResult(getIntent(0), 1);
                break;
            case R.id.etData:
                if (isSingleFile) {
                    startActivityForResult(getIntent(0), 2);
                } else {
                    startActivityForResult(getIntent(1), 2);
                }
                break;
            case R.id.btBrushecu:
                // Refills the queue if an earlier run left it empty, so writes follow
                // brushWriteList order.
                if (pageECUList == null || pageECUList.size() == 0) {
                    pageECUList.addAll(brushWriteList);
                }
                if (isSingleFile) {
                    dataFile = new File(dataInput.getText().toString());
                    if (dataInput.getText().toString().isEmpty()) {
                        ToastUtil.showToastWithDuration(getActivity(), context.getResources().
                                getString(R.string.ecu_brush_write_select_file_path), Toast.LENGTH_SHORT);
                        return;
                    } else if (!dataFile.exists()) {
                        ToastUtil.showToastWithDuration(getActivity(), context.getResources().
                                getString(R.string.ecu_brush_write_file_not_exist), Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    dataFile = new File(dataInput.getText().toString());
                    driveFile = new File(driveInput.getText().toString());
                    if (dataInput.getText().toString().isEmpty() || driveInput.getText().toString().isEmpty()) {
                        ToastUtil.showToastWithDuration(getActivity(), context.getResources().
                                getString(R.string.ecu_brush_write_select_file_path), Toast.LENGTH_SHORT);
                        return;
                    } else if (!dataFile.exists()) {
                        ToastUtil.showToastWithDuration(getActivity(), context.getResources().
                                getString(R.string.ecu_brush_write_file_not_exist), Toast.LENGTH_SHORT);
                        return;
                    } else if (!driveFile.exists()) {
                        ToastUtil.showToastWithDuration(getActivity(), context.getResources().
                                getString(R.string.ecu_brush_write_drive_file_not_exist), Toast.LENGTH_SHORT);
                    }
                }
                currentTimeStamp();
                showProgress(context.getResources().getString(R.string.ecu_brush_write_parse_file));
                // Parsing runs off the UI thread; message 18 brings the result back to the
                // handler, which then starts writing or reports the error.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadDataBlocks();
                        handler.sendEmptyMessage(18);
                    }
                }).start();
                break;
            default:
                break;
        }
    }
}
