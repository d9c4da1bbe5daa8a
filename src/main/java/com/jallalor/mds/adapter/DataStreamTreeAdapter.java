/*
 * Overrides notifyDataSetChanged so that every refresh of the rows, including the one after
 * setChecked, also tells the listener whether all leaves are checked. That state is found by
 * walking every root recursively. The other public methods only forward to TreeAdapter under the
 * names this screen uses.
 */
package com.jallalor.mds.adapter;

import android.content.Context;

import com.jallalor.mds.sdk.model.TreeNode;

import java.util.ArrayList;

/**
 * Data-stream tree on top of TreeAdapter. After each check change the listener hears whether
 * every leaf of the tree is now checked.
 */
public class DataStreamTreeAdapter extends TreeAdapter {

    public interface SelectAllListener {
        void onAllCheckedChanged(boolean isAllSelected);
    }

    private SelectAllListener selectAllListener;

    public DataStreamTreeAdapter(Context context, ArrayList<TreeNode> nodes, SelectAllListener listener) {
        super(context, nodes, null);
        this.selectAllListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener may be null; the rows still refresh.
        if (selectAllListener != null) {
            selectAllListener.onAllCheckedChanged(allLeavesChecked());
        }
    }

    private boolean allLeavesChecked() {
        for (TreeNode root : getRootNodes()) {
            if (!allChecked(root)) {
                return false;
            }
        }
        // An empty tree counts as not all checked, so a select-all box stays off when there is
        // nothing to select.
        return !getRootNodes().isEmpty();
    }

    private boolean allChecked(TreeNode node) {
        if (node.getHasChild()) {
            for (TreeNode child : node.getChildNodes()) {
                if (!allChecked(child)) {
                    return false;
                }
            }
            return true;
        }
        // A leaf without child info counts as checked. A group whose child list is empty also
        // passes, because its loop never finds a failing child.
        return node.getChildInfo() == null || node.getChildInfo().isbChecked();
    }

    /**
     * The top-level rows as first given.
     */
    public ArrayList<TreeNode> getRootNodes() {
        return getOriginalNodes();
    }

    /**
     * The checked leaves under the node, together with the groups that hold them.
     */
    public ArrayList<TreeNode> getCheckedChildren(TreeNode node) {
        return collectCheckedNodes(node);
    }

    public void setChecked(int position, boolean checked) {
        setChildChecked(position, checked);
    }
}
