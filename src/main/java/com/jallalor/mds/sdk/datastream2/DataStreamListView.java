/*
 * Implemented by the screen to which DataStreamPresenter hands its built tree nodes, key value,
 * label and refresh interval.
 */
package com.jallalor.mds.sdk.datastream2;

import com.jallalor.mds.sdk.model.TreeNode;

import java.util.ArrayList;

public interface DataStreamListView {
    void showDataStreamList(ArrayList<TreeNode> treeNodes, String keyValue, String label, String refreshInterval);
}
