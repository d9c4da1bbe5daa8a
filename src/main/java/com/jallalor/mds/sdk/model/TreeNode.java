/*
 * Each node keeps its children in an ArrayList and an optional back link to its parent; level,
 * expanded and hasParent are plain values that the caller must keep in step with those links.
 */
package com.jallalor.mds.sdk.model;

import java.util.ArrayList;

/**
 * A node of the group/item tree: a group node holds a GroupInfo, a leaf a ChildInfo.
 */
public class TreeNode implements java.io.Serializable {
    private String title;
    private int level;
    private boolean expanded;
    private boolean hasParent;
    private TreeNode parentNode;
    private GroupInfo groupInfo;
    private ChildInfo childInfo;
    private ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>();

    /**
     * Only the title is set here: level starts at 0, expanded and hasParent at false, and the
     * child list empty.
     */
    public TreeNode(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Adds only the downward link. The caller must also call setParentNode and setHasParent on the
     * child, and adding the same node twice is allowed.
     */
    public void addChild(TreeNode node) {
        childNodes.add(node);
    }

    /**
     * True once any child has been added, whether or not the node is expanded.
     */
    public boolean getHasChild() {
        return !childNodes.isEmpty();
    }

    /**
     * Returns the live list, so edits to it change this node's children.
     */
    public ArrayList<TreeNode> getChildNodes() {
        return childNodes;
    }

    public ChildInfo getChildInfo() {
        return childInfo;
    }

    public void setChildInfo(ChildInfo childInfo) {
        this.childInfo = childInfo;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public TreeNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(TreeNode parentNode) {
        this.parentNode = parentNode;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
