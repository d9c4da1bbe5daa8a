/*
 * Loads a vehicle configuration on a background thread and reports to a VciConfigView through
 * LoadHandler messages 0 (loading), 1 (success) and 2 (failure). startLoad records its arguments,
 * posts message 0 and runs loadVciConfig on the inherited thread pool. The load resets the shared
 * DataCache and FunctionList state, parses VCICfg.xml and selects one function unit. It then
 * prepares the protocol libraries and loads the protocol tables and the string table. Any failure
 * or exception ends in message 2.
 */
package com.jallalor.mds.sdk.b.vciload;

import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ProtocolInitializer;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.menu.VciCfgLoader;
import com.jallalor.mds.sdk.b.vciview.VciConfigView;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util.ResourcePathManager;
import com.jallalor.mds.sdk.xml.model.ConfigResourceStruct;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.VCICfg;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VciConfigLoader extends BasePresenter3 {
    private VCICfg vciCfg;
    /**
     * configDir starts as the configuration root and is extended in place to the selected vehicle
     * directory during loading.
     */
    private String vciKey, configDir;
    private StepSequence functionUnit;
    private int functionIndex;
    private String quitFunction;
    private VciConfigView view;
    private LoadHandler handler = new LoadHandler(this);
    private boolean resetFlag = false;

    private static class LoadHandler extends WeakRefHandler<VciConfigLoader> {
        private VciConfigLoader owner = getRef();

        LoadHandler(VciConfigLoader ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            // Case 1 reads vciCfg, functionUnit, quitFunction and configDir from the presenter, so
            // loadVciConfig sets all four before it sends message 1.
            switch (msg.what) {
                case 0:
                    owner.view.showLoadingVciConfig();
                    break;
                case 1:
                    owner.view.loadVciConfigSuccess(owner.vciCfg, owner.functionUnit, owner.quitFunction, owner.configDir);
                    break;
                case 2:
                    owner.view.loadVciConfigFailed();
                    break;
            }
        }
    }

    public VciConfigLoader(VciConfigView view) {
        view.getActivity();
        this.view = view;
    }

    public void startLoad(String vciKey, String configDir, int functionIndex){
        this.vciKey = vciKey;
        this.configDir = configDir;
        this.functionIndex = functionIndex;

        // Message 0 is queued before the worker can send a result, so the view enters its loading
        // state first.
        handler.sendEmptyMessage(0);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                loadVciConfig(VciConfigLoader.this.functionIndex);
            }
        });
    }

    //加载vci配置文件
    private void loadVciConfig(int funIndex) {
        try {

            // Static caches and FunctionList maps are reset first so that no data from a
            // previously loaded vehicle survives into this one.
            ResourcePathManager.getInstance().setVciKey(vciKey);
            DataCache.byteCache = new HashMap<>();
            DataCache.clearByteCache();
            DataCache.clearListCache();
            FunctionList.init();
            clearFunctionLists();

            VciCfgLoader cfgLoader = new VciCfgLoader();

            // baseDir keeps the root because configDir is overwritten below, and the string-table
            // path is resolved against the root.
            String baseDir = configDir;
            vciCfg = cfgLoader.parseVciCfg(configDir + File.separator + "VCICfg.xml");
            if (vciCfg != null) {

                // 需要重置时，先将各协议配置项标记为重置
                if(getResetFlag()){
                    // Entry 3 of each list is the one overwritten, and this happens before
                    // ProtocolInitializer reads the configuration; resetFlag is read here, so it
                    // must be set before startLoad.
                    for (Map.Entry<String, ConfigResourceStruct> entry : vciCfg.getMapProtocols().entrySet()) {
                        //标识为需要重置的值
                        entry.getValue().GetConfigList().set(3, "1");
                    }
                }

                // An out-of-range funIndex throws here and is reported as message 2 by the catch
                // block.
                functionUnit = vciCfg.getFunctionUintList().get(funIndex);
                String filePath = functionUnit.getConfig().getFilePath();
                // Example: a root of /cfg and a filePath of X give /cfg/X/, which also becomes
                // AppConfig.vehicleModel and the VehicleContext path.
                configDir += File.separator + filePath + File.separator;
                AppConfig.vehicleModel = configDir;
                VehicleContext.getInstance().setVehiclePath(configDir);
                if (!ProtocolLibLoader.getInstance().prepareLibrary(vciCfg, vciKey, configDir)) {
                    handler.sendEmptyMessage(2);
                    return;
                }
            }

            if (vciCfg != null) {
                ProtocolInitializer.loadProtocols(vciCfg);
                ProtocolInitializer.loadCommParams(vciCfg);
                ProtocolInitializer.loadEcuList(vciCfg);
                ProtocolInitializer.loadAddressTable(vciCfg);
                ProtocolInitializer.loadTimeouts(vciCfg);
                ProtocolInitializer.loadFilters(vciCfg);

                quitFunction = functionUnit.getConfig().getQuitFunction();
                if (!TextUtils.isEmpty(functionUnit.getConfig().getStrTablePath())) {

                    String filePath = functionUnit.getConfig().getStrTablePath();
                    filePath = FileUtils2.resolvePath(baseDir + File.separator + filePath);

                    boolean releaseMode = DebugModeChecker.getInstance().isReleaseMode();
                    FunctionList.setMapStrTable(StrTableUtils.loadStrTable(filePath, "", releaseMode));
                } else {
                    boolean releaseMode = DebugModeChecker.getInstance().isReleaseMode();
                    FunctionList.setMapStrTable(StrTableUtils.loadStrTable(configDir, "StrTable.txt", releaseMode));
                }

                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }

        } catch (Exception e) {
            // Any exception during loading reports failure rather than leaving the view in its
            // loading state.
            handler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }

    // 清除FunctionList的数据
    private void clearFunctionLists() {
        FunctionList.getMapMenu().clear();
        FunctionList.getMapDataStreamGroup().clear();
        FunctionList.getMapDTC().clear();
        FunctionList.getMapECUInformation().clear();
        FunctionList.getMapFunction().clear();
        FunctionList.getMapStrTable().clear();
    }

    public boolean getResetFlag(){
        return resetFlag;
    }

    public void setResetFlag(boolean resetFlag){
        this.resetFlag = resetFlag;
    }
}
