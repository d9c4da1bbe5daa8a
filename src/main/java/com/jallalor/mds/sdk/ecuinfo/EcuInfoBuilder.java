/*
 * Turns the ECU information groups defined in FunctionList into a flat list of display rows
 * (ECUInfo objects) and hands that list to an EcuInfoListener. load stores the UiShowData and
 * reads an optional comma-separated group selection, then calls buildEcuInfoList. That method
 * builds a tree of group and ECU nodes, filtered either by "group" entries in DataCache.listCache
 * or by the selection. getCheckedNodes flattens the tree, and each leaf becomes a row whose value
 * is decoded from a cached reply frame. hasGroupFilter picks the layout: either one header
 * followed by ECU rows, or group-name rows each followed by their ECUs.
 */
package com.jallalor.mds.sdk.ecuinfo;

import android.content.Context;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.model.ChildInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.xml.model.EcuInfo;
import com.jallalor.mds.sdk.xml.model.EcuInformationGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class EcuInfoBuilder {
    /**
     * Group IDs taken from a type 5 "group" parameter in load; buildCheckableTree uses them only
     * to choose which top-level groups to keep.
     */
    private List<String> selectedGroups = new ArrayList<>();
    /**
     * Set by load when a group selection is present, or by buildEcuInfoList when the cache
     * supplies group IDs; true selects the grouped row layout.
     */
    private boolean hasGroupFilter = false;
    private UiShowData m_UiShowData;
    /**
     * Rows passed to the listener: a mix of header ("title"), group-name ("group") and ECU rows.
     */
    private List<Object> ECUInfos = new ArrayList<>();
    private EcuInfoListener listener;
    private Context context;

    public EcuInfoBuilder(Context context, EcuInfoListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Flattens a subtree in pre-order: a group node is listed before everything found under it,
     * and a leaf is listed only if its ChildInfo is checked. For example, group G with leaves a
     * (checked) and b (unchecked) gives [G, a], and G with only b gives []. Exceptions are printed
     * and the partial list is returned.
     */
    private ArrayList<TreeNode> getCheckedNodes(TreeNode rootNode) {
        ArrayList<TreeNode> listNodes = new ArrayList<>();
        try {
            if (rootNode.getHasChild()) {
                listNodes.add(rootNode);
                ArrayList<TreeNode> subNodeList = rootNode.getChildNodes();
                for (int k = 0; k < subNodeList.size(); k++) {
                    ArrayList<TreeNode> sublist = getCheckedNodes(subNodeList.get(k));
                    if (sublist.size() != 0) {
                        listNodes.addAll(sublist);
                    }
                }
            } else {
                if (rootNode.getChildInfo().isbChecked()) {
                    listNodes.add(rootNode);
                }
            }

            // A size of 1 with a group root means only the root itself was added, so a group with
            // nothing kept under it is dropped again.
            if (listNodes.size() == 1) {
                if (rootNode.getHasChild()) {
                    listNodes.remove(listNodes.size() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listNodes;
    }

    /**
     * Depth-first search through groups and their subgroups for the ECU definition with the given
     * ID; returns the first match in map iteration order, or null.
     */
    private EcuInfo findEcuInfo(Map<String, EcuInformationGroup> groupMap, String targetId) {
        for (Map.Entry<String, EcuInformationGroup> entry : groupMap.entrySet()) {
            EcuInformationGroup group = entry.getValue();
            Map<String, EcuInfo> ecuInfoMap = group.getMapEcuInfo();
            if (ecuInfoMap != null) {
                EcuInfo found = ecuInfoMap.get(targetId);
                if (found != null) return found;
            }
            Map<String, EcuInformationGroup> subGroupMap = group.getMapSubEcuInformationGroup();
            if (subGroupMap != null) {
                EcuInfo found = findEcuInfo(subGroupMap, targetId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Builds the tree, flattens it, fills ECUInfos and then notifies the listener. It must run
     * after load has set m_UiShowData, because the function ID and the parameter list come from
     * it.
     */
    private void buildEcuInfoList() {
        Map<String, List<String>> group_cache = DataCache.listCache;
        List<String> selectedGroupIds = new ArrayList<>();
        boolean showAllGroups = false;

        if (group_cache != null) {
            List<String> groups = group_cache.get(m_UiShowData.getFunctionID());
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    // Each cached string is split on "=" and then on "-", and only entries whose
                    // first token is "group" contribute; "group=10-20=30" yields 10, 20 and 30.
                    String[] item = groups.get(i).split("=");
                    List<String> targetList = new ArrayList<>();
                    for (int j = 1; j < item.length; j++) {
                        String[] temp = item[j].split("-");
                        for (int k = 0; k < temp.length; k++) {
                            targetList.add(temp[k]);
                        }
                    }
                    if (item[0].equals("group")) {
                        selectedGroupIds.addAll(targetList);
                    }
                }
            }
        }

        // Without cached group IDs every group is a candidate, and only the selection from load
        // limits the top level.
        if (selectedGroupIds.size() == 0) {
            showAllGroups = true;
        }

        List<TreeNode> tree;
        List<TreeNode> finalNodes = new ArrayList<>();
        Map<String, EcuInformationGroup> informationGroupMap = FunctionList.getMapECUInformation();

        if (!showAllGroups) {
            hasGroupFilter = true;
            tree = buildFilteredTree(informationGroupMap, 0, selectedGroupIds, group_cache);
        } else {
            tree = buildCheckableTree(informationGroupMap, 0, selectedGroups);
        }

        for (int i = 0; i < tree.size(); i++) {
            ArrayList<TreeNode> filteredNodes = getCheckedNodes(tree.get(i));
            if (filteredNodes.size() != 0) {
                finalNodes.addAll(filteredNodes);
            }
        }

        // hasGroupFilter may already be true from load even when the unfiltered tree was built,
        // which still gives the grouped layout.
        if (!hasGroupFilter) {
            addTitledRows(finalNodes, informationGroupMap);
        } else {
            addGroupedRows(finalNodes, informationGroupMap);
        }

        // 回调通知外部数据已就绪
        listener.onEcuInfosReady(ECUInfos);
    }

    // 从 EcuInfo 和 repliedData 构建 ECUInfo
    private ECUInfo createEcuInfo(TreeNode leafNode, Map<String, EcuInformationGroup> groupMap) {
        // Returns null when the leaf's ID has no definition, when there is no parameter list, or
        // when no reply frame holds a matching data ID; the caller then drops that row.
        String targetEcuId = leafNode.getChildInfo().getStrID();
        EcuInfo targetEcuInfo = findEcuInfo(groupMap, targetEcuId);
        if (targetEcuInfo == null) return null;

        ECUInfo ecuInfo = new ECUInfo();
        ecuInfo.setStrId(targetEcuId);
        ecuInfo.setStrCaption(targetEcuInfo.getStrCaption());

        if (m_UiShowData.getVectorValue() == null) return null;

        for (int t = 0; t < m_UiShowData.getVectorValue().size(); t++) {
            ParamInfo paramInfo = ConfigStore.parseObject(m_UiShowData.getVectorValue().get(t));

            // Only type 0 parameters name a cache key whose bytes hold a reply frame. parseFrame
            // splits that frame into (ID, value) block pairs, and frames it rejects are skipped.
            if (paramInfo.getType() == 0) {
                Vector<Byte> repliedData = DataCache.getBytes(paramInfo.getValue());
                FrameHeader rvHeader = new FrameHeader();
                Vector<DataBlockPair> vDataBlockPairs = new Vector<>();

                if (ConfigStore.parseFrame(repliedData, rvHeader, vDataBlockPairs)) {
                    for (int s = 0; s < vDataBlockPairs.size(); s++) {
                        ECUInfo recvEcuInfo = new ECUInfo();
                        recvEcuInfo.setStrId(String.valueOf(s + 1));

                        String dataId = ConfigStore.bytesToString(vDataBlockPairs.get(s).getFirst().getData());
                        if ("".equals(dataId)) {
                            dataId = "0";
                        }
                        // IDs are compared as integers, so leading zeros don't matter: "007" and
                        // "7" both become "7", and an empty ID counts as "0". A non-numeric ID
                        // makes Integer.parseInt throw NumberFormatException, which is not caught
                        // here.
                        dataId = String.valueOf(Integer.parseInt(dataId));

                        if ("".equals(targetEcuId)) {
                            targetEcuId = "0";
                        }
                        targetEcuId = String.valueOf(Integer.parseInt(targetEcuId));

                        // The first matching pair wins. Its value bytes become a string key, which
                        // is looked up in the FunctionList string table to give the displayed
                        // information.
                        if (targetEcuId.equals(dataId)) {
                            Vector<Byte> vdata = vDataBlockPairs.get(s).getSecond().getData();
                            String strId = ConfigStore.bytesToString(vdata);
                            ecuInfo.setStrInformation(ConfigStore.lookupString(strId, FunctionList.getMapStrTable()));
                            return ecuInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    // 遞歸構建樹形節點
    private ArrayList<TreeNode> buildCheckableTree(Map<String, EcuInformationGroup> map, int level, List<String> groups) {
        // Each group becomes a node with its ECUs as leaf children and its subgroups as further
        // children one level deeper. The tree is built for every group, but only kept nodes are
        // returned.
        ArrayList<TreeNode> parentNodeList = new ArrayList<>();
        if (map == null) return parentNodeList;
        for (Map.Entry<String, EcuInformationGroup> entry : map.entrySet()) {
            EcuInformationGroup group = entry.getValue();
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setStrID(group.getID());
            groupInfo.setStrCaption(group.getCaption());
            groupInfo.setbChecked(false);
            TreeNode parentNode = new TreeNode(groupInfo.getStrCaption());
            parentNode.setLevel(level);
            parentNode.setGroupInfo(groupInfo);

            // Only level 0 is filtered: a null or empty list keeps every top-level group,
            // otherwise only groups whose ID is in the list. Subgroups of kept groups are always
            // included.
            if (level == 0) {
                if (groups != null && groups.size() != 0) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).equals(groupInfo.getStrID())) {
                            parentNodeList.add(parentNode);
                            break;
                        }
                    }
                } else if (groups == null) {
                    parentNodeList.add(parentNode);
                } else {
                    if (groups.size() == 0) {
                        parentNodeList.add(parentNode);
                    }
                }
            } else {
                parentNodeList.add(parentNode);
            }

            Map<String, EcuInfo> ecuMap = group.getMapEcuInfo();
            if (ecuMap != null) {
                for (Map.Entry<String, EcuInfo> ecuEntry : ecuMap.entrySet()) {
                    EcuInfo ecuInfo = ecuEntry.getValue();
                    ChildInfo childInfo = new ChildInfo();
                    childInfo.setStrID(ecuInfo.getnID());
                    childInfo.setStrCaption(ecuInfo.getStrCaption());
                    // Leaves start checked, so getCheckedNodes keeps every ECU of a kept group.
                    childInfo.setbChecked(true);
                    TreeNode childNode = new TreeNode(childInfo.getStrCaption());
                    childNode.setHasParent(true);
                    childNode.setLevel(level + 1);
                    childNode.setChildInfo(childInfo);
                    childNode.setParentNode(parentNode);
                    parentNode.addChild(childNode);
                }
            }

            Map<String, EcuInformationGroup> subMap = group.getMapSubEcuInformationGroup();
            if (subMap != null) {
                ArrayList<TreeNode> subNodeList = buildCheckableTree(subMap, level + 1, groups);
                for (TreeNode subNode : subNodeList) {
                    // The recursion returns subgroup nodes without a parent; they are linked to
                    // this node here.
                    subNode.setParentNode(parentNode);
                    subNode.setHasParent(true);
                    parentNode.addChild(subNode);
                }
            }
        }
        return parentNodeList;
    }

    // 遞歸構建過濾後的樹形節點
    private ArrayList<TreeNode> buildFilteredTree(Map<String, EcuInformationGroup> map, int level, List<String> groupIds, Map<String, List<String>> groupCache) {
        // Unlike buildCheckableTree, the ID filter applies at every level: groupIds for a level is
        // the cache list stored under the matched parent group's ID. The map is iterated without a
        // null check, so callers pass a non-null map.
        ArrayList<TreeNode> parentNodeList = new ArrayList<>();
        for (Map.Entry<String, EcuInformationGroup> entry : map.entrySet()) {
            EcuInformationGroup group = entry.getValue();
            // Stays empty unless this group matched groupIds. It is the key under which groupCache
            // supplies both the allowed ECU IDs and the allowed subgroup IDs for this group.
            String groupID = "";
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setStrID(group.getID());
            groupInfo.setStrCaption(group.getCaption());
            groupInfo.setbChecked(false);
            TreeNode parentNode = new TreeNode(groupInfo.getStrCaption());
            parentNode.setLevel(level);
            parentNode.setGroupInfo(groupInfo);

            // A null or empty groupIds keeps the group; with groupIds [10, 20], a group with ID 30
            // is left out of the returned list.
            if (groupIds != null && groupIds.size() != 0) {
                for (int i = 0; i < groupIds.size(); i++) {
                    if (groupIds.get(i).equals(groupInfo.getStrID())) {
                        parentNodeList.add(parentNode);
                        groupID = groupInfo.getStrID();
                        break;
                    }
                }
            } else if (groupIds == null) {
                parentNodeList.add(parentNode);
            } else {
                if (groupIds.size() == 0) {
                    parentNodeList.add(parentNode);
                }
            }

            Map<String, EcuInfo> ecuMap = group.getMapEcuInfo();
            if (ecuMap != null) {
                Iterator<Map.Entry<String, EcuInfo>> it = ecuMap.entrySet().iterator();
                List<String> specialEcuIdList = groupCache.get(groupID);
                while (it.hasNext()) {
                    Map.Entry<String, EcuInfo> ecuEntry = it.next();
                    EcuInfo ecuInfo = ecuEntry.getValue();
                    // With a non-empty cache list, only ECUs whose ID appears in it become leaves;
                    // without a list, every ECU of the group is added.
                    if (specialEcuIdList != null && specialEcuIdList.size() != 0) {
                        for (int i = 0; i < specialEcuIdList.size(); i++) {
                            if (ecuInfo.getnID().equals(specialEcuIdList.get(i))) {
                                ChildInfo childInfo = new ChildInfo();
                                childInfo.setStrID(ecuInfo.getnID());
                                childInfo.setStrCaption(ecuInfo.getStrCaption());
                                childInfo.setbChecked(true);
                                TreeNode childNode = new TreeNode(childInfo.getStrCaption());
                                childNode.setHasParent(true);
                                childNode.setLevel(level + 1);
                                childNode.setChildInfo(childInfo);
                                childNode.setParentNode(parentNode);
                                parentNode.addChild(childNode);
                            }
                        }
                    } else {
                        ChildInfo childInfo = new ChildInfo();
                        childInfo.setStrID(ecuInfo.getnID());
                        childInfo.setStrCaption(ecuInfo.getStrCaption());
                        childInfo.setbChecked(true);
                        TreeNode childNode = new TreeNode(childInfo.getStrCaption());
                        childNode.setHasParent(true);
                        childNode.setLevel(level + 1);
                        childNode.setChildInfo(childInfo);
                        childNode.setParentNode(parentNode);
                        parentNode.addChild(childNode);
                    }
                }
            }

            Map<String, EcuInformationGroup> subMap = group.getMapSubEcuInformationGroup();
            if (subMap != null) {
                // Subgroups are filtered by the list cached under this group's ID; if there is
                // none, every subgroup is kept.
                ArrayList<TreeNode> subNodeList = buildFilteredTree(subMap, level + 1, groupCache.get(groupID), groupCache);
                for (TreeNode subNode : subNodeList) {
                    subNode.setParentNode(parentNode);
                    subNode.setHasParent(true);
                    parentNode.addChild(subNode);
                }
            }
        }
        return parentNodeList;
    }

    // 添加帶標題的節點（無分組）
    private void addTitledRows(List<TreeNode> nodeList, Map<String, EcuInformationGroup> groupMap) {
        // 添加標題節點
        ECUInfo ecuInfo = new ECUInfo();
        // The "title" ID marks the header row; its caption and information carry the localized
        // attribute and value column titles.
        ecuInfo.setStrId("title");
        ecuInfo.setStrCaption(context.getString(R.string.ecu_information_attribute));
        ecuInfo.setStrInformation(context.getString(R.string.ecu_information_value));
        ECUInfos.add(ecuInfo);

        // 添加 ECUInfo 節點
        for (int i = 0; i < nodeList.size(); i++) {
            TreeNode leafNode = nodeList.get(i);
            // Group nodes in the flattened list are skipped, and each leaf becomes a row unless
            // createEcuInfo finds no data for it.
            if (!leafNode.getHasChild()) {
                ECUInfo newEcuInfo = createEcuInfo(leafNode, groupMap);
                if (newEcuInfo != null) {
                    ECUInfos.add(newEcuInfo);
                }
            }
        }
    }

    // 添加帶組名的節點
    private void addGroupedRows(List<TreeNode> nodeList, Map<String, EcuInformationGroup> groupMap) {
        // Walks the pre-order list from getCheckedNodes, so each group node is directly followed
        // by its own leaves and nested groups.
        for (int i = 0; i < nodeList.size(); i++) {
            TreeNode leafNode = nodeList.get(i);

            if (leafNode.getHasChild()) {
                // 添加組名節點
                ECUInfo groupInfo = new ECUInfo();
                groupInfo.setStrId("group");
                groupInfo.setStrCaption(leafNode.getTitle());
                ECUInfos.add(groupInfo);

                // 如果下一個節點沒有子節點，添加標題節點
                if (!nodeList.get(i + 1).getHasChild()) {
                    ECUInfo titleInfo = new ECUInfo();
                    titleInfo.setStrId("title");
                    titleInfo.setStrCaption(context.getString(R.string.ecu_information_attribute));
                    titleInfo.setStrInformation(context.getString(R.string.ecu_information_value));
                    ECUInfos.add(titleInfo);
                }
            } else {
                // 添加 ECUInfo 節點
                ECUInfo newEcuInfo = createEcuInfo(leafNode, groupMap);
                if (newEcuInfo != null) {
                    ECUInfos.add(newEcuInfo);
                }
            }
        }
    }

    // 加載數據
    public void load(UiShowData data) {
        // A null argument leaves all state unchanged, and the listener is not called.
        if (data == null) {
            return;
        }

        m_UiShowData = data;
        for (int i = 0; i < m_UiShowData.getVectorValue().size(); i++) {
            ParamInfo paramInfo = ConfigStore.parseObject(m_UiShowData.getVectorValue().get(i));
            // Only a type 5 parameter labelled "group" carries a selection. Its value is split on
            // commas, so "A,B" adds A and B to selectedGroups and switches to the grouped layout.
            if (paramInfo.getType() != 5) continue;
            if (paramInfo.getLabel() == null || !paramInfo.getLabel().equals("group")) continue;
            if (paramInfo.getValue() == null) continue;
            String str = paramInfo.getValue().toString();
            String[] getGroup = str.split(",");
            for (int j = 0; j < getGroup.length; j++) {
                selectedGroups.add(getGroup[j]);
                hasGroupFilter = true;
            }
        }

        // Building is synchronous, so the listener has already been called when load returns.
        buildEcuInfoList();
    }
}
