package com.jallalor.mds.sdk.b.vciload;

import com.jallalor.mds.activity.ChooseCarTypeActivity;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.detector.BaseDetector;
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolMessage;
import com.jallalor.mds.sdk.scan.presenter.ReadFunctionInfoPresenter;
import com.jallalor.mds.sdk.step.action.StepSequence;
import java.util.List;
import java.util.Vector;

public class AnalysePresenter {
    private boolean running;
    private boolean waiting;
    private String currentVin;
    private String vehicleInfo;
    private String functionId;
    private IntentTitleLeader titleLeader;
    private String dataHeader;
    private String driveHeader;
    private StepSequence stepSequence;
    private Object extraParam;
    private String programPath;
    private String activePath;
    private ChooseCarTypeActivity callback;
    private String reloadPath;
    private Object activeListener;
    private DiagnosisView analyseView;
    private Vector<Byte> systemBytes;
    private String actionPath;
    private boolean autoDestroy;
    private boolean autoQuit;
    private String quitFunction;
    private String functionName;
    private String functionFilePath;
    private Object dataListener;
    private String gatewayVersion;
    private List<FunctionTreeNode> functionList;
    private FunctionTreeNode currentNode;
    private StepSequence functionUnit;
    private Vector<Byte> commandData;
    private Object executeCallback;
    private ReadFunctionInfoPresenter view;
    private String functionPath;
    private String vciPath;
    private DiagnosisView diagnosisView;
    private ListResult listResult;
    private String systemPath;
    private boolean analysing;
    private String configPath;
    private VehicleRightActivity listener;
    private Object diagnosisResult;
    private String vin;
    private ProtocolMessage sendMessage;
    private String resultLabel;
    private Object stepResult;
    private ListResult uiData;
    private boolean quitFlag;
    private String menuId;
    private Object analyseCallback;
    private Object connector;
    private String scanMenuId;
    private String instance;
    private String runState;
    private String resultHandler;
    private String vehicleData;
    private String dataStream;
    private String basePath;
    private String communicator;
    private String dialogManager;
    private String messenger;

    public String getInstance() {
        return instance;
    }

    public void stop() {  // GEN
    }

    public String getRunState() {
        return runState;
    }

    public String getResultHandler() {
        return resultHandler;
    }

    public void exitDiagnosis() {  // GEN
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void attachView(AnalyseActivity arg0) {  // GEN
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public String getVehicleData() {
        return vehicleData;
    }

    public void setCurrentVin(String currentVin) {
        this.currentVin = currentVin;
    }

    public void startReadDataStream() {  // GEN
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public void setTitleLeader(IntentTitleLeader titleLeader) {
        this.titleLeader = titleLeader;
    }

    public void setDataHeader(String dataHeader) {
        this.dataHeader = dataHeader;
    }

    public void setDriveHeader(String driveHeader) {
        this.driveHeader = driveHeader;
    }

    public void setStepSequence(StepSequence stepSequence) {
        this.stepSequence = stepSequence;
    }

    public void startAnalyse() {  // GEN
    }

    public void resetState() {  // GEN
    }

    public void setExtraParam(Object extraParam) {
        this.extraParam = extraParam;
    }

    public void setProgramPath(String programPath) {
        this.programPath = programPath;
    }

    public void setActivePath(String activePath) {
        this.activePath = activePath;
    }

    public void setCallback(ChooseCarTypeActivity callback) {
        this.callback = callback;
    }

    public void start() {  // GEN
    }

    public void setReloadPath(String reloadPath) {
        this.reloadPath = reloadPath;
    }

    public void setActiveListener(Object activeListener) {
        this.activeListener = activeListener;
    }

    public void setAnalyseView(DiagnosisView analyseView) {
        this.analyseView = analyseView;
    }

    public void setSystemBytes(Vector<Byte> systemBytes) {
        this.systemBytes = systemBytes;
    }

    public void exitAnalyse() {  // GEN
    }

    public void reset() {  // GEN
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    public void setAutoQuit(boolean autoQuit) {
        this.autoQuit = autoQuit;
    }

    public void setQuitFunction(String quitFunction) {
        this.quitFunction = quitFunction;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionFilePath(String functionFilePath) {
        this.functionFilePath = functionFilePath;
    }

    public void setDataListener(Object dataListener) {
        this.dataListener = dataListener;
    }

    public String getProgramPath() {
        return programPath;
    }

    public void sendListResult(ListResult arg0) {  // GEN
    }

    public void setGatewayVersion(String gatewayVersion) {
        this.gatewayVersion = gatewayVersion;
    }

    public void setFunctionList(List<FunctionTreeNode> functionList) {
        this.functionList = functionList;
    }

    public void setCurrentNode(FunctionTreeNode currentNode) {
        this.currentNode = currentNode;
    }

    public void setFunctionUnit(StepSequence functionUnit) {
        this.functionUnit = functionUnit;
    }

    public void setCommandData(Vector<Byte> commandData) {
        this.commandData = commandData;
    }

    public void setExecuteCallback(Object executeCallback) {
        this.executeCallback = executeCallback;
    }

    public void setView(ReadFunctionInfoPresenter view) {
        this.view = view;
    }

    public void setFunctionPath(String functionPath) {
        this.functionPath = functionPath;
    }

    public void executeFunction(StepSequence arg0) {  // GEN
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath;
    }

    public void setDiagnosisView(DiagnosisView diagnosisView) {
        this.diagnosisView = diagnosisView;
    }

    public void setListResult(ListResult listResult) {
        this.listResult = listResult;
    }

    public void executeStep(StepSequence arg0) {  // GEN
    }

    public void init() {  // GEN
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    public void setAnalysing(boolean analysing) {
        this.analysing = analysing;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setListener(VehicleRightActivity listener) {
        this.listener = listener;
    }

    public void setDiagnosisResult(Object diagnosisResult) {
        this.diagnosisResult = diagnosisResult;
    }

    public String getDataStream() {
        return dataStream;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void stopAnalyse() {  // GEN
    }

    public void startFunction(StepSequence arg0) {  // GEN
    }

    public String getBasePath() {
        return basePath;
    }

    public void runFunctionUnit(StepSequence arg0) {  // GEN
    }

    public void setSendMessage(ProtocolMessage sendMessage) {
        this.sendMessage = sendMessage;
    }

    public void loadFunctionUnit(StepSequence arg0) {  // GEN
    }

    public void setResultLabel(String resultLabel) {
        this.resultLabel = resultLabel;
    }

    public void setStepResult(Object stepResult) {
        this.stepResult = stepResult;
    }

    public String getCommunicator() {
        return communicator;
    }

    public boolean isRunning() {
        return running;
    }

    public void setUiData(ListResult uiData) {
        this.uiData = uiData;
    }

    public void setQuitFlag(boolean quitFlag) {
        this.quitFlag = quitFlag;
    }

    public void pauseTime(Object arg0) {  // GEN
    }

    public void onScanPaused() {  // GEN
    }

    public void onFunctionQuit() {  // GEN
    }

    public void onScanResumed() {  // GEN
    }

    public void pause() {  // GEN
    }

    public void resume() {  // GEN
    }

    public DiagnosisView getDiagnosisView() {
        return diagnosisView;
    }

    public void runFunction(StepSequence arg0) {  // GEN
    }

    public String getDialogManager() {
        return dialogManager;
    }

    public void release() {  // GEN
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setAnalyseCallback(Object analyseCallback) {
        this.analyseCallback = analyseCallback;
    }

    public void sendEnterBppAndCheckSumStepTask(Object arg0) {  // GEN
    }

    public void setConnector(Object connector) {
        this.connector = connector;
    }

    public void sendRequest(ListResult arg0) {  // GEN
    }

    public void runStep(StepSequence arg0) {  // GEN
    }

    public String getMessenger() {
        return messenger;
    }

    public void resetAnalysis() {  // GEN
    }

    public void registerCallback(BaseDetector arg0) {  // GEN
    }

    public void setScanMenuId(String scanMenuId) {
        this.scanMenuId = scanMenuId;
    }

    public void readFunctionUnit(StepSequence arg0) {  // GEN
    }
}
