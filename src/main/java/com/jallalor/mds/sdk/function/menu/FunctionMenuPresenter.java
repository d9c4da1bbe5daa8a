/*
 * Builds and drives the expandable function menu for the active vehicle data path. startLoading
 * posts a show-loading message and runs loadFunctionList on a new thread. That method opens the
 * database, loads the string table and Main XML, and builds the level-0 rows, filtered by the
 * cached MAIN_MENU ids. It also collects the cached VIN and runs protocol init unless skipped,
 * then posts message 1 so the view gets the list on the handler's thread. After that, onItemClick
 * either expands or collapses rows of the flat functionList, or hands a leaf's function unit to an
 * AnalysePresenter and starts it.
 */
package com.jallalor.mds.sdk.function.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.database.DatabaseManager;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.menu.MdsXmlLoader;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ProtocolInitializer;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.model.VciInfo;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MDSMenu;
import com.jallalor.mds.sdk.xml.model.Main;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FunctionMenuPresenter {
    /**
     * loadFunctionList cuts this many characters off the formatted activePath to get the relative
     * main path, so that path must be at least this long. The four-argument constructor leaves
     * this field null.
     */
    private String rootPath;
    private String activePath = "";
    private String functionId;
    /**
     * Built by concatenating every cached VIN entry. appendVin only ever appends to it, so each
     * load adds to whatever is already here.
     */
    private String vin = "";
    private boolean hideSystemMenu = false;
    /**
     * It also makes openFunctionUnit skip choosing a function unit from functionId.
     */
    private boolean skipProtocolInit = false; // 跳过协议初始化

    /**
     * A flattened tree in display order: each expanded node's descendants follow it directly with
     * greater level values. Collapsing relies on this layout to know where a subtree ends.
     */
    private List<FunctionTreeNode> functionList = new ArrayList<>();

    private FunctionMenuView view;

    /**
     * Uses no root path and hides system menus.
     */
    public FunctionMenuPresenter(String activePath, String functionId, boolean skipProtocolInit, FunctionMenuView view) {
        this(null, true, activePath, functionId, skipProtocolInit, view);
    }

    public FunctionMenuPresenter(String rootPath, boolean hideSys, String activePath, String functionId,
                                 boolean skipProtocolInit, FunctionMenuView view) {
        this.rootPath = rootPath;
        this.hideSystemMenu = hideSys;
        this.activePath = activePath;
        this.functionId = functionId;
        this.skipProtocolInit = skipProtocolInit;
        this.view = view;
    }

    // 加载主菜单
    private void loadMainMenu(Main main, Map<String, List<String>> mapCache) {
        if (main == null)
            return;

        List<String> mainMenus = null;
        if (mapCache != null)
            mainMenus = mapCache.get("MAIN_MENU");

        MDSMenu mainMenu = main.getMainMenu();
        if (mainMenu != null) {
            List<MDSMenu> children = mainMenu.getVectorChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    // With a non-empty cached MAIN_MENU id list, only top-level children whose ID
                    // matches an entry are added. Without one, every child is added. Rows are
                    // level 0 with parent "0" and keep XML order. An ID listed twice in the cache
                    // adds that node twice.
                    if (mainMenus != null && mainMenus.size() != 0) {
                        for (int index = 0; index < mainMenus.size(); index++) {
                            if (children.get(i).getID().equals(mainMenus.get(index))) {
                                FunctionTreeNode node = FunctionTreeBuilder.createTreeNode(children.get(i), "0", 0);
                                if (node != null)
                                    functionList.add(node);
                            }
                        }
                    } else {
                        FunctionTreeNode node = FunctionTreeBuilder.createTreeNode(children.get(i), "0", 0);
                        if (node != null)
                            functionList.add(node);
                    }

                }
            }
        }
    }

    // 追加车辆VIN码
    private void appendVin(Map<String, List<String>> mapCache) {
        if (mapCache == null)
            return;

        // Pieces are appended in list order; for example, ["LSV", "123"] gives "LSV123". A missing
        // cache or missing VIN entry leaves vin unchanged.
        List<String> strVins = mapCache.get("VIN");
        if (strVins != null) {
            for (int i = 0; i < strVins.size(); i++) {
                vin += strVins.get(i);
            }
        }
    }

    private void initProtocol(boolean skip) {
        if (skip)
            return;
        // Runs the ProtocolInitializer stages in this fixed sequence, from core through to finish.
        ProtocolInitializer.initCore();
        ProtocolInitializer.initConfig();
        ProtocolInitializer.initChannel();
        ProtocolInitializer.initCommand();
        ProtocolInitializer.initCallback();
        ProtocolInitializer.initFinish();
    }

    // 加载功能树状列表
    private void loadFunctionList() {
        // Runs on the worker thread started by startLoading, so every step here blocks that
        // thread. The view is reached only through the handler message at the end.
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        databaseManager.open(rootPath, hideSystemMenu);

        // 当前活动车型的数据路径
        if (databaseManager.isOpened()) {
            // For example, with rootPath "/data/db" (8 characters) and the formatted activePath
            // "/data/db/CarA", the main path becomes "/CarA". This is skipped when the database
            // did not open.
            int start = rootPath.length();
            databaseManager.setMainPath(FileUtils2.formatPath(activePath).substring(start));
        }

        // 加载StrTable.txt文件并生成结构表
        boolean release = DebugModeChecker.getInstance().isReleaseMode();
        // The table is registered statically on FunctionList and is also handed directly to the
        // XML loader.
        Map<String, StrTable> mapStrTable = StrTableUtils.loadStrTable(activePath, "StrTable.txt", release);
        FunctionList.setMapStrTable(mapStrTable);

        // 加载Main.XML
        MdsXmlLoader mdsXmlLoader = new MdsXmlLoader(mapStrTable);
        Main main = mdsXmlLoader.loadMain(activePath);

        loadMainMenu(main, DataCache.listCache);
        appendVin(DataCache.listCache);

        initProtocol(skipProtocolInit);

        // Message 1 makes the handler's thread pass the finished list and VIN to the view, because
        // this method runs on the worker thread.
        handler.sendEmptyMessage(1);
    }

    /**
     * position indexes functionList. A leaf whose strData resolves to a function unit configures
     * the presenter and starts it, and a leaf with no unit does nothing more. A parent node
     * toggles between expanded and collapsed.
     */
    public void onItemClick(int position, String gatewayVer, IntentTitleLeader intentTitleLeader, AnalysePresenter presenter) {
        if (!functionList.get(position).isMhasChild()) { // 无子节点，单项功能
            // The byte cache is cleared for every leaf click, even when no unit is then found.
            DataCache.clearByteCache();
            FunctionTreeNode treeElement = functionList.get(position);
            StepSequence unit = FunctionList.GetFunctionUnitById(treeElement.getStrData());
            if (unit != null) {
                presenter.setGatewayVersion(gatewayVer);
                presenter.setFunctionId(treeElement.getStrID());
                presenter.setTitleLeader(intentTitleLeader);
                presenter.setFunctionList(functionList);
                presenter.setCurrentNode(treeElement);
                presenter.setActivePath(activePath);

                presenter.setFunctionUnit(unit);
                presenter.start();

                // The active path is always logged, and VCI version details are logged only when
                // VciInfo is available.
                LogSaveUtils.getInstance().saveDiagLog("ActivePath:" + activePath);

                // 保存车端信息
                VciInfo vci = VciUpdateManager2.getInstance().getVciInfo();
                if (vci != null) {
                    String content = "Vci PcbV：" + vci.getPcbVersion() + " SnName:" + vci.getPcbVersionSuffix() +
                            " AppV:" + vci.getAppVersion() + " SdkV:" + vci.getSdkVersion();
                    LogSaveUtils.getInstance().saveDiagLog(content);
                }
            }
        } else {  // 有子节点，树状结构
            // Collapse walks forward from position+1 while rows are deeper than the clicked row.
            // For example, a clicked level 1 followed by levels 2, 3, 2, 1 removes the three
            // deeper rows and stops at the next level 1. FunctionTreeNode does not override
            // equals, so removeAll matches these rows by identity.
            if (functionList.get(position).isExpanded()) {
                functionList.get(position).setExpanded(false);
                int level = functionList.get(position).getLevel();
                FunctionTreeNode tempElement = functionList.get(position);

                List<FunctionTreeNode> treeToDelList = new ArrayList<>();
                int tempPosition = position + 1;
                while (tempPosition < functionList.size() && level < functionList.get(tempPosition).getLevel()) {
                    treeToDelList.add(functionList.get(tempPosition));
                    tempPosition++;
                }
                functionList.removeAll(treeToDelList);
            } else {
                // Only direct children are inserted, at level+1, right after the clicked row and
                // in XML order, so nested levels start collapsed. Each inserted node's parent is
                // then set to the clicked row's strData, replacing the parent passed to
                // createTreeNode.
                functionList.get(position).setExpanded(true);
                // 获取新的功能层级
                int level = functionList.get(position).getLevel();
                String strData = functionList.get(position).getStrData();
                String parent = functionList.get(position).getParent();
                level++;
                MDSMenu menu = FunctionList.getMapMenu().get(strData);
                if (menu != null) {
                    List<MDSMenu> children = menu.getVectorChildren();
                    if (children != null) {
                        for (int index = 0; index < children.size(); index++) {
                            FunctionTreeNode node = FunctionTreeBuilder.createTreeNode(children.get(index), parent, level);
                            node.setParent(strData);

                            // 插入连同子节点
                            functionList.add(position + 1 + index, node);
                        }
                    }
                }
            }

            // The view is refreshed only for parent rows; leaf clicks leave the list unchanged.
            view.updateFunctionList(functionList);
        }
    }

    /**
     * Inserts the built nodes directly after pos, in order. buildChildNodes may also mark the row
     * at pos expanded. The view is updated on the caller's thread.
     */
    public void insertChildNodes(UiShowData uiShowData, int pos) {
        List<FunctionTreeNode> subNodes = FunctionTreeBuilder.buildChildNodes(uiShowData, functionList, pos);
        for (int i = 0; i < subNodes.size(); i++) {
            functionList.add(pos + 1 + i, subNodes.get(i));
        }
        view.updateFunctionList(functionList);
    }

    // 返回false表示已按functionId设置功能单元
    public boolean openFunctionUnit(Context context, AnalysePresenter presenter) {
        boolean result = true;
        // A unit is chosen only when protocol init was not skipped and a non-empty functionId
        // resolves to a unit. The command bytes come from the UpdateSystemsInfo entry, or from
        // scan_gateway when that entry is null.
        if (!skipProtocolInit && !TextUtils.isEmpty(functionId)) {
            StepSequence unit = FunctionList.GetFunctionUnitById(functionId);
            if (unit != null) {
                Vector<Byte> vector = DataCache.getDefaultBytes("UpdateSystemsInfo");// 挑出命令包
                presenter.setCommandData(vector == null
                        ? DataCache.getDefaultBytes("scan_gateway") : vector);
                presenter.setFunctionUnit(unit);
                result = false;
            }
        }
        // The protocol library is deleted on every path, whatever the result.
        ProtocolLibLoader.getInstance().deleteLibrary();
        return result;
    }

    /**
     * This is created with the no-argument constructor while the presenter is built, so it binds
     * to that thread's Looper, and that thread must have one. what 1 shows the list and what 2
     * shows loading; other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    view.showFunctionList(functionList, vin);
                    break;
                case 2:
                    view.showLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The loading message is queued before the worker starts. Each call starts another thread that
     * appends to the same functionList and vin.
     */
    public void startLoading() {
        handler.sendEmptyMessage(2);

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFunctionList();
            }
        }).start();
    }
}
