/*
 * Runs a polling loop that reads live data-stream values from an ECU and passes them to a view and
 * an optional CSV log. buildDataStreamList flattens a node tree into dataStreamList, adding group
 * and title marker rows. It then posts the list to the UI, opens the CSV file and starts a
 * single-thread scheduler. Each tick calls readDataStream2, which picks an index window and sends
 * that window's IDs with startCommand through protocolSender. It also clears readEnabled, so no
 * new request goes out until handleDataStreamResponse has matched the reply to rows, logged a CSV
 * row and set readEnabled again.
 */
package com.jallalor.mds.sdk.datastream2;

import android.content.Context;
import android.os.Handler;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import com.csvreader.CsvWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataStreamReader{
    /**
     * When true, readDataStream2 resets endIndex to 0 unless it lies strictly between 0 and the
     * list size. A window ending at 0 sends no IDs.
     */
    private boolean clampEnabled = false;
    private final String tag = DataStreamReader.class.getSimpleName();
    private DataStreamView view;
    private Context context;
    private String ecuId;
    /**
     * The step executed for every read request; while it is null, readDataStream2 sends nothing.
     */
    private StepSequence startCommand;
    private AnalysePresenter protocolSender;
    private ScheduledExecutorService scheduler;
    private CsvWriter csvWriter;
    private String fileNamePrefix;
    /**
     * The row whose ID is sent when the window yields no readable IDs. buildDataStreamList may
     * first set it to a group row, then replaces it with the first real data row it adds.
     */
    private DataStreamInfo firstDataStreamInfo;
    private int refreshInterval;
    /**
     * startIndex and endIndex are used inclusively by readDataStream2 and
     * handleDataStreamResponse. An endIndex of 0 makes both skip every row.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Cleared by a scheduler tick just before a request and set again at the end of
     * handleDataStreamResponse, so ticks arriving between the two return at once.
     */
    private boolean readEnabled = true;
    private List<DataStreamInfo> dataStreamList = new ArrayList<>();
    /**
     * Rows of the last non-paging window, handed to the diagnosis save view after each response.
     */
    private List<DataStreamInfo> recordedList = new ArrayList<>();
    private List<GroupInfo> groupInfoList = new ArrayList<>();
    /**
     * When true, the window advances in steps of 10 rows, and reaching the list end switches
     * paging off and starts a report.
     */
    private boolean paging = false;
    private GroupInfo groupInfo;
    /**
     * When true and not paging, the window spans the whole list instead of the rows the view
     * reports as visible.
     */
    private boolean selectAll = false;

    public DataStreamReader(Context context, DataStreamView view, String ecuId, StepSequence startCommand, int refreshInterval, AnalysePresenter protocolSender){
        this(context, view, ecuId, startCommand, refreshInterval, false, protocolSender);
    }

    public DataStreamReader(Context context, DataStreamView view, String ecuId, StepSequence startCommand, int refreshInterval, boolean selectAll, AnalysePresenter protocolSender){
        this.view = view;
        this.context = context;
        this.ecuId = ecuId;
        this.startCommand = startCommand;
        this.refreshInterval = refreshInterval;
        this.protocolSender = protocolSender;
        this.selectAll = selectAll;
    }

    /**
     * Any exception from closing is printed and swallowed, so exitDataStream always finishes.
     */
    private void closeCsvWriter() {
        try {
            if(csvWriter == null){
                return;
            }
            csvWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The header is a time column followed by the captions of rows whose saveCsv is "true",
     * ignoring case. The array has one slot per row plus one, so with 5 rows and 2 marked, slots 3
     * to 5 stay null. If no row is marked, i stays 1 and csvWriter is left null, which turns
     * writeCsvRow into a no-op.
     */
    private void createCsvFile(List<DataStreamInfo> dataStreamInfos){
        try {
            String[] clms;
            clms = new String[dataStreamInfos.size() + 1];
            clms[0] = "时间";
            int i = 1;
            for (DataStreamInfo item : dataStreamInfos) {
                if("true".equalsIgnoreCase(item.getSaveCsv())){
                    clms[i++] = item.getStrCaption();
                }
            }
            if(i <= 1){
                csvWriter = null;
                return;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            // Each session gets its own file under Records in the customer directory, named from
            // the prefix and the creation time down to the second.
            String filePath = StoragePaths.customerDir+File.separator+"Records"+File.separator+fileNamePrefix+"_"+str+".csv";
            File file = new File(filePath);
            // Parent directories are created first so the file and the CsvWriter can be opened.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            csvWriter = new CsvWriter(filePath, ',', Charset.forName("UTF-8"));
            csvWriter.writeRecord(clms);
        } catch (IOException e) {
            e.printStackTrace();
            csvWriter = null;
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the reader. Message 1
     * hands groupInfoList to the view; message 0 does nothing.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    break;
                case 1:
                    view.showDataStreamList(groupInfoList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The list is built on a new thread, and buildDataStreamList starts the scheduler itself, so
     * polling begins as soon as the list is ready.
     */
    public void loadDataStreams(final ArrayList<TreeNode> nodes, final Map<String, DataStreamGroup> groupMap, final boolean createGroupId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(0);
                buildDataStreamList(nodes, groupMap, createGroupId);
            }
        }).start();
    }


    /**
     * In paging mode the new start is the previous end, and the end is start plus 10, capped at
     * the list size. For example, with 25 rows the windows are 0–10, 10–20 and 20–25. On the next
     * call the start equals 25, so reportDataStream runs and the window is left unchanged. Outside
     * paging, selectAll gives 0 to size-1; otherwise the view's top and bottom indexes are used.
     */
    private void updatePageRange(){
        if(paging){
            startIndex = endIndex;
            if(startIndex == dataStreamList.size()){
                reportDataStream();
                return;
            }else if(dataStreamList.size() - (startIndex +10) >= 0){
                endIndex = startIndex +10;
            }else{
                endIndex = dataStreamList.size();
            }
        }else{
            if(selectAll){
                startIndex = 0;
                endIndex = dataStreamList.size() -1 ;
            }else{
                startIndex = view.getTopIndex();
                endIndex = view.getBottomIndex();
            }
        }

    }

    /**
     * Writes one row per response: a timestamp with milliseconds, then the current strValue of
     * each saveCsv row. Columns line up with the header as long as dataStreamList keeps the same
     * rows and order.
     */
    private void writeCsvRow(List<DataStreamInfo> dataStreamInfos){
        try {
            if(csvWriter == null){
                return;
            }
            //输入数据
            String[] clms;
            clms = new String[dataStreamInfos.size() + 1];
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Date curDate = new Date(System.currentTimeMillis());
            clms[0] = formatter.format(curDate);
            int i = 1;
            for (DataStreamInfo item : dataStreamInfos) {
                if("true".equalsIgnoreCase(item.getSaveCsv())){
                    clms[i++] = item.getStrValue();
                }
            }
            csvWriter.writeRecord(clms);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A second call is ignored until stopScheduler clears the field. The first tick fires
     * immediately, then every refreshInterval milliseconds, which must be positive or
     * scheduleAtFixedRate throws. A slow reply makes ticks return early rather than stacking
     * requests.
     */
    private void startScheduler(){
        if(scheduler !=null){
            return;
        }
        scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                if(!isReadEnabled()){
                    return;
                }
                setReadEnabled(false);
                readDataStream2();
            }
        }, 0, refreshInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow interrupts a running tick; nulling the field lets startScheduler create a fresh
     * executor.
     */
    public void stopScheduler(){
        if(scheduler != null){
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public boolean isReadEnabled() {
        return readEnabled;
    }

    public void readDataStream2 (){
        /*
         * 更新读取的范围
         */
        updatePageRange();

        if(clampEnabled){
            if(endIndex>0 && endIndex < dataStreamList.size()){

            }else{
                endIndex = 0;
            }
        }


        ListResult lr = new ListResult();
        lr.setCount(2);
        lr.setMessage(ecuId);
        // 创建发送命令
        Vector<String> vector = new Vector<>();
        // Group and title marker rows are skipped because they carry no readable value, and the
        // size check drops indexes past the list end.
        for(int i=startIndex;i<=endIndex;i++){
            if(endIndex!=0 && i < dataStreamList.size()){
                DataStreamInfo info = dataStreamList.get(i);
                if(!info.getStrID().equals("title") && !info.getStrID().equals("group")){
                    vector.add(info.getStrID());
                }
            }

        }
        // The ID list is never sent empty: it falls back to the first data stream recorded while
        // building.
        if(vector.size()==0 && firstDataStreamInfo != null){
            vector.add(firstDataStreamInfo.getStrID());
        }
        lr.setItems(vector);
        // 发送命令读取数据流
        if (startCommand != null && protocolSender!=null) {
            protocolSender.setListResult(lr);
            protocolSender.executeStep(startCommand);
        }
        Logger.e(tag,"readDataStream()==>> :");
    }

    public void setReadEnabled(boolean enabled) {
        readEnabled = enabled;
    }

    /**
     * Only type-0 params are parsed. Each parsed frame yields pairs of a hex parameter ID and raw
     * bytes, and the value is mapped through the string table. The ID is left-padded to four hex
     * digits before being compared with strID. For each pair, only the first matching row in the
     * window is updated and redrawn.
     */
    public void handleDataStreamResponse(UiShowData uiShowData){
        Logger.e(tag,"showDataStreamData()==>> :");
        if(uiShowData != null){
            //遍历
            for(int i = 0; i < uiShowData.getVectorValue().size(); i++){
                ParamInfo paramInfo = ConfigStore.deserialize(uiShowData.getVectorValue().get(i));
                if(paramInfo.getType() == 0){
                    Vector<Byte> vBytes = DataCache.getBytes(paramInfo.getValue());
                    FrameHeader header = new FrameHeader();
                    Vector<DataBlockPair> vList = new Vector<DataBlockPair>();
                    if(ConfigStore.parseFrame(vBytes, header, vList)){
                        int nCnt = vList.size();

                        for(int j = 0; j < nCnt; j++){
                            String strParamFlag = ConfigStore.bytesToHexString(vList.get(j).getFirst().getData());
                            String strParamValue = "";
                            if(strParamFlag.equals("0028")){
                                String strTmp = ConfigStore.bytesToHexString(vList.get(j).getSecond().getData());
                                strParamValue = ConfigStore.lookupString(strTmp, FunctionList.getMapStrTable());
                            }
                            else{
                                String strTmp = ConfigStore.bytesToHexString(vList.get(j).getSecond().getData());
                                strParamValue = ConfigStore.lookupString(strTmp, FunctionList.getMapStrTable());
                            }

                            //补足4位: D -> 000D
                            if (strParamFlag.length() == 1) {
                                strParamFlag = "000" + strParamFlag;
                            } else if (strParamFlag.length() == 2) {
                                strParamFlag = "00" + strParamFlag;
                            } else if (strParamFlag.length() == 3) {
                                strParamFlag = "0" + strParamFlag;
                            }

                            /*
                             * 设置显示的数据值
                             */
                            for(int k=startIndex;k<=endIndex;k++){
                                if(endIndex!=0 && k<dataStreamList.size()){
                                    DataStreamInfo info = dataStreamList.get(k);
                                    if(info==null || info.getStrID().equals("title")||info.getStrID().equals("group")){
                                        continue;
                                    }
                                    if(info.getStrID().equals(strParamFlag)){
                                        info.setStrValue(strParamValue);
                                        view.updateView(info);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        /*
         * 写入CSV文件
         */
        writeCsvRow(dataStreamList);
        // A CSV row is written even when uiShowData is null, and re-enabling reads here lets the
        // next scheduler tick send a request.
        setReadEnabled(true);

        /*
         * 更新生成数据分享的数据
         */
        if(paging){
            return;
        }else{
            recordedList.clear();
            for(int k=startIndex;k<=endIndex;k++){
                if(endIndex!=0 && k<dataStreamList.size()){
                    recordedList.add(dataStreamList.get(k));
                }
            }
            if(view.getDataSaveViewForDiagnosis()!=null){
                view.getDataSaveViewForDiagnosis().writeData(recordedList,false);
            }
        }
    }


    /**
     * The scheduler is stopped before the exit step so no read request follows it. The CSV file is
     * closed last.
     */
    public void exitDataStream(){
        AppConfig.isDebugging = false;
        stopScheduler();

        StepSequence command = FunctionList.GetFunctionUnitById("exit_ds");
        if(command != null){
            protocolSender.executeStep(command);
        }
        closeCsvWriter();
    }


    /**
     * Switching paging off here makes the next updatePageRange use the non-paging window.
     */
    private void reportDataStream(){
        paging = false;
        view.getDataSaveViewForDiagnosis().startReportForDataStream();
    }


    /**
     * A node with children becomes a "group" marker row. With createGroupId, a "title" header row
     * follows it when the next node is a leaf. A leaf becomes a data row only if its ID is found
     * in groupMap and its parent group has an ID. Rows are appended without clearing
     * dataStreamList, so a second call adds to the existing rows.
     */
    public void buildDataStreamList(ArrayList<TreeNode> nodes, Map<String, DataStreamGroup> groupMap, boolean createGroupId) {
        int index = 0;
        if(createGroupId){
            groupInfo = new GroupInfo();
            groupInfo.setStrID(nodes.get(0).getGroupInfo().getStrID());//根节点 的strId
            groupInfo.setStrCaption(context.getString(R.string.Ds_data_stream_data));
        }


        for (int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.get(i);
            if (node.getHasChild()) {

                DataStreamInfo info = new DataStreamInfo();
                info.setStrID("group");
                info.setStrCaption(node.getTitle());
                dataStreamList.add(info);
                if (createGroupId) {
                    // With createGroupId set, a group node must not be the last node, because the
                    // following node is read here.
                    TreeNode node_tmp = nodes.get(i+1);
                    if (!node_tmp.getHasChild()) {
                        DataStreamInfo infoTitle = new DataStreamInfo();
                        infoTitle.setStrID("title");
                        infoTitle.setStrGroup(context.getString(R.string.str_header_group_id));
                        infoTitle.setStrCaption(context.getString(R.string.str_header_datastream_name));
                        infoTitle.setStrValue(context.getString(R.string.str_header_value));
                        infoTitle.setValueRange(context.getString(R.string.str_header_value_range));
                        infoTitle.setStrMaxValue(context.getString(R.string.str_header_max));
                        dataStreamList.add(infoTitle);
                    }else{
                        // A group directly followed by another group becomes the provisional
                        // fallback until the first data row replaces it.
                        if(firstDataStreamInfo == null){
                            firstDataStreamInfo = info;
                        }
                    }

                }

            } else {
                String strID = node.getChildInfo().getStrID();
                DataStream ds;
                ds = DataStreamLookup.findDataStream(groupMap, strID);
                if (null != ds && node.getParentNode().getGroupInfo().getStrID() != null) {
                    DataStreamInfo dsInfo = new DataStreamInfo();
                    dsInfo.setStrID(strID);
                    dsInfo.setStrValue("");
                    dsInfo.setStrGroup(node.getParentNode().getGroupInfo().getStrCaption());
                    dsInfo.setStrGroupNum(node.getParentNode().getGroupInfo().getStrID());
                    // Only data rows are numbered. For example, rows group, title, A, B give A the
                    // number 1 and B the number 2.
                    dsInfo.setIntShowNum(++index);
                    dsInfo.setStrCaption(ds.getCaption());
                    dsInfo.setStrUnit(ds.getUnit());
                    dsInfo.setStrMaxValue(ds.getMaxValue());
                    dsInfo.setStrMinValue(ds.getMinValue());
                    dsInfo.setShowNum(ds.getShowNum());
                    dsInfo.setUsUnit(ds.getUsUnit());
                    dsInfo.setSaveCsv(ds.getSaveCsv());
                    dataStreamList.add(dsInfo);

                    if(firstDataStreamInfo == null || "group".equals(firstDataStreamInfo.getStrID())){
                        firstDataStreamInfo = dsInfo;
                    }
                }
            }
        }
        if(createGroupId){
            groupInfo.setListDataStreamInfo(dataStreamList);
            groupInfoList.add(groupInfo);
        }
        // The UI, CSV header and scheduler all start only after the whole list is built, so the
        // first tick sees a complete list.
        uiHandler.sendEmptyMessage(1);
        createCsvFile(dataStreamList);
        startScheduler();
    }



}
