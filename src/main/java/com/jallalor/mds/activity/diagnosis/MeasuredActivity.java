/*
 * Polls a vehicle module for measured values and shows them as a name/value list. onCreate reads
 * the "UIShowData" extra for the function unit id and the message label. The read button and the
 * +/- buttons check a number from 1 to 255 and then start a 500 ms timer. Each tick sends one
 * request through the analyse presenter, but only after the previous reply has come back. Each
 * reply reaches showUIMsg, which decodes the frame into measuredInfos, refreshes the adapter and
 * allows the next request.
 */
package com.jallalor.mds.activity.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.adapter.MeasuredAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.model.MeasuredInfo;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.HexUtil;
import com.jallalor.mds.sdk.protocol.ProtocolMessage;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * @Description 读取实测
 */
public class MeasuredActivity extends AnalyseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_vin)
    private LinearLayout vinLayout;
    @ViewInject(R.id.vehicle_info)
    private TextView vehicleInfoText;
    private Button readButton;
    private EditText numberEdit;
    private ListView measuredList;
    /**
     * Scratch reference. A new object is assigned to it for each decoded item and then added to
     * measuredInfos.
     */
    private MeasuredInfo measuredInfo;
    private MeasuredAdapter adapter;
    private Button backButton;
    private Button addButton;//加号
    private Button subtractButton;//减号
    /**
     * Looked up once in onCreate from functionId. While it is null, sendRequest sends nothing.
     */
    private StepSequence functionUnit;
    private IntentTitleLeader titleLeader;
    @ViewInject(R.id.tvCbPath)
    private EllipSizeTextView cbPathText;
    private String tag = this.getClass().getSimpleName().toString();

    /**
     * The adapter holds this same list. parseMeasuredData clears and refills it in place, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<MeasuredInfo> measuredInfos = new ArrayList<>();
    private String functionId;
    private String label;
    /**
     * timer and timerTask are dropped together in stopTimer, so startTimer always begins from a
     * clean state.
     */
    private TimerTask timerTask = null;
    private Timer timer = null;
    /**
     * Copy of the number field taken when polling starts. Every later request uses this copy, so
     * typing in the field has no effect until read or +/- runs again.
     */
    private String inputText = "";
    /**
     * Gate that keeps at most one request outstanding. The timer task sets it false before
     * sending, and showUIMsg sets it true when the reply has been handled. If no reply arrives,
     * the ticks keep running but send nothing.
     */
    private boolean ready = true;


    /**
     * Callers run stopTimer first, so no earlier task is still scheduled. A timer made here is not
     * a daemon timer, unlike the one from onCreate.
     */
    private void startTimer() {

        if (timer == null) {
            timer = new Timer();
        }

        timerTask = new TimerTask() {
            public void run() {
                // Runs on the timer's thread every 500 ms, starting at once. Ticks that find ready
                // false are skipped.
                if (ready) {
                    ready = false;
                    sendRequest();
                }
            }

        };


        timer.schedule(timerTask, 0, 500);

    }

    private void stopTimer() {

        // Cancel the task before the timer. purge removes cancelled tasks from the queue, and
        // nulling both fields makes startTimer build a fresh Timer.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }

    /**
     * Used after the +/- buttons change the field. It checks the same 1..255 range as
     * onReadClicked but does not touch the buttons' enabled state. An invalid number leaves
     * polling stopped and shows a hint.
     */
    public void applyNumber() {
        stopTimer();
        inputText = numberEdit.getText().toString();
        if (numberEdit.getText().toString() == null || numberEdit.getText().toString().equals("") || Integer.parseInt(numberEdit.getText().toString()) < 1 || Integer.parseInt(numberEdit.getText().toString()) > 255) {
            ToastUtil.showToastResWithDuration(MeasuredActivity.this, R.string.measured_hint, 0);
        } else {
            startTimer();
        }


    }


    /**
     * Polling always stops first. It restarts only when the field holds 1..255, e.g. "0" or "256"
     * shows the hint and disables both +/- buttons.
     */
    public void onReadClicked() {
        stopTimer();
        inputText = numberEdit.getText().toString();
        if (numberEdit.getText().toString() == null || numberEdit.getText().toString().equals("") || Integer.parseInt(numberEdit.getText().toString()) < 1 || Integer.parseInt(numberEdit.getText().toString()) > 255) {
            ToastUtil.showToastResWithDuration(MeasuredActivity.this, R.string.measured_hint, 0);
            addButton.setEnabled(false);
            subtractButton.setEnabled(false);
        } else {

            addButton.setEnabled(true);
            subtractButton.setEnabled(true);
            startTimer();
        }

    }

    /**
     * The message has count 2, the label read from the type-2 parameter, and one item: the
     * requested number. The message must be set before loadFunctionUnit, which runs the unit that
     * sends it.
     */
    public void sendRequest() {
        ProtocolMessage msg = new ProtocolMessage();
        msg.setCount(2);
        msg.setMessage(label);
        Vector<String> vector = new Vector<String>();
        vector.add(inputText);


        msg.setItems(vector);
        if (functionUnit != null && null != mAnalysePresenter) {
            mAnalysePresenter.setSendMessage(msg);
            mAnalysePresenter.loadFunctionUnit(functionUnit);
        }

    }


    /**
     * Only type-0 parameters carry data: a hex string that parseFrame splits into ID/value pairs.
     * Data-stream group "0" supplies units. If the group map is null or empty, the list is left as
     * it was.
     */
    public void parseMeasuredData(UiShowData uiShowData) {
        if (uiShowData != null) {
            for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {

                ParamInfo paramInfo = ConfigStore.parseParamInfo(uiShowData.getVectorValue().get(i));
                if (paramInfo.getType() == 0) {
                    Vector<Byte> revBuffer = HexUtil.hexToByteVector(paramInfo.getValue());
                    FrameHeader pHead = new FrameHeader();
                    Vector<DataBlockPair> vecitem = new Vector<>();
                    if (ConfigStore.parseFrame(revBuffer, pHead, vecitem)) {
                        int itemsize = vecitem.size();
                        Map<String, DataStreamGroup> mapGroup = FunctionList.getMapDataStreamGroup();
                        if (mapGroup != null && mapGroup.size() != 0) {
                            DataStreamGroup dataStreamGroup = mapGroup.get("0");
                            Map<String, DataStream> mapDataStream = dataStreamGroup.getMapDataStream();
                            // The list is emptied only once a frame has parsed and the group map
                            // is present, so a failed parse keeps the previous rows visible.
                            measuredInfos.clear();
                            String strSearchID = "";

                            for (int j = 0; j < itemsize; j++) {
                                measuredInfo = new MeasuredInfo();

                                String strID = ConfigStore.bytesToHex(vecitem.get(j).getFirst().getData());
                                // Characters 5 and 6 of the ID hex are read as a hex byte. For
                                // example, "1A" gives 26, which is padded to the search key
                                // "0026".
                                String add_i = strID.substring(5, 7);
                                Logger.logInfo(tag, "==" + strID);
                                // A two-hex-digit value is 0..255, so the decimal text is always 1
                                // to 3 digits long and one of the padding branches always applies.
                                String stdDataID = String.valueOf(Integer.parseInt(add_i, 16));
                                if (stdDataID.length() == 1) {
                                    strSearchID = "000" + stdDataID;
                                } else if (stdDataID.length() == 2) {
                                    strSearchID = "00" + stdDataID;
                                } else if (stdDataID.length() == 3) {
                                    strSearchID = "0" + stdDataID;
                                }
                                Logger.logDebug(tag, "==stdID==" + strID);
                                String temp = ConfigStore.lookupString(strID, FunctionList.getMapStrTable());
                                // lookupString is treated as a miss when it returns its key
                                // unchanged. In that case the ID is rebuilt as "DDS" plus a
                                // 5-digit number, e.g. 26 becomes "DDS00026", and looked up again.
                                if (temp.equals(strID)) {
                                    if (stdDataID.length() == 1) {
                                        strID = "DDS0000" + stdDataID;
                                    } else if (stdDataID.length() == 2) {
                                        strID = "DDS000" + stdDataID;
                                    } else if (stdDataID.length() == 3) {
                                        strID = "DDS00" + stdDataID;
                                    }
                                }
                                String strEndStateID = ConfigStore.lookupString(strID, FunctionList.getMapStrTable());
                                // If neither lookup finds a string, the row gets an empty name
                                // rather than the raw hex ID.
                                if (strEndStateID.equals(strID)) {
                                    measuredInfo.setMeasuredName("");
                                } else {

                                    measuredInfo.setMeasuredName(strEndStateID);
                                }
                                Logger.logDebug(tag, "==strEndStateID============" + strEndStateID);
                                String value = ConfigStore.bytesToHex(vecitem.get(j).getSecond().getData());
                                // An empty value or the literal "FSS00000" shows a blank value.
                                // Any other value is translated through the string table, and the
                                // data stream's unit is appended when the padded key has an entry.
                                if (value.isEmpty() || value.equals("FSS00000")) {
                                    measuredInfo.setMeasuredValue("");

                                } else {
                                    String strvalueID = ConfigStore.lookupString(value, FunctionList.getMapStrTable());
                                    DataStream dataStream = mapDataStream.get(strSearchID);
                                    if (dataStream == null) {
                                        measuredInfo.setMeasuredValue(strvalueID);
                                    } else {
                                        String unit = dataStream.getUnit();
                                        measuredInfo.setMeasuredValue(strvalueID + unit);
                                    }
                                }
                                measuredInfos.add(measuredInfo);
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_measured;
    }

    /**
     * Binds views by id. backButton, readButton, addButton and subtractButton all send clicks to
     * onClick.
     */
    public void initView() {
        backButton = (Button) findViewById(R.id.btback);
        readButton = (Button) findViewById(R.id.btread);
        addButton = (Button) findViewById(R.id.btDataAdd);
        subtractButton = (Button) findViewById(R.id.btDataSubtraction);
        backButton.setOnClickListener(this);
        numberEdit = (EditText) findViewById(R.id.etgnumber);
        measuredList = (ListView) findViewById(R.id.lvread_measured);
        readButton.setOnClickListener(this);
        /*** 列表头 */
        View view = LayoutInflater.from(this).inflate(R.layout.adapter_list_item_measured, null);
        // The inflated row acts as a column header. It is added here, before onCreate calls
        // setAdapter.
        measuredList.addHeaderView(view);
        addButton.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        /**快速点击过滤,间隔时间值可自定义*/
        if (ClickFilter.check(v, 1000) != 1) {
            return;
        }

        switch (v.getId()) {

            case R.id.btread :
                onReadClicked();
                break;
            case R.id.btDataAdd :///按下+号键

                // An empty field becomes "1". At 255 or more the plus button is disabled and the
                // value is not changed. Otherwise the value goes up by one, e.g. 254 becomes 255.
                // In every branch applyNumber then restarts polling with the result.
                if (numberEdit.getText().toString() == null || numberEdit.getText().toString().equals("")) {
                    addButton.setEnabled(true);
                    numberEdit.setText("1");
                } else if (Integer.parseInt(numberEdit.getText().toString()) >= 255) {
                    addButton.setEnabled(false);//值为255时+号无效
                } else {
                    if (Integer.parseInt(numberEdit.getText().toString()) >= 0) {
                        subtractButton.setEnabled(true);//设定一个左边值后，-号有效
                    }
                    addButton.setEnabled(true);
                    numberEdit.setText((Integer.parseInt(numberEdit.getText().toString()) + 1) + "");
                }
                applyNumber();
                break;

            case R.id.btDataSubtraction :///按下-号键

                // An empty field or a value of 1 or less disables the minus button. Otherwise the
                // value goes down by one, e.g. 2 becomes 1, and applyNumber restarts polling.
                if (numberEdit.getText().toString() == null || numberEdit.getText().toString().equals("") || Integer.parseInt(numberEdit.getText().toString()) <= 1) {
                    subtractButton.setEnabled(false);
                } else {
                    if (Integer.parseInt(numberEdit.getText().toString()) <= 256) {
                        addButton.setEnabled(true);
                    }
                    subtractButton.setEnabled(true);
                    numberEdit.setText((Integer.parseInt(numberEdit.getText().toString()) - 1) + "");
                }
                applyNumber();
                break;
            case R.id.btback :
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields (vinLayout, vehicleInfoText, cbPathText) before anything
        // below uses them.
        ViewUtils.inject(MeasuredActivity.this);
        timer = new Timer(true);
        initView();
        UiShowData uiShowData = (UiShowData) getIntent().getSerializableExtra("UIShowData");
        titleLeader = uiShowData == null ? null : uiShowData.getTitleLeader();
        if (titleLeader != null) {
            mTitleBar.setTitleText(titleLeader.getTitleString());
        }

        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setRightText(getString(R.string.problem_feedback));


        // Failures while filling the brand path or vehicle info are caught and only printed, so
        // the screen still opens.
        try {
            if (titleLeader != null) {
                CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), context, cbPathText);

                String vehicleInfo = uiShowData.getVehicle_info();
                // An empty vehicle info string hides the VIN row.
                if (vehicleInfo.length() != 0) {
                    vehicleInfoText.setText(vehicleInfo);
                } else {
                    vinLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uiShowData != null) {
            // Type-1 parameters give the function unit id and type-2 parameters give the label. If
            // several are present, the last one wins.
            for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {
                ParamInfo infInfo = ConfigStore.parseParamInfo(uiShowData.getVectorValue().get(i));
                if (infInfo.getType() == 1) {
                    functionId = infInfo.getValue();
                    Logger.logInfo("com.jallalor.mds", "--------strFunctionID-------" + functionId + "----i=" + i);
                } else if (infInfo.getType() == 2) {
                    label = infInfo.getLabel();
                    Logger.logInfo("com.jallalor.mds", "--------strLabel-------" + label + "----i=" + i);
                }

            }
        }
        functionUnit = FunctionList.GetFunctionUnitById(functionId);

        adapter = new MeasuredAdapter(measuredInfos, this);
        measuredList.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing ready first means a tick that still runs will not send, and then the timer is
        // cancelled.
        ready = false;
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void showUIMsg(UiShowData showData) {

        parseMeasuredData(showData);
        adapter.notifyDataSetChanged();
        // Reopens the gate so the next timer tick sends the following request.
        ready = true;
    }

}
