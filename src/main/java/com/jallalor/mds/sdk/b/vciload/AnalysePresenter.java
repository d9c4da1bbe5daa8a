/*
 * Two threads share this state. The main thread enqueues units, sets views and paths, and delivers
 * data and answers; a single daemon engine thread takes units from packetQueue and runs them.
 * generation is the stop token: runUnit and runSequence remember it at the start and give up once
 * it moves. stop() also wakes a waiting dialog with an empty result, so the engine is never left
 * blocked. Screen data comes in through setListResult, dialog answers through ResultChannel into
 * session, and everything shown goes out through post on the main looper.
 */
package com.jallalor.mds.sdk.b.vciload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.b.vciview.UiMessageView;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.flow.step.SetControlStateStep;
import com.jallalor.mds.sdk.flow.step.ShowListStep;
import com.jallalor.mds.sdk.flow.step.ShowStep;
import com.jallalor.mds.sdk.flow.step.UpdateUiStep;
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;
import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.PacketQueue;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.protocol.ProtocolMessage;
import com.jallalor.mds.sdk.protocol.ProtocolSession;
import com.jallalor.mds.sdk.step.action.BaseStep;
import com.jallalor.mds.sdk.step.action.ShowDialogStep;
import com.jallalor.mds.sdk.step.action.Step;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The diagnosis engine. Every function unit handed to it (StepSequence) goes into a PacketQueue,
 * and one engine thread runs the units one after another, step by step: protocol calls go to the
 * protocol library with the screens' last request in a 'Q' frame (ConfigStore.buildFrame), and
 * their replies are cached under the step's label; screen steps go to the view on the main
 * thread; a dialog waits for its answer in the ProtocolSession. A unit of VCICfg.xml (it has a
 * file path) activates a system and ends with notifyActiveResult to whoever registered for it;
 * a reply code of 15 or more ends a unit with notiyQuitResult, a negative one with the ECU
 * timeout dialog.
 */
public class AnalysePresenter {
    /**
     * Created eagerly; the constructor is public too, and any other instance has its own queue and
     * engine.
     */
    private static final AnalysePresenter instance = new AnalysePresenter();
    /**
     * Codes at or above this end the unit and go to notiyQuitResult: 15 or 20 quit, while 14 lets
     * the unit go on.
     */
    private static final int QUIT_CODE = 15;

    /**
     * Filled by enqueue and emptied by stop; only the engine loop takes from it.
     */
    private final PacketQueue packetQueue = new PacketQueue();
    /**
     * Carries a dialog's answer from ResultChannel to the engine thread waiting in answer().
     */
    private final ProtocolSession session = new ProtocolSession();
    private final ResultChannel resultChannel = new ResultChannel();
    private final RunState runState = new RunState();
    private final VehicleData vehicleData = new VehicleData();
    /**
     * Created by start() and replaced only when the old thread is no longer alive.
     */
    private Thread engine;
    // stop() moves it on: the unit in progress ends at its next step.
    private volatile int generation;
    // Counts the requests the screens hand over, so a step can wait for the next one.
    private volatile int requestCount;

    /**
     * True while a unit runs; runUnit clears it only if no stop came in between.
     */
    private volatile boolean running;
    /**
     * True only while answer() waits on the session. ResultChannel drops answers that arrive while
     * it is false, and stop() reads it to decide whether to wake the engine.
     */
    private volatile boolean waiting;
    /**
     * Checked before each step; while it is true the engine sleeps in 50 ms turns, and a stop
     * still ends the wait.
     */
    private volatile boolean paused;
    private boolean analysing;
    private boolean autoDestroy;
    private boolean autoQuit;
    private DiagnosisView diagnosisView;
    private Object view;
    private Object activeListener;
    private Object dataListener;
    private Object executeCallback;
    private Object analyseCallback;
    private Object connector;
    private Object extraParam;
    private Object diagnosisResult;
    private Object stepResult;
    private IntentTitleLeader titleLeader;
    /**
     * The screens' last handed-over data, written on the main thread and read by the engine in
     * callProtocol. It is not cleared after use, so later calls send it again until it is
     * replaced.
     */
    private volatile ListResult request;
    private Vector<Byte> systemBytes;
    private List<FunctionTreeNode> functionList;
    private FunctionTreeNode currentNode;
    private String vin;
    private String vehicleInfo;
    private String functionId;
    private String readFunction;
    private String functionName;
    private String functionPath;
    private String functionFilePath;
    private String dataHeader;
    private String driveHeader;
    private String programPath;
    private String activePath;
    private String actionPath;
    private String reloadPath;
    private String vciPath;
    private String quitFunction;
    private String resultLabel;
    private String menuId;
    private String scanMenuId;

    public AnalysePresenter() {
        // The unit queue is sized before anything can be enqueued; answer() sets up the session
        // queue again before each dialog.
        packetQueue.initCapacity(64);
        session.initQueue(16);
    }

    public static AnalysePresenter getInstance() {
        return instance;
    }

    public void init() {
        // A full reset: the running unit stops and queued units are dropped.
        reset();
    }

    // ---- running functions ----

    // Units run as they are handed over; starting makes sure the engine thread runs.
    public synchronized void start() {
        // The method is synchronized, so two enqueues from different threads cannot both create an
        // engine.
        if (engine == null || !engine.isAlive()) {
            engine = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop never ends; the thread is a daemon, so it does not keep the process
                    // alive.
                    while (true) {
                        StepSequence unit = packetQueue.takePacket();
                        // A null from takePacket is skipped and the loop asks again.
                        if (unit != null) {
                            // Units run strictly one at a time on this thread; a unit enqueued
                            // while another runs waits for it to finish.
                            runUnit(unit);
                        }
                    }
                }
            }, "diagnosis-engine");
            engine.setDaemon(true);
            engine.start();
        }
    }

    public void startAnalyse() {
        analysing = true;
        start();
    }

    public void stopAnalyse() {
        // Clears the flag, then stops whatever runs.
        analysing = false;
        stop();
    }

    public void exitAnalyse() {
        stopAnalyse();
    }

    public void exitDiagnosis() {
        stop();
    }

    // Ends the unit in progress, drops the queued ones and answers a waiting dialog.
    public void stop() {
        // Bumped first, so the engine sees the stop at its next check even before running is
        // cleared.
        generation++;
        running = false;
        // Units queued before the stop are dropped; units enqueued later run normally under the
        // new generation.
        packetQueue.clearQueue();
        // Only when a dialog waits: the empty answer releases takeResult, and showDialog then sees
        // the changed generation and ends the unit.
        if (waiting) {
            session.putResult(new ListResult());
        }
    }

    public void executeFunction(StepSequence sequence) {
        enqueue(sequence);
    }

    public void executeStep(StepSequence sequence) {
        enqueue(sequence);
    }

    public void runFunction(StepSequence sequence) {
        enqueue(sequence);
    }

    public void runStep(StepSequence sequence) {
        enqueue(sequence);
    }

    public void startFunction(StepSequence sequence) {
        enqueue(sequence);
    }

    public void runFunctionUnit(StepSequence sequence) {
        enqueue(sequence);
    }

    public void readFunctionUnit(StepSequence sequence) {
        enqueue(sequence);
    }

    public void loadFunctionUnit(StepSequence sequence) {
        enqueue(sequence);
    }

    public void setFunctionUnit(StepSequence functionUnit) {
        enqueue(functionUnit);
    }

    public void setStepSequence(StepSequence stepSequence) {
        enqueue(stepSequence);
    }

    /**
     * Every run and set alias above ends here. A null unit, such as an id that GetFunctionUnitById
     * does not find, is ignored and does not start the engine.
     */
    private void enqueue(StepSequence sequence) {
        if (sequence != null) {
            packetQueue.enqueue(sequence);
            // Called after each enqueue, so an engine that is no longer alive is started again.
            start();
        }
    }

    // Data streams read at once: the screen of a show step of type 3 is skipped and the step's
    // read function (its type 1 param) runs.
    public void startReadDataStream() {
        // readFunction is the id last recorded by show(); if the lookup finds no unit, nothing is
        // queued.
        enqueue(FunctionList.GetFunctionUnitById(readFunction));
    }

    // The data a screen hands over for the next protocol call.
    public void sendListResult(ListResult result) {
        setListResult(result);
    }

    public void sendRequest(ListResult result) {
        setListResult(result);
    }

    /**
     * request is set before requestCount moves. A step that sees the count change therefore also
     * sees the new data.
     */
    public void setListResult(ListResult listResult) {
        this.request = listResult;
        requestCount++;
    }

    public void setUiData(ListResult uiData) {
        setListResult(uiData);
    }

    public void setSendMessage(ProtocolMessage sendMessage) {
        setListResult(sendMessage);
    }

    public void sendEnterBppAndCheckSumStepTask(Object param) {
        // Queues the unit with id enter_bpp like any other unit.
        enqueue(FunctionList.GetFunctionUnitById("enter_bpp"));
    }

    public void pause() {
        // Takes effect before the next step; a step already running, such as a protocol call, is
        // not interrupted.
        paused = true;
    }

    public void resume() {
        // A paused engine goes on within one 50 ms sleep.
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
        // Quitting a function also drops the rest of the queue.
        stop();
    }

    // The USB link dropped: steps wait until its dialog closes.
    public void onUsbDisconnected() {
        paused = true;
    }

    public void closeUsbDisconnectDialog() {
        // The steps held by onUsbDisconnected go on at the next check.
        paused = false;
    }

    public void reset() {
        // stop() runs first because it reads waiting to decide whether to answer a dialog; only
        // then are the flags cleared.
        stop();
        waiting = false;
        paused = false;
    }

    public void resetState() {
        // Also forgets the last dialog answer and the result label.
        reset();
        stepResult = null;
        resultLabel = null;
    }

    public void resetAnalysis() {
        resetState();
        analysing = false;
    }

    public void release() {
        // The views are dropped after the stop, so later posts find no target and are skipped.
        reset();
        view = null;
        diagnosisView = null;
    }

    // ---- the engine thread ----

    private void runUnit(StepSequence unit) {
        // The generation at the start identifies this run; any stop after this point makes the two
        // differ.
        int started = generation;
        running = true;
        // An activation unit comes from VCICfg.xml; its result is the code of its last call.
        boolean activation = unit.getConfig() != null && unit.getConfig().getFilePath() != null;
        // One-element arrays let runSequence, nested calls included, report the last protocol code
        // and label back here.
        int[] last = {0};
        String[] lastLabel = {null};
        int code = runSequence(unit, started, last, lastLabel, activation);
        // A stopped activation reports nothing.
        if (activation && started == generation) {
            UiShowData data = newData(unit);
            data.setLabel(lastLabel[0]);
            // The first value is "true" only when the sequence ended with 0 and its last protocol
            // call returned 0. Codes 0 and 0 give true, and a last call of 3 gives false. The
            // second value is always "false".
            data.setVectorValue(new ArrayList<String>(Arrays.asList(code == 0 && last[0] == 0 ? "true" : "false", "false")));
            data.setQuitFunction(unit.getConfig().getQuitFunction());
            // The folder VciConfigLoader loaded the unit from: the one holding Main.xml.
            data.setActivePath(AppConfig.vehicleModel);
            // A listener set with setListener takes the result; otherwise the diagnosis view does,
            // and either one gets it on the main thread.
            final Object target = activeListener != null ? activeListener : getDiagnosisView();
            post(target, data, new ViewCall() {
                public void call(Object v, UiShowData d) {
                    // A target that is not a UiMessageView is cast to DiagnosisView, so a listener
                    // must be one of the two.
                    if (v instanceof UiMessageView) {
                        ((UiMessageView) v).notifyActiveResult(d);
                    } else {
                        ((DiagnosisView) v).notifyActiveResult(d);
                    }
                }
            });
        }
        // Only the run that still holds the generation clears running; after a stop it was cleared
        // already.
        if (started == generation) {
            running = false;
        }
    }

    // 0 when the steps ran out or returned, else the code that ended the unit (-1 stopped).
    private int runSequence(StepSequence sequence, int started, int[] last, String[] lastLabel, boolean activation) {
        // Index -1 makes nextStep start at the first step, so a unit run again, or called again by
        // a type 6 step, restarts from its beginning.
        sequence.setIndex(-1);
        Step step;
        while (null != (step = sequence.nextStep())) {
            // The pause wait; a stop also breaks it and is caught by the check below.
            while (paused && started == generation) {
                sleep(50);
            }
            if (started != generation) {
                return -1;
            }
            BaseStep baseStep = (BaseStep) step;
            // Each step gets fresh data carrying the current title, function ids, paths and
            // vehicle text.
            UiShowData data = newData(sequence);
            data.setLabel(baseStep.getLabel());
            switch (baseStep.getType()) {
                case 0:
                    // Type 0, a dialog: false means a stop came while it waited.
                    if (!showDialog(sequence, (ShowDialogStep) baseStep, data)) {
                        return -1;
                    }
                    break;
                // Type 1, a protocol call: its label and code are recorded for the activation
                // result.
                case 1:
                    lastLabel[0] = baseStep.getLabel();
                    last[0] = callProtocol(baseStep, data, started);
                    if (started != generation) {
                        return -1;
                    }
                    // The quit code is posted to the view and also returned, so every caller up a
                    // type 6 chain ends with it as well.
                    if (last[0] >= QUIT_CODE) {
                        final int quit = last[0];
                        post(getDiagnosisView(), data, new ViewCall() {
                            public void call(Object v, UiShowData d) {
                                ((DiagnosisView) v).notiyQuitResult(quit);
                            }
                        });
                        return quit;
                    }
                    // A negative code ends a normal unit with a dialog of type 4 and waits for it
                    // to close. An activation unit goes on instead and reports false only if this
                    // remains its last call.
                    if (last[0] < 0 && !activation) {
                        data.setType(4);
                        // The blank texts of dialogTexts(null) serve for this dialog.
                        data.setVectorValue(dialogTexts(null));
                        answer(data);
                        return last[0];
                    }
                    break;
                case 2:
                    // Type 2 closes the dialog; arg1 is 1 when the step's use label is "1" and 0
                    // otherwise.
                    final Message close = Message.obtain();
                    close.arg1 = "1".equals(baseStep.getUseLabel()) ? 1 : 0;
                    post(getDiagnosisView(), data, new ViewCall() {
                        public void call(Object v, UiShowData d) {
                            ((DiagnosisView) v).closeDialogMsg(close);
                        }
                    });
                    break;
                case 4:
                    // Type 4, a screen, built in show().
                    show((ShowStep) baseStep, data);
                    break;
                case 5:
                    // Type 5 ends this sequence normally. Inside a type 6 call only the called
                    // sequence ends, because the 0 lets the caller go on.
                    return 0;
                case 6:
                    // Type 6 runs another unit inline on this thread with the same generation and
                    // records; a unit that names itself is skipped.
                    StepSequence called = FunctionList.GetFunctionUnitById(baseStep.getFunction());
                    if (called != null && called != sequence) {
                        int code = runSequence(called, started, last, lastLabel, activation);
                        // A non-zero code (stop, quit or error) ends the caller too.
                        if (code != 0) {
                            return code;
                        }
                    }
                    break;
                case 7:
                    // Type 7, a list screen: its list type, show id and save flag go in the
                    // values.
                    ShowListStep list = (ShowListStep) baseStep;
                    data.setRowInfo(list.getRowInfoList());
                    data.setShowListId(list.getIdValue());
                    data.setVectorValue(new ArrayList<String>(Arrays.asList(list.getShowListType(), list.getShowId(), list.getSaveLocal())));
                    post(getDiagnosisView(), data, new ViewCall() {
                        public void call(Object v, UiShowData d) {
                            ((DiagnosisView) v).showListMsg(d);
                        }
                    });
                    break;
                case 8:
                    // Type 8, a UI update: the data's type becomes the step's update type.
                    data.setType(((UpdateUiStep) baseStep).getUpdateType());
                    data.setVectorValue(new ArrayList<String>(Arrays.asList(baseStep.getUseLabel())));
                    post(getDiagnosisView(), data, new ViewCall() {
                        public void call(Object v, UiShowData d) {
                            ((DiagnosisView) v).updateUIMsg(d);
                        }
                    });
                    break;
                case 10:
                    // Type 10 passes the ids to enable and the ids to disable as two strings.
                    SetControlStateStep state = (SetControlStateStep) baseStep;
                    data.setType(1);
                    data.setVectorValue(new ArrayList<String>(Arrays.asList(state.getEnableControlIds(), state.getDisableControlIds())));
                    post(getDiagnosisView(), data, new ViewCall() {
                        public void call(Object v, UiShowData d) {
                            ((DiagnosisView) v).updateControlState(d);
                        }
                    });
                    break;
                case 12:
                    // Types 12 and 13 bracket a data stream read; 12 passes the function to read.
                    data.setVectorValue(new ArrayList<String>(Arrays.asList(baseStep.getFunction())));
                    post(getDiagnosisView(), data, new ViewCall() {
                        public void call(Object v, UiShowData d) {
                            ((DiagnosisView) v).callBeginReadDs(d);
                        }
                    });
                    break;
                case 13:
                    post(getDiagnosisView(), data, new ViewCall() {
                        public void call(Object v, UiShowData d) {
                            ((DiagnosisView) v).callEndReadDs(d);
                        }
                    });
                    break;
                // Any other step type is passed over without effect.
                default:
                    break;
            }
        }
        // Reached when nextStep runs out of steps.
        return 0;
    }

    private UiShowData newData(StepSequence sequence) {
        UiShowData data = new UiShowData();
        data.setTitleLeader(titleLeader);
        data.setCallFunctionID(sequence.getFlowName());
        // A function id set from outside wins; otherwise the unit's flow name is used.
        data.setFunctionID(functionId != null ? functionId : sequence.getFlowName());
        data.setQuitFunction(quitFunction);
        data.setActivePath(activePath);
        // Never null: screens get an empty text when no vehicle info was set.
        data.setVehicle_info(vehicleInfo != null ? vehicleInfo : "");
        return data;
    }

    // The texts a dialog shows, by index: 0 note, 1 caption, 2-3 button captions, 4-5 jumps,
    // 6 alignment, 7 time, 8 is_show_ok_btn, 9 click_ok_to_step, 10 clock.
    private static List<String> dialogTexts(ShowDialogStep step) {
        if (step == null) {
            // Eleven entries, all blank except index 7, the time, which is "0".
            return new ArrayList<String>(Arrays.asList("", "", "", "", "", "", "", "0", "", "", ""));
        }
        List<String> texts = new ArrayList<String>();
        for (String text : new String[]{step.getNote(), step.getTitleText(), step.getYesButtonCaption(), step.getNoButtonCaption(),
                step.getYesJump(), step.getNoJump(), step.getAlignment(), step.getTime(),
                step.getShowOkButton(), step.getClickOkToStep(), step.getClock()}) {
            // Null texts become empty, so the list always has eleven entries in the indexed order.
            texts.add(text(text));
        }
        return texts;
    }

    // A wait box (type 0) goes on at once; any other dialog waits for its answer and then jumps
    // to the step its yes or no label names. False when the unit was stopped meanwhile.
    private boolean showDialog(StepSequence sequence, ShowDialogStep step, UiShowData data) {
        data.setType(step.getDialogType());
        data.setVectorValue(dialogTexts(step));
        // A wait box does not hold the engine; the next step runs at once.
        if (step.getDialogType() == 0) {
            post(getDiagnosisView(), data, new ViewCall() {
                public void call(Object v, UiShowData d) {
                    ((DiagnosisView) v).showDialogMsg(d, 0);
                }
            });
            return true;
        }
        // Taken again here to detect a stop that arrived during the wait.
        int started = generation;
        ListResult answer = answer(data);
        if (started != generation) {
            return false;
        }
        // No answer (no view, or an empty item list) counts as an empty item and so takes the no
        // jump.
        String item = answer != null && answer.getItems() != null && !answer.getItems().isEmpty() ? answer.getItems().get(0) : "";
        // Only "YES" or "OK" take the yes jump; "NO" and anything else take the no jump.
        String jump = "YES".equals(item) || "OK".equals(item) ? step.getYesJump() : step.getNoJump();
        if (jump != null && !jump.isEmpty()) {
            int index = 0;
            for (BaseStep target : sequence.getSteps().values()) {
                if (jump.equals(target.getLabel())) {
                    // Steps are counted in the map's iteration order, and nextStep advances before
                    // it returns a step. A target at position 3 therefore sets 2, and position 3
                    // runs next. An unknown label leaves the order unchanged.
                    sequence.setIndex(index - 1);
                    break;
                }
                index++;
            }
        }
        return true;
    }

    // Shows a dialog and waits for the screen's answer; none when no screen is there to answer.
    private ListResult answer(UiShowData data) {
        DiagnosisView target = getDiagnosisView();
        // Without a view the dialog cannot be answered, so this returns at once instead of
        // waiting.
        if (target == null) {
            return null;
        }
        // The session queue is set up again before each dialog, before waiting is raised, so
        // ResultChannel puts the answer into the new queue.
        session.initQueue(16);
        // Raised before the post, so an answer that comes back quickly is not dropped by
        // ResultChannel.
        waiting = true;
        post(target, data, new ViewCall() {
            public void call(Object v, UiShowData d) {
                ((DiagnosisView) v).showDialogMsg(d, 0);
            }
        });
        // Holds the engine thread until a screen answers or stop() puts an empty result.
        ListResult result = session.takeResult();
        waiting = false;
        // The answer is kept as stepResult until resetState clears it.
        stepResult = result;
        return result;
    }

    private void show(ShowStep step, UiShowData data) {
        data.setType(step.getShowType());
        // A step's own quit function replaces the default one for this screen.
        if (step.getQuitFunction() != null) {
            data.setQuitFunction(step.getQuitFunction());
        }
        List<String> params = new ArrayList<String>();
        if (step.getParams() != null) {
            for (ParamInfo param : step.getParams()) {
                // Measured values read the frame itself, as hex text, from the param.
                Vector<Byte> frame = DataCache.getBytes(param.getValue());
                // Only for show type 9 and params of type 0 whose value names a cached frame. The
                // param is copied through JSON, so the step keeps its own value.
                if (step.getShowType() == 9 && param.getType() == 0 && frame != null) {
                    ParamInfo copy = GsonUtils.fromJson(GsonUtils.toJsonStr(param), ParamInfo.class);
                    copy.setValue(HexUtils.toHex(toBytes(frame)));
                    param = copy;
                }
                params.add(GsonUtils.toJsonStr(param));
                // Remembered for startReadDataStream; the last such param wins.
                if (step.getShowType() == 3 && param.getType() == 1) {
                    readFunction = param.getValue();
                }
            }
        }
        data.setVectorValue(params);
        // A view set with setView that is a UiMessageView gets the screen; otherwise the diagnosis
        // view does.
        if (view instanceof UiMessageView) {
            post(view, data, new ViewCall() {
                public void call(Object v, UiShowData d) {
                    ((UiMessageView) v).showUIMsg(d);
                }
            });
        } else {
            post(getDiagnosisView(), data, new ViewCall() {
                public void call(Object v, UiShowData d) {
                    ((DiagnosisView) v).showUIMsg(d);
                }
            });
        }
    }

    // The reply is cached under the step's label; a status map ('M') or a text ('T') also goes
    // into ConfigStore.store.
    private int callProtocol(BaseStep step, UiShowData data, int started) {
        List<String[]> pairs = new ArrayList<String[]>();
        // Every frame starts with the step's label; null values become empty strings.
        pairs.add(new String[]{"label", text(step.getLabel())});
        if (step.getParams() != null) {
            for (ParamInfo param : step.getParams()) {
                // Type 23 params wait for the screen's input: the count is taken before asking,
                // and the call goes on only once a new request raises it.
                if (param.getType() == 23) {
                    // The values of these controls come from the screen first.
                    int count = requestCount;
                    data.setVectorValue(new ArrayList<String>(Arrays.asList(param.getValue())));
                    post(getDiagnosisView(), data, new ViewCall() {
                        public void call(Object v, UiShowData d) {
                            ((DiagnosisView) v).getUiShowDataText(d);
                        }
                    });
                    // Polls every 20 ms; gives up on a stop or when the view goes away.
                    while (count == requestCount && started == generation && getDiagnosisView() != null) {
                        sleep(20);
                    }
                    // No new input, or a stop, fails the call with -1 before anything is sent.
                    if (count == requestCount || started != generation) {
                        return -1;
                    }
                }
                // Keys take the form p<type>:<label>, so a type 23 param labelled speed gives
                // p23:speed.
                pairs.add(new String[]{"p" + param.getType() + ":" + text(param.getLabel()), text(param.getValue())});
            }
        }
        // Read once, so a request arriving meanwhile does not mix into this frame; each item
        // becomes its own pair under the request's message.
        ListResult sent = request;
        if (sent != null && sent.getItems() != null) {
            for (String item : sent.getItems()) {
                pairs.add(new String[]{"list:" + text(sent.getMessage()), text(item)});
            }
        }
        // The gateway bytes go as hex text.
        if (systemBytes != null) {
            pairs.add(new String[]{"systems", HexUtils.toHex(toBytes(systemBytes))});
        }
        if (vin != null) {
            pairs.add(new String[]{"vin", vin});
        }
        ByteArray recv = new ByteArray();
        int code;
        try {
            // Anything thrown by the native call, errors included, becomes code -1, and nothing is
            // cached.
            code = ProtocolJNI.callInterface(step.getFunction(), ConfigStore.buildFrame('Q', pairs), recv);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
        // Cached only when there is reply data and a label to file it under; an existing entry for
        // the label is replaced.
        if (recv.getData() != null && step.getLabel() != null) {
            Vector<Byte> reply = new Vector<Byte>();
            for (byte b : recv.getData()) {
                reply.add(b);
            }
            // The byte cache is created on first use; defaultCache has to exist already.
            if (DataCache.byteCache == null) {
                DataCache.byteCache = new java.util.HashMap<String, Vector<Byte>>();
            }
            DataCache.byteCache.put(step.getLabel(), reply);
            DataCache.defaultCache.put(step.getLabel(), reply);
            FrameHeader header = new FrameHeader();
            Vector<DataBlockPair> blocks = new Vector<DataBlockPair>();
            // Only a frame that parses is stored in ConfigStore; other replies stay in the caches
            // only.
            if (ConfigStore.parseFrame(reply, header, blocks)) {
                if (header.getCmd() == 'M') {
                    Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
                    for (DataBlockPair pair : blocks) {
                        // Each block pair becomes a key with comma-split values, so "a,b" gives
                        // [a, b]. A repeated key keeps its last values in the place of its first
                        // appearance.
                        map.put(ConfigStore.bytesToString(pair.getFirst().getData()),
                                new ArrayList<String>(Arrays.asList(ConfigStore.bytesToString(pair.getSecond().getData()).split(","))));
                    }
                    ConfigStore.store.put(step.getLabel(), map);
                } else if (header.getCmd() == 'T') {
                    ConfigStore.store.put(step.getLabel(), ConfigStore.parseProtocolToJson(reply));
                }
            }
        }
        // The native code is returned whether or not the reply parsed.
        return code;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static byte[] toBytes(Vector<Byte> data) {
        // Copies element by element; a null element would throw on unboxing.
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return bytes;
    }

    private interface ViewCall {
        void call(Object v, UiShowData data);
    }

    // Hands the data to the view on the main thread; nothing when there is no view.
    private static void post(final Object target, final UiShowData data, final ViewCall call) {
        // A null target drops the update, which lets steps run without a screen.
        if (target == null) {
            return;
        }
        // A new Handler on the main looper each time; the call runs later, so the engine does not
        // wait for the screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // target and data are captured when posted, so a later change of view does not
                // redirect this call.
                call.call(target, data);
            }
        });
    }

    private static void sleep(long ms) {
        try {
            // An interrupt ends the sleep early and is otherwise ignored.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    // A presenter's view given with setView wins over the screen set last.
    public DiagnosisView getDiagnosisView() {
        if (view instanceof DiagnosisView) {
            return (DiagnosisView) view;
        }
        return diagnosisView;
    }

    // ---- answers from the screens ----

    /**
     * Hands a screen's answer to the dialog step waiting for it.
     */
    public class ResultChannel {
        public void sendResult(ListResult result) {
            // An answer that arrives with no dialog waiting is dropped, so it cannot answer a
            // later dialog.
            if (waiting) {
                session.putResult(result);
            }
        }

        public void send(ListResult result) {
            sendResult(result);
        }

        public void reply(ListResult result) {
            sendResult(result);
        }

        public void setDialogResult(ListResult result) {
            sendResult(result);
        }
    }

    /**
     * Status 0 while a dialog step waits for its answer, 1 otherwise.
     */
    public class RunState {
        public int getStatus() {
            // Read across threads through the volatile waiting flag.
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

    /**
     * All these accessors return the same channel.
     */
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

    // The screen set last gets the steps.
    public void attachView(DiagnosisView view) {
        // Only the field changes; updates already posted keep their old target.
        this.diagnosisView = view;
    }

    public void registerCallback(DiagnosisView view) {
        attachView(view);
    }

    public void setDiagnosisView(DiagnosisView diagnosisView) {
        attachView(diagnosisView);
    }

    public void setAnalyseView(DiagnosisView analyseView) {
        attachView(analyseView);
    }

    public void setView(Object view) {
        // Any object: getDiagnosisView uses it only when it is a DiagnosisView, and show() only
        // when it is a UiMessageView.
        this.view = view;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        // runUnit sets it again at the start of each unit.
        this.running = running;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setQuitFlag(boolean quitFlag) {
        // false does nothing; it cannot undo a stop.
        if (quitFlag) {
            stop();
        }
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

    // Whoever set last hears the result of the next activation.
    public void setListener(Object listener) {
        // Not cleared after an activation; it stays the target until it is replaced.
        this.activeListener = listener;
    }

    public void setCallback(Object callback) {
        this.activeListener = callback;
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
        // Overwritten by each dialog answer in answer().
        this.stepResult = stepResult;
    }

    public void setTitleLeader(IntentTitleLeader titleLeader) {
        this.titleLeader = titleLeader;
    }

    // The gateway's reply, sent along with the protocol calls.
    public void setSystemBytes(Vector<Byte> systemBytes) {
        // Kept as given, not copied; the bytes are read at each protocol call.
        this.systemBytes = systemBytes;
    }

    public void setCommandData(Vector<Byte> commandData) {
        setSystemBytes(commandData);
    }

    public void setFunctionList(List<FunctionTreeNode> functionList) {
        this.functionList = functionList;
    }

    public void setCurrentNode(FunctionTreeNode currentNode) {
        this.currentNode = currentNode;
    }

    // The VIN the user entered, sent along with the protocol calls.
    public void setCurrentVin(String currentVin) {
        // Null leaves the vin pair out of later frames.
        this.vin = currentVin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    // The function list passes the vehicle text it shows.
    public void setGatewayVersion(String gatewayVersion) {
        setVehicleInfo(gatewayVersion);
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
        // With no program path and an active path X, the result is X.
        return programPath != null ? programPath : activePath;
    }

    // The folder of the system in diagnosis, the one holding Main.xml.
    public void setActivePath(String activePath) {
        // Sent with every later step's data; activation results use AppConfig.vehicleModel
        // instead.
        this.activePath = activePath;
    }

    public void setSystemPath(String systemPath) {
        setActivePath(systemPath);
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public void setReloadPath(String reloadPath) {
        this.reloadPath = reloadPath;
    }

    // The third value VehicleRightActivity hands on from the loaded VCICfg is the quit function.
    public void setConfigPath(String configPath) {
        setQuitFunction(configPath);
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath;
    }

    public void setQuitFunction(String quitFunction) {
        // The default quit function in every step's data; a show step can replace it for its own
        // screen.
        this.quitFunction = quitFunction;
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
