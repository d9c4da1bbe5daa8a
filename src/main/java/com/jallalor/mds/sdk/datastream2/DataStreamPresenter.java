/*
 * Builds the tree of data stream groups and streams that a DataStreamListView shows. startLoading
 * runs loadDataStreamList on a new thread. That method reads display settings from the UI show
 * data and works out which groups and streams to show from the scan_function configuration and
 * DataCache.listCache. When the database is open it loads the groups from it and publishes them to
 * FunctionList; otherwise it reuses FunctionList's groups. It then picks one of three tree
 * builders and keeps the result in fields, which uiHandler hands to the view on message 1.
 */
package com.jallalor.mds.sdk.datastream2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.database.DatabaseManager;
import com.jallalor.mds.sdk.store.entity.DataStreamLibRecord;
import com.jallalor.mds.sdk.store.entity.DsGroupRecord;
import com.jallalor.mds.sdk.store.entity.MainPathRecord;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.model.ChildInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.DataStreamParam;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 数据流的展示逻辑
 */

public class DataStreamPresenter {

    /**
     * Receives the finished tree; it is called from uiHandler, so it runs on the thread whose
     * looper that handler is bound to.
     */
    private DataStreamListView view;
    /**
     * keyValue, label and refreshInterval are set from the UI show data while loading and passed
     * to the view. Each is overwritten only when the data carries its type, so a value from an
     * earlier load otherwise remains.
     */
    private String keyValue = null;
    private String label = null;
    private String refreshInterval = null;
    // 所有可见的需要展示在数据流ui界面的节点
    private ArrayList<TreeNode> dataTreeNodes;
    public static ArrayList<TreeNode> allTreeNodes = new ArrayList<>();


    public DataStreamPresenter(DataStreamListView view) {
        this.view = view;
    }

    /**
     * Converts one stored stream record into a DataStream with its DataStreamParam. The caption
     * goes through the string table, and the command ID is resolved to a command index by
     * FunctionList.
     */
    private DataStream toDataStream(DataStreamLibRecord itemRecord) {
        String id = itemRecord.getId();
        // 不足4位的ID补零
        if (id.length() < 4) {
            // For example, an ID of "7" becomes "0007". The ID must parse as an integer here, or
            // Integer.valueOf throws.
            id = String.format(Locale.ENGLISH, "%04d", Integer.valueOf(id));
        }
        String caption = StrTableUtils.translate(FunctionList.getMapStrTable(), itemRecord.getCaption());

        DataStream dataStream = new DataStream();
        DataStreamParam dataStreamParam = new DataStreamParam();
        dataStream.setID(id);
        dataStream.setCaption(caption);
        dataStream.setUnit(itemRecord.getUnit());
        dataStream.setMaxValue(itemRecord.getMax());
        dataStream.setMinValue(itemRecord.getMin());
        dataStream.setUsUnit(itemRecord.getUsUnit());
        dataStream.setShowNum(itemRecord.getShowNum());
        dataStream.setSaveCsv(itemRecord.getSaveCsv());

        dataStreamParam.setStrCaculateType(itemRecord.getCaculateType());
        dataStreamParam.setStrCommand(FunctionList.GetCommandIndexById(itemRecord.getCommandId()));
        dataStreamParam.setStrFormat(itemRecord.getFormat());
        dataStreamParam.setStrFormula(itemRecord.getFormula());
        dataStreamParam.setStrValidByteNumber(itemRecord.getValidByteNumber());
        dataStreamParam.setStrValidByteOffset(itemRecord.getValidByteOffset());

        dataStream.setObjDataStreamParam(dataStreamParam);

        return dataStream;
    }

    /**
     * Loads groups and their streams from the database for the first main path's DS index, keyed
     * by group ID in query order. itemIds selects groups by group ID when condition is true, and
     * by caption otherwise. A null or empty itemIds yields an empty map when execute is true and
     * every group of that index when it is false. No main paths also yields an empty map.
     */
    private Map<String, DataStreamGroup> buildDataStreamGroups(
            List<String> itemIds, boolean execute, boolean condition) {
        Map<String, DataStreamGroup> groups = new LinkedHashMap<>();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        List<MainPathRecord> pathList = dbManager.listMainPaths();

        if (pathList != null && pathList.size() > 0) {
            List<DsGroupRecord> groupList = null;
            List<DsGroupRecord> items = new ArrayList<>();

            if (itemIds == null || itemIds.size() == 0) {
                if (execute) {
                    return groups;
                }
                groupList = dbManager.listDsItemsByDsIndex(pathList.get(0).getDsIndex());
                if (groupList != null && groupList.size() > 0) {
                    items.addAll(groupList);
                }
            } else {
                if (condition) {
                    groupList = dbManager.listDsItemsByGroupIds(itemIds, pathList.get(0).getDsIndex());
                } else {
                    groupList = dbManager.listDsItemsByCaptions(itemIds, pathList.get(0).getDsIndex());
                }
                if (groupList != null && groupList.size() > 0) {
                    items.addAll(groupList);
                }
            }

            if (items.size() <= 0) {
                return groups;
            }
            // Streams for all selected groups are fetched in one query and then split per group
            // below by matching group IDs. Within a group they are keyed by the padded stream ID,
            // so a repeated ID keeps the last record.
            List<String> groupItems = new ArrayList<String>();
            for (DsGroupRecord itemRecord : items) {
                groupItems.add(itemRecord.getGroupId());
            }
            List<DataStreamLibRecord> dataStreamLibRecordList =
                    dbManager.listDsInfoByGroupIds(groupItems, pathList.get(0).getDsIndex());
            for (DsGroupRecord itemRecord : items) {
                String caption = StrTableUtils.translate(
                        FunctionList.getMapStrTable(), itemRecord.getCaption());;


                DataStreamGroup group = new DataStreamGroup();
                group.setStrID(itemRecord.getGroupId());
                group.setStrCaption(caption);

                Map<String, DataStream> captionMap = new LinkedHashMap<String, DataStream>();
                for (DataStreamLibRecord dataStreamLibRecord : dataStreamLibRecordList) {
                    if (itemRecord.getGroupId().equals(dataStreamLibRecord.getGroupId())) {
                        DataStream dataStream = toDataStream(dataStreamLibRecord);
                        captionMap.put(dataStream.getID(), dataStream);
                    }
                }
                group.setMapDataStream(captionMap);
                // A repeated group ID replaces the earlier group's value but keeps its first
                // position in the LinkedHashMap.
                groups.put(itemRecord.getGroupId(), group);
            }
        }
        return groups;
    }

    /**
     * Runs on the worker thread started by startLoading and ends by sending message 1 to
     * uiHandler.
     */
    private void loadDataStreamList(UiShowData uiShowData) {

        Log.i("DataStream", "loadDataStreamList: AAAAA");
        // get uishowdata value to key value and label and display group
        List<String> ids = new ArrayList<>();
        HashMap valueMap = new HashMap();
        // 根据uishowdata来 获取到keyValue,label,displaygroup
        if (uiShowData != null){
            for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {
                ParamInfo paramInfo = ConfigStore.parse(uiShowData.getVectorValue().get(i));
                if (paramInfo.getType() == 1) {
                    keyValue = paramInfo.getValue();
                } else if (paramInfo.getType() == 2) {
                    label = paramInfo.getLabel();
                } else if (paramInfo.getType() == 5) {
                    if (paramInfo.getLabel() != null
                            && paramInfo.getLabel().equalsIgnoreCase("group")
                            && paramInfo.getValue() != null) {
                        //Also have group list
                        String[] displayGroupList = paramInfo.getValue()
                                .toString().split(",");
                        for (int j = 0; j < displayGroupList.length; j++) {
                            ids.add(displayGroupList[j]);
                        }
                    }
                }else if (paramInfo.getType() == 3) {
                    if (TextUtils.isEmpty(paramInfo.getValue())){
                        refreshInterval = "10";
                    }else {
                        refreshInterval = paramInfo.getValue();
                    }
                }
            }
        }

        // A sorted map from key to ID list, filled from the group list entries. A "group" key
        // switches to the selected-group layout.
        Map<String, List<String>> mapValue = new TreeMap<String, List<String>>();
        Map scanFunctionHashMap = ConfigStore.getMap("scan_function");
        // byGroupIds 是定制化的 ids 
        List<String> byGroupIds = null;
        // 从 scan_function 配置中按功能ID取得的列表
        List<String> byCaption = null;
        // scan_function 配置为空时为真
        boolean groupFormat = false;
        // With no scan_function configuration, byCaption stays null and groupFormat is set.
        if (scanFunctionHashMap != null){
            groupFormat = false;
            if (uiShowData != null && (uiShowData.getFunctionID() != null) ){
                byCaption = (List<String>) scanFunctionHashMap.get(uiShowData.getCallFunctionID());
            }
        }else {
            groupFormat = true;
            scanFunctionHashMap = valueMap;
        }

        Map<String, List<String>> listCache = DataCache.listCache;

        List<String> grouplist = new ArrayList<>();

        // Values in listCache are lists of entries parsed below as "key=ID-ID".
        if (listCache != null){
            grouplist = new ArrayList<>();
            // 获取缓存中的值，可能取不到
            if ( uiShowData != null &&(uiShowData.getCallFunctionID() != null)){
                grouplist = listCache.get(uiShowData.getCallFunctionID());
            }
            // When the cache has nothing for this function, the scan_function list is used
            // instead, but only if it has several entries or its single entry contains "=". It is
            // then copied and the original is cleared, so it does not also drive the caption
            // branch below.
            if ((grouplist == null || grouplist.size() == 0) && (byCaption != null)){
                if (byCaption.size() > 1 || (byCaption.size() == 1 && byCaption.get(0).split("=").length > 1)) {
                    // 缓存中没有时改用 scan_function 中的列表
                    List<String> temDataStremItemList = new ArrayList<>();
                    for (int i = 0; i < byCaption.size(); i++) {
                        temDataStremItemList.add(byCaption.get(i));
                    }
                    grouplist = temDataStremItemList;
                    byCaption.clear();
                }
            }
            if (grouplist != null) {
                // Each entry "key=a-b=c" becomes key -> [a, b, c]; for example, "group=10-20"
                // gives mapValue["group"] = ["10", "20"]. An entry without "=" maps its key to an
                // empty list, and a repeated key keeps the last entry's IDs.
                for (int i = 0; i < grouplist.size(); i++) {
                    String ids_array[] = grouplist.get(i).split("=");
                    List<String> value = new ArrayList<>();
                    for (int j = 1; j < ids_array.length; j++) {
                        String temp_value[] = ids_array[j].split("-");
                        for (int k = 0; k < temp_value.length; k++) {
                            value.add(temp_value[k]);
                        }
                    }
                    mapValue.put(ids_array[0], value);
                }
                // A "group" entry takes priority: its IDs, in list order, become the groups to
                // show, and the caption list is dropped. Otherwise the raw entries themselves are
                // used as group selectors.
                if (mapValue.get("group") != null) {
                    byGroupIds = mapValue.get("group");
                    if (byCaption != null) {
                        byCaption.clear();
                    }
                } else {
                    byGroupIds = new ArrayList<>();
                    byGroupIds.addAll(grouplist);
                }
            }
        }

        boolean hasCustomList =false;
        // Worked case: scan_function is configured but holds no list for this function, and the
        // cache is empty. byGroupIds then stays null and hasCustomList stays false, so the view
        // receives an empty tree whether or not the database is open.
        if (groupFormat == true && ((byGroupIds == null || byGroupIds.size() == 0) && (byCaption == null || byCaption.size() == 0))) {
            // 没有任何显示控制时，按 ids 展示全部分组
            hasCustomList = true;
        } else if (byCaption != null && byCaption.size() > 0) {
            // In the caption-list case the scan_function entries become the selectors. listCache
            // is pointed at the scan_function map, so buildFilteredTree looks up per-group stream
            // IDs there.
            byGroupIds = new ArrayList<>();
            byGroupIds.clear();
            byGroupIds.addAll(byCaption);
            listCache = scanFunctionHashMap;
        }

        Log.i("DataStream", "loadDataStreamList: BBBBB");
        Map<String, DataStreamGroup> mapDataStreamGroup;
        // When the database is closed, the groups already held by FunctionList are reused
        // unchanged. When it is open, the freshly built map replaces them there.
        if (DatabaseManager.getInstance().isOpened()) {
            //从数据库加载
            if (!hasCustomList) {
                // 定制化才能到这里
                if (mapValue.get("group") != null) {
                    // execute is true here, so an empty selector list loads no groups rather than
                    // all of them.
                    mapDataStreamGroup = buildDataStreamGroups(byGroupIds, true, true);
                } else {
                    mapDataStreamGroup = buildDataStreamGroups(byGroupIds, true, false);
                }
            } else {
                // execute is false, so an empty ids list loads every group of the first DS index.
                mapDataStreamGroup = buildDataStreamGroups(ids, false, true);
            }
            FunctionList.setMapDataStreamGroup(mapDataStreamGroup);
        } else {
            mapDataStreamGroup = FunctionList.getMapDataStreamGroup();
        }

        Log.i("DataStream", "loadDataStreamList: CCCCCC");
        // The builder choice mirrors the query choice above: the selected tree for a "group" list,
        // the filtered tree otherwise, and the group tree when there is no custom list.
        if (!hasCustomList) {
            if (mapValue.get("group") != null) {
                dataTreeNodes = buildSelectedTree(mapDataStreamGroup, 0, byGroupIds, mapValue);
            } else {
                dataTreeNodes = buildFilteredTree(mapDataStreamGroup, 0, byGroupIds, listCache);
            }
        } else {
            // 一般情况下，未定制化应该走这里来，展示所有的数据流
            dataTreeNodes = buildGroupTree(mapDataStreamGroup, 0, ids);
        }

        Log.i("DataStream", "loadDataStreamList: DDDDDD");
        // The view update happens on the handler's thread, which reads the fields set above.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * It is created with the no-argument Handler constructor, so it is bound to the looper of the
     * thread that constructs the presenter, and that thread needs a looper. Only message 1
     * triggers a view update.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    view.showDataStreamList(dataTreeNodes, keyValue, label, refreshInterval);
                    break;
            }
        }
    };

    /**
     * 按分组构建数据流树，level 为 0 时只保留 grouplist 中列出的分组
     */
    private ArrayList<TreeNode> buildGroupTree(Map<String, DataStreamGroup> items, int level, List<String> grouplist) {
        // Recursive: subgroups are built with the same grouplist at level + 1, and below level 0
        // every group is kept. Each group node gets its subgroup nodes first, then one child per
        // stream in map order at level + 1.
        ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
        if (null == items) {
            return treeNodes;
        }
        for (Entry<String, DataStreamGroup> item : items.entrySet()) {
            DataStreamGroup mDataStreamGroup = item.getValue();
            GroupInfo group = new GroupInfo();
            group.setStrID(mDataStreamGroup.getStrID());
            //Caption has been translated
            group.setStrCaption(mDataStreamGroup.getStrCaption());
            group.setbChecked(false);
            TreeNode treeNode = new TreeNode(group.getStrCaption());
            treeNode.setLevel(level);

            treeNode.setGroupInfo(group);

            // Filtering only decides whether a top-level node is returned; unlisted groups still
            // have their children built. For example, grouplist ["10"] returns only group 10, with
            // its full subtree.
            if (level == 0) {
                if ( grouplist == null || grouplist.size() == 0) {
                    treeNodes.add(treeNode);
                } else {
                    for (int i = 0; i < grouplist.size(); i++) {
                        if (grouplist.get(i).equals(group.getStrID())) {
                            treeNodes.add(treeNode);
                            break;
                        }
                    }
                }
            } else {
                treeNodes.add(treeNode);
            }

            if (mDataStreamGroup.getMapSubDataStreamGroup() != null) {
                ArrayList<TreeNode> nodes = buildGroupTree(mDataStreamGroup.getMapSubDataStreamGroup(), (level + 1),grouplist);
                for (int i = 0; i < nodes.size(); i++) {
                    nodes.get(i).setParentNode(treeNode);
                    nodes.get(i).setHasParent(true);
                    treeNode.addChild(nodes.get(i));
                }
            }
            // 将数据流形成group/child显示的格式
            if (mDataStreamGroup.getMapDataStream() != null) {
                for (Entry<String, DataStream> entry : mDataStreamGroup.getMapDataStream().entrySet()) {
                    DataStream mDataStream = entry.getValue();
                    ChildInfo child = new ChildInfo();
                    child.setStrID(mDataStream.getID());
                    child.setStrCaption(mDataStream.getCaption());
                    child.setbChecked(false);
                    TreeNode childNode = new TreeNode(child.getStrCaption());
                    childNode.setHasParent(true);
                    childNode.setLevel(level + 1);
                    childNode.setChildInfo(child);
                    childNode.setParentNode(treeNode);
                    treeNode.addChild(childNode);
                }
            }
        }
        return treeNodes;
    }

    /**
     * Builds nodes in the order of value rather than map order, so the requested list sets the
     * display order. The display_value entry under a group's ID limits both its subgroups, by
     * group ID, and its streams, by stream ID. For example, {"group":["10","20"],"10":["0001"]}
     * shows group 10 with only stream 0001, then group 20 with all its streams but none of its
     * subgroups.
     */
    private ArrayList<TreeNode> buildSelectedTree(Map<String, DataStreamGroup> items, int level, List<String> value, Map<String, List<String>> display_value) {
        ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
        // An empty or missing value list returns nothing, so at deeper levels a group without an
        // entry in display_value shows no subgroups.
        if (null == items || items.size() == 0 || value == null || value.size() == 0) {
            return treeNodes;
        }
        for (String iValue : value) {
            String iKey = "";
            TreeNode treeNode = null;
            Iterator<String> dlgIter = items.keySet().iterator();
            DataStreamGroup mDataStreamGroup = null;
            // Every group whose ID matches gets a node, but only the last match is kept for the
            // subgroup and stream steps. A value that matches no group adds nothing.
            while (dlgIter.hasNext()) {
                Object key = dlgIter.next();
                if (TextUtils.equals(iValue, items.get(key).getStrID())) {
                    mDataStreamGroup = items.get(key);
                    GroupInfo group = new GroupInfo();
                    group.setStrID(mDataStreamGroup.getStrID());
                    //Caption has been translated
                    group.setStrCaption(mDataStreamGroup.getStrCaption());
                    group.setbChecked(false);
                    treeNode = new TreeNode(group.getStrCaption());
                    treeNode.setLevel(level);
                    treeNode.setGroupInfo(group);
                    treeNodes.add(treeNode);
                    iKey = iValue;
                }
            }

            if (mDataStreamGroup != null && mDataStreamGroup.getMapSubDataStreamGroup() != null) {
                Map<String, DataStreamGroup> mapSubDataStreamGroup = mDataStreamGroup.getMapSubDataStreamGroup();
                List<String> holdItemChild = new ArrayList<String>();
                if (display_value != null) {
                    holdItemChild = display_value.get(iKey);
                }
                ArrayList<TreeNode> nodes = buildSelectedTree(mapSubDataStreamGroup, (level + 1), holdItemChild, display_value);
                for (int i = 0; i < nodes.size(); i++) {
                    nodes.get(i).setParentNode(treeNode);
                    nodes.get(i).setHasParent(true);
                    treeNode.addChild(nodes.get(i));
                }
            }
            // 将数据流形成group/child显示的格式
            if (mDataStreamGroup != null && mDataStreamGroup.getMapDataStream() != null) {
                // With display_value null, no stream children are added. With no entry, or an
                // empty one, for this group, every stream is added. Otherwise only listed streams
                // are added, in map order, with one child per matching list entry.
                if (display_value != null) {
                    Iterator<Entry<String, DataStream>> streamIterator;
                    streamIterator = mDataStreamGroup.getMapDataStream().entrySet().iterator();
                    List<String> holdItemIds = new ArrayList<String>();//Save hold ids, use for group and child
                    holdItemIds = display_value.get(iKey);
                    while (streamIterator.hasNext()) {
                        DataStream mDataStream = streamIterator.next().getValue();
                        if (holdItemIds != null && holdItemIds.size() != 0) {
                            for (int i = 0; i < holdItemIds.size(); i++) {
                                if (mDataStream.getID().equals(holdItemIds.get(i))) {
                                    ChildInfo child = new ChildInfo();
                                    child.setStrID(mDataStream.getID());
                                    child.setStrCaption(mDataStream.getCaption());
                                    child.setbChecked(false);
                                    TreeNode childNode = new TreeNode(child.getStrCaption());
                                    childNode.setHasParent(true);
                                    childNode.setLevel(level + 1);
                                    childNode.setChildInfo(child);
                                    childNode.setParentNode(treeNode);
                                    treeNode.addChild(childNode);
                                }
                            }
                        } else {
                            ChildInfo child = new ChildInfo();
                            child.setStrID(mDataStream.getID());
                            child.setStrCaption(mDataStream.getCaption());
                            child.setbChecked(false);

                            TreeNode childNode = new TreeNode(child.getStrCaption());
                            childNode.setHasParent(true);
                            childNode.setLevel(level + 1);
                            childNode.setChildInfo(child);
                            childNode.setParentNode(treeNode);
                            treeNode.addChild(childNode);
                        }
                    }
                }
            }
        }
        return treeNodes;
    }

    /**
     * Keeps map order and returns only groups matched by an entry of value, either by translated
     * caption or by group ID; the first matching entry is remembered. Unlike buildGroupTree, it
     * does not descend into subgroups.
     */
    private ArrayList<TreeNode> buildFilteredTree(Map<String, DataStreamGroup> items, int level, List<String> value, Map<String, List<String>> map_value) {
        ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
        if (null == items) {
            return treeNodes;
        }
        Iterator<Entry<String, DataStreamGroup>> groupIterator;
        groupIterator = items.entrySet().iterator();
        while (groupIterator != null && groupIterator.hasNext()) {
            DataStreamGroup mDataStreamGroup = groupIterator.next().getValue();
            GroupInfo group = new GroupInfo();
            group.setStrID(mDataStreamGroup.getStrID());
            //Caption has been translated
            group.setStrCaption(mDataStreamGroup.getStrCaption());
            group.setbChecked(false);

            TreeNode treeNode = new TreeNode(group.getStrCaption());
            treeNode.setLevel(level);

            treeNode.setGroupInfo(group);

            String iValue = "";
            // With no selectors, no group is returned, though the loop below still builds children
            // for the nodes that are discarded.
            if (value == null || value.size() == 0) {
            } else {
                for (int i = 0; i < value.size(); i++) {
                    if ((ConfigStore.translateCaption(value.get(i), FunctionList.getMapStrTable())).equals(group.getStrCaption()) || (value != null && value.get(i).equals(group.getStrID()))) {
                        iValue = value.get(i);
                        treeNodes.add(treeNode);
                        break;
                    }
                }
            }
            // 将数据流形成group/child显示的格式
            if (mDataStreamGroup.getMapDataStream() != null) {
                Iterator<Entry<String, DataStream>> streamIterator;
                streamIterator = mDataStreamGroup.getMapDataStream().entrySet().iterator();
                // A group gets stream children only if map_value holds a non-empty ID list under
                // its matched entry; otherwise it appears with no children.
                List<String> holdItemIds = new ArrayList<String>();//Save hold ids, use for group and child
                if(map_value != null){
                    holdItemIds = map_value.get(iValue);
                }
                while (streamIterator.hasNext()) {
                    DataStream mDataStream = streamIterator.next().getValue();
                    if (holdItemIds != null && holdItemIds.size() != 0) {
                        for (int i = 0; i < holdItemIds.size(); i++) {
                            if (mDataStream.getID().equals(holdItemIds.get(i))) {
                                ChildInfo child = new ChildInfo();
                                child.setStrID(mDataStream.getID());
                                child.setStrCaption(mDataStream.getCaption());
                                child.setbChecked(false);

                                TreeNode childNode = new TreeNode(child.getStrCaption());
                                childNode.setHasParent(true);
                                childNode.setLevel(level + 1);
                                childNode.setChildInfo(child);
                                childNode.setParentNode(treeNode);
                                treeNode.addChild(childNode);
                            }
                        }
                    }
                }
            }
        }
        return treeNodes;
    }


    /**
     * Each call starts a new thread; runs are not serialized and all of them write the same
     * presenter fields.
     */
    public void startLoading(final UiShowData uiShowData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(0);
                loadDataStreamList(uiShowData);
            }
        }).start();
    }
}
