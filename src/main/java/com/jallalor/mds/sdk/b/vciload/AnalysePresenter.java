package com.jallalor.mds.sdk.b.vciload;

import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.b.vciview.UiMessageView;
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;
import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.protocol.ProtocolMessage;
import com.jallalor.mds.sdk.step.action.BaseStep;
import com.jallalor.mds.sdk.step.action.Step;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the steps of a function (StepSequence) one after another on a worker thread: protocol
 * calls go to the protocol library, screen steps go to the diagnosis view, and a dialog step
 * waits until the screen answers through one of the result channels.
 */
public class AnalysePresenter {
    private static final AnalysePresenter instance = new AnalysePresenter();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final LinkedBlockingQueue<ListResult> answers = new LinkedBlockingQueue<ListResult>();
    private final ResultChannel resultChannel = new ResultChannel();
    private final RunState runState = new RunState();
    private final VehicleData vehicleData = new VehicleData();

    private boolean running;
    private boolean waiting;
    private volatile boolean paused;
    private boolean quitFlag;
    private boolean analysing;
    private boolean autoDestroy;
    private boolean autoQuit;
    private DiagnosisView diagnosisView;
    private DiagnosisView analyseView;
    private DiagnosisView attachedView;
    private Object view;
    private Object listener;
    private Object callback;
    private Object activeListener;
    private Object dataListener;
    private Object executeCallback;
    private Object analyseCallback;
    private Object connector;
    private Object extraParam;
    private Object diagnosisResult;
    private Object stepResult;
    private IntentTitleLeader titleLeader;
    private StepSequence stepSequence;
    private StepSequence functionUnit;
    private ListResult listResult;
    private ListResult uiData;
    private ProtocolMessage sendMessage;
    private Vector<Byte> systemBytes;
    private Vector<Byte> commandData;
    private List<FunctionTreeNode> functionList;
    private FunctionTreeNode currentNode;
    private String currentVin;
    private String vin;
    private String vehicleInfo;
    private String functionId;
    private String functionName;
    private String functionPath;
    private String functionFilePath;
    private String dataHeader;
    private String driveHeader;
    private String programPath;
    private String activePath;
    private String actionPath;
    private String reloadPath;
    private String systemPath;
    private String configPath;
    private String vciPath;
    private String quitFunction;
    private String gatewayVersion;
    private String resultLabel;
    private String menuId;
    private String scanMenuId;

    public static AnalysePresenter getInstance() {
        return instance;
    }

    public void init() {
        reset();
    }

    // ---- running functions ----

    public void start() {
        execute(stepSequence != null ? stepSequence : functionUnit);
    }

    public void startAnalyse() {
        analysing = true;
        start();
    }

    public void stopAnalyse() {
        analysing = false;
        stop();
    }

    public void exitAnalyse() {
        stopAnalyse();
    }

    public void exitDiagnosis() {
        quitFlag = true;
        stop();
    }

    public void stop() {
        running = false;
        answers.offer(new ListResult());
    }

    public void executeFunction(StepSequence sequence) {
        execute(sequence);
    }

    public void executeStep(StepSequence sequence) {
        execute(sequence);
    }

    public void runFunction(StepSequence sequence) {
        execute(sequence);
    }

    public void runStep(StepSequence sequence) {
        execute(sequence);
    }

    public void startFunction(StepSequence sequence) {
        execute(sequence);
    }

    public void runFunctionUnit(StepSequence sequence) {
        execute(sequence);
    }

    public void readFunctionUnit(StepSequence sequence) {
        execute(sequence);
    }

    // Keeps the unit for the next start().
    public void loadFunctionUnit(StepSequence sequence) {
        this.stepSequence = sequence;
    }

    public void startReadDataStream() {
        answers.offer(new ListResult());
    }

    public void sendListResult(ListResult result) {
        this.listResult = result;
        answers.offer(result);
    }

    public void sendRequest(ListResult result) {
        this.listResult = result;
    }

    public void sendEnterBppAndCheckSumStepTask(Object param) {
        execute(FunctionList.GetFunctionUnitById("enter_bpp"));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void pauseTime(Object param) {
        paused = true;
    }

    public void onScanPaused() {
        paused = true;
    }

    public void onScanResumed() {
        paused = false;
    }

    public void onFunctionQuit() {
        quitFlag = true;
        running = false;
    }

    public void onUsbDisconnected() {
        stop();
    }

    public void closeUsbDisconnectDialog() {
        paused = false;
    }

    public void reset() {
        running = false;
        waiting = false;
        paused = false;
        quitFlag = false;
        answers.clear();
    }

    public void resetState() {
        reset();
        stepResult = null;
        resultLabel = null;
    }

    public void resetAnalysis() {
        resetState();
        analysing = false;
    }

    public void release() {
        reset();
        view = null;
        diagnosisView = null;
        analyseView = null;
    }

    public void registerCallback(DiagnosisView view) {
        this.diagnosisView = view;
    }

    private void execute(final StepSequence sequence) {
        if (sequence == null) {
            return;
        }
        running = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runSequence(sequence);
                running = false;
            }
        });
    }

    // Returns false when a return step or a stop ended the function.
    private boolean runSequence(StepSequence sequence) {
        sequence.setIndex(-1);
        Step step;
        while (running && !quitFlag && null != (step = sequence.nextStep())) {
            while (paused && running) {
                sleep(100);
            }
            BaseStep baseStep = (BaseStep) step;
            final UiShowData data = new UiShowData();
            data.setType(baseStep.getType());
            data.setLabel(baseStep.getLabel());
            data.setTitleLeader(titleLeader);
            data.setFunctionID(sequence.getFlowName());
            switch (baseStep.getType()) {
                case 0: // show dialog, then wait for the answer
                    waiting = true;
                    post(new ViewCall() {
                        public void call(DiagnosisView v) {
                            v.showDialogMsg(data, 0);
                        }
                    });
                    stepResult = waitAnswer();
                    waiting = false;
                    break;
                case 1: // call protocol
                    callProtocol(baseStep);
                    break;
                case 2: // close
                    post(new ViewCall() {
                        public void call(DiagnosisView v) {
                            v.closeDialogMsg(null);
                        }
                    });
                    break;
                case 4: // show
                    post(new ViewCall() {
                        public void call(DiagnosisView v) {
                            v.showUIMsg(data);
                        }
                    });
                    if (view instanceof UiMessageView) {
                        final UiMessageView messageView = (UiMessageView) view;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageView.showUIMsg(data);
                            }
                        });
                    }
                    break;
                case 5: // return
                    return false;
                case 6: // call function
                    StepSequence called = FunctionList.GetFunctionUnitById(baseStep.getFunction());
                    if (called != null && called != sequence && !runSequence(called)) {
                        return false;
                    }
                    break;
                case 7: // show list
                    post(new ViewCall() {
                        public void call(DiagnosisView v) {
                            v.showListMsg(data);
                        }
                    });
                    stepResult = waitAnswer();
                    break;
                case 8: // update ui
                    post(new ViewCall() {
                        public void call(DiagnosisView v) {
                            v.updateUIMsg(data);
                        }
                    });
                    break;
                case 10: // set control state
                    post(new ViewCall() {
                        public void call(DiagnosisView v) {
                            v.updateControlState(data);
                        }
                    });
                    break;
                case 12: // begin reading data streams
                    post(new ViewCall() {
                        public void call(DiagnosisView v) {
                            v.callBeginReadDs(data);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        return running && !quitFlag;
    }

    // The parameters' cached bytes, in order, are the protocol data; the reply is cached under
    // the step's label.
    private void callProtocol(BaseStep step) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (step.getParams() != null) {
            for (ParamInfo param : step.getParams()) {
                Vector<Byte> bytes = DataCache.getBytes(param.getValue());
                if (bytes != null) {
                    for (Byte b : bytes) {
                        out.write(b);
                    }
                }
            }
        }
        ByteArray recv = new ByteArray();
        try {
            ProtocolJNI.callInterface(step.getFunction(), out.toByteArray(), recv);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        if (recv.getData() != null && step.getLabel() != null && DataCache.byteCache != null) {
            Vector<Byte> reply = new Vector<Byte>();
            for (byte b : recv.getData()) {
                reply.add(b);
            }
            DataCache.byteCache.put(step.getLabel(), reply);
        }
    }

    private ListResult waitAnswer() {
        while (running && !quitFlag) {
            try {
                ListResult result = answers.poll(200, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private interface ViewCall {
        void call(DiagnosisView v);
    }

    private void post(final ViewCall call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DiagnosisView v = getDiagnosisView();
                if (v != null) {
                    call.call(v);
                }
            }
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    // The view set last wins: an explicit diagnosis view, the analyse view, the attached screen,
    // then a view given with setView.
    public DiagnosisView getDiagnosisView() {
        if (diagnosisView != null) {
            return diagnosisView;
        }
        if (analyseView != null) {
            return analyseView;
        }
        if (attachedView != null) {
            return attachedView;
        }
        return view instanceof DiagnosisView ? (DiagnosisView) view : null;
    }

    // ---- answers from the screens ----

    /**
     * Hands a screen's answer to the step waiting for it.
     */
    public class ResultChannel {
        public void sendResult(ListResult result) {
            answers.offer(result);
        }

        public void send(ListResult result) {
            answers.offer(result);
        }

        public void reply(ListResult result) {
            answers.offer(result);
        }

        public void setDialogResult(ListResult result) {
            answers.offer(result);
        }
    }

    /**
     * Status 0 while a dialog step waits for its answer, 1 otherwise.
     */
    public class RunState {
        public int getStatus() {
            return waiting ? 0 : 1;
        }
    }

    /**
     * The vehicle being diagnosed.
     */
    public static class VehicleData {
        private String vin;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }
    }

    public RunState getRunState() {
        return runState;
    }

    public ResultChannel getResultHandler() {
        return resultChannel;
    }

    public ResultChannel getDataStream() {
        return resultChannel;
    }

    public ResultChannel getCommunicator() {
        return resultChannel;
    }

    public ResultChannel getMessenger() {
        return resultChannel;
    }

    public ResultChannel getDialogManager() {
        return resultChannel;
    }

    public VehicleData getVehicleData() {
        return vehicleData;
    }

    // ---- settings ----

    public void attachView(DiagnosisView view) {
        this.attachedView = view;
    }

    public void setView(Object view) {
        this.view = view;
    }

    public void setDiagnosisView(DiagnosisView diagnosisView) {
        this.diagnosisView = diagnosisView;
    }

    public void setAnalyseView(DiagnosisView analyseView) {
        this.analyseView = analyseView;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setQuitFlag(boolean quitFlag) {
        this.quitFlag = quitFlag;
    }

    public void setAnalysing(boolean analysing) {
        this.analysing = analysing;
    }

    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    public void setAutoQuit(boolean autoQuit) {
        this.autoQuit = autoQuit;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public void setActiveListener(Object activeListener) {
        this.activeListener = activeListener;
    }

    public void setDataListener(Object dataListener) {
        this.dataListener = dataListener;
    }

    public void setExecuteCallback(Object executeCallback) {
        this.executeCallback = executeCallback;
    }

    public void setAnalyseCallback(Object analyseCallback) {
        this.analyseCallback = analyseCallback;
    }

    public void setConnector(Object connector) {
        this.connector = connector;
    }

    public void setExtraParam(Object extraParam) {
        this.extraParam = extraParam;
    }

    public void setDiagnosisResult(Object diagnosisResult) {
        this.diagnosisResult = diagnosisResult;
    }

    public void setStepResult(Object stepResult) {
        this.stepResult = stepResult;
    }

    public void setTitleLeader(IntentTitleLeader titleLeader) {
        this.titleLeader = titleLeader;
    }

    public void setStepSequence(StepSequence stepSequence) {
        this.stepSequence = stepSequence;
    }

    public void setFunctionUnit(StepSequence functionUnit) {
        this.functionUnit = functionUnit;
    }

    public void setListResult(ListResult listResult) {
        this.listResult = listResult;
    }

    public void setUiData(ListResult uiData) {
        this.uiData = uiData;
    }

    public void setSendMessage(ProtocolMessage sendMessage) {
        this.sendMessage = sendMessage;
    }

    public void setSystemBytes(Vector<Byte> systemBytes) {
        this.systemBytes = systemBytes;
    }

    public void setCommandData(Vector<Byte> commandData) {
        this.commandData = commandData;
    }

    public void setFunctionList(List<FunctionTreeNode> functionList) {
        this.functionList = functionList;
    }

    public void setCurrentNode(FunctionTreeNode currentNode) {
        this.currentNode = currentNode;
    }

    public void setCurrentVin(String currentVin) {
        this.currentVin = currentVin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionPath(String functionPath) {
        this.functionPath = functionPath;
    }

    public void setFunctionFilePath(String functionFilePath) {
        this.functionFilePath = functionFilePath;
    }

    public void setDataHeader(String dataHeader) {
        this.dataHeader = dataHeader;
    }

    public void setDriveHeader(String driveHeader) {
        this.driveHeader = driveHeader;
    }

    public String getProgramPath() {
        return programPath;
    }

    public void setProgramPath(String programPath) {
        this.programPath = programPath;
    }

    // The program path, or the active path when no program path is set.
    public String getBasePath() {
        return programPath != null ? programPath : activePath;
    }

    public void setActivePath(String activePath) {
        this.activePath = activePath;
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public void setReloadPath(String reloadPath) {
        this.reloadPath = reloadPath;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath;
    }

    public void setQuitFunction(String quitFunction) {
        this.quitFunction = quitFunction;
    }

    public void setGatewayVersion(String gatewayVersion) {
        this.gatewayVersion = gatewayVersion;
    }

    public void setResultLabel(String resultLabel) {
        this.resultLabel = resultLabel;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setScanMenuId(String scanMenuId) {
        this.scanMenuId = scanMenuId;
    }
}
