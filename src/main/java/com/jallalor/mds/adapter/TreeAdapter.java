/*
 * Shows a tree as a flat list: nodes holds only the rows currently visible, and expanding or
 * collapsing a group inserts or removes rows in it. Group rows and leaf rows use different
 * layouts, and a string tag on each inflated view records which kind it is so recycled views are
 * reused only for the same kind. Checking a group cascades through applyChecked to every
 * descendant. A leaf checkbox changes only that leaf's ChildInfo. After each checkbox click the
 * adapter rebinds and tells the optional listener.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.ChildInfo;
import com.jallalor.mds.sdk.model.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TreeAdapter extends BaseAdapter {
	private ArrayList<TreeNode> nodes;
	private LayoutInflater inflater;
	private ArrayList<TreeNode> originalNodes = new ArrayList<TreeNode>();
	private CheckedListener listener;
	/**
	 * Keyed by row position in nodes at the time of writing, so an entry can refer to a different
	 * node after rows are inserted or removed.
	 */
	private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	private boolean itemChecked;

	public interface CheckedListener {
		void onCheckChanged(boolean isChecked);
	}

	public TreeAdapter(Context context, ArrayList<TreeNode> nodes, CheckedListener listener) {
		this.nodes = nodes;
		// A separate list holding the starting rows, so later inserts and removals in nodes leave
		// it unchanged, although the TreeNode objects are shared.
		this.originalNodes = new ArrayList<TreeNode>(nodes);
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	private void notifyChanged(boolean isChecked) {
		if (listener != null) {
			listener.onCheckChanged(isChecked);
		}
	}

	private void notifyGroupChanged(boolean isChecked) {
		if (listener != null) {
			listener.onCheckChanged(isChecked);
		}
	}

	/**
	 * Collects the checked leaves under the given node together with their
	 * parent groups; a group without any checked descendant is left out.
	 */
	public ArrayList<TreeNode> collectCheckedNodes(TreeNode root) {
		// Pre-order: a group is added ahead of its children's results. For group G with leaves A
		// (checked) and B (unchecked) the result is [G, A].
		ArrayList<TreeNode> checkedNodes = new ArrayList<TreeNode>();
		if (root.getHasChild()) {
			checkedNodes.add(root);
			ArrayList<TreeNode> childNodes = root.getChildNodes();
			for (int i = 0; i < childNodes.size(); i++) {
				TreeNode child = childNodes.get(i);
				ArrayList<TreeNode> nodes = collectCheckedNodes(child);
				if (nodes.size() != 0)
					checkedNodes.addAll(nodes);
			}
		} else {
			// Leaves are dereferenced here without a null check, so every leaf reached must have a
			// ChildInfo.
			if (root.getChildInfo().isbChecked()) {
				checkedNodes.add(root);
			}
		}
		// A single remaining entry on a group is the group itself with no checked descendant. For
		// G with no checked leaves, [G] becomes [].
		if (checkedNodes.size() == 1 && root.getHasChild())
			checkedNodes.remove(checkedNodes.size() - 1);
		return checkedNodes;
	}

	public ArrayList<TreeNode> getOriginalNodes() {
		return originalNodes;
	}
    /**
     * Walks only the visible rows, but a group row's cascade also reaches its collapsed children.
     * It does not rebind, so the caller must call notifyDataSetChanged.
     */
    public void setAllChecked(boolean bChecked){
		int size = nodes.size();
		for(int i=0;i<size;i++){
			setNodeChecked(i, bChecked);
			checkedStates.put(i, bChecked);
		}
	}
	/**
	 * Sets only this leaf's flag; its parent group's flag is left as it was. A position outside
	 * nodes still throws.
	 */
	public void setChildChecked(int position, boolean check){
		if(nodes != null && nodes.get(position) != null && nodes.get(position).getChildInfo() != null){
			nodes.get(position).getChildInfo().setbChecked(check);
		}
	}
	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class GroupHolder {
		TextView textView;
	}

	private class ChildHolder {
		TextView textView;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final TreeNode node = nodes.get(position);
		GroupHolder groupHolder;
		ChildHolder childHolder;

		if (node.getHasChild()) {
			// The tag check stops a recycled leaf view from being reused for a group row; the leaf
			// branch makes the matching check.
			if (converView == null || converView.getTag() == "item") {
				converView = inflater.inflate(R.layout.group_item, null);
				converView.setTag("group");
			}
			groupHolder = new GroupHolder();
			groupHolder.textView = (TextView) converView.findViewById(R.id.groupText);
			// Indents by 20 pixels per level; for example, level 2 gives 40 pixels of left
			// padding.
			groupHolder.textView.setPadding(20 * node.getLevel(), 5, 0, 0);
			groupHolder.textView.setText(node.getTitle());
			ImageView ivDataDown = (ImageView) converView.findViewById(R.id.ivDataDown);

			final CheckBox checkBox = (CheckBox) converView.findViewById(R.id.groupCheckBox);
			checkBox.setChecked(node.getGroupInfo().isbChecked());

            // Clicking the surrounding area does not toggle the checkbox by itself, so the code
            // flips it by hand before cascading.
            converView.findViewById(R.id.checkView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                    setNodeChecked(position, !isChecked);
                    notifyDataSetChanged();
                    notifyChanged(isChecked);
                }
            });
            // By the time this listener runs, the checkbox has already toggled itself, so
            // isChecked is the new state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					Boolean isChecked = checkBox.isChecked();
                    setNodeChecked(position, isChecked);
					notifyDataSetChanged();
					notifyGroupChanged(isChecked);
                }
            });
			// A position with no entry yet starts as unchecked and is stored so it has one from
			// now on.
			if (checkedStates != null && checkedStates.get(position) != null) {
				itemChecked = checkedStates.get(position);
			} else {
				itemChecked = false;
			}
			checkedStates.put(position, itemChecked);

			// Clicking a group toggles it: collapse removes the deeper rows that follow, expand inserts the direct children
			converView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the following rows that are deeper than this group and stops at the
					// first row at the same or a shallower level. For a level-0 group followed by
					// levels 1, 2, 1, 0, three rows go. Removed rows are also collapsed, so
					// expanding again shows only direct children.
					if (node.isExpanded()) {
						node.setExpanded(false);
						ArrayList<TreeNode> temp = new ArrayList<TreeNode>();
						for (int i = position + 1; i < nodes.size(); i++) {
							if (node.getLevel() < nodes.get(i).getLevel()) {
								nodes.get(i).setExpanded(false);
								temp.add(nodes.get(i));
							} else {
								break;
							}
						}
						nodes.removeAll(temp);
						notifyDataSetChanged();
					} else {
						// Inserts only the direct children, right after the group, and sets each
						// one to level + 1 in collapsed state. A level-1 group at position 4 gets
						// its children at positions 5 onward, at level 2.
						node.setExpanded(true);
						int nodeLevel = node.getLevel() + 1;
						ArrayList<TreeNode> temp = new ArrayList<TreeNode>();
						for (int i = 0; i < node.getChildNodes().size(); i++) {
							TreeNode childNode = node.getChildNodes().get(i);
							childNode.setExpanded(false);
							childNode.setLevel(nodeLevel);
							temp.add(childNode);
						}
						nodes.addAll(position + 1, temp);
						notifyDataSetChanged();
					}
				}
			});

		} else {
			if (converView == null || converView.getTag() == "group") {
				converView = inflater.inflate(R.layout.child_item, null);
				converView.setTag("item");
			}
			childHolder = new ChildHolder();

			childHolder.textView = (TextView) converView.findViewById(R.id.childText);
			childHolder.textView.setPadding(20 * node.getLevel(), 5, 0, 5);
			childHolder.textView.setText(node.getTitle());

			final CheckBox checkBox = (CheckBox) converView.findViewById(R.id.childCheckBox);
			ChildInfo childInfo = node.getChildInfo();
			// A leaf without a ChildInfo is drawn unchecked.
			checkBox.setChecked(childInfo != null ? childInfo.isbChecked() : false);
			checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					Boolean isChecked = checkBox.isChecked();
                    setChildChecked(position, isChecked);
					notifyDataSetChanged();
					notifyChanged(isChecked);

                }
            });

		}
		return converView;
	}

	public void setNodeChecked(int position, boolean isCheck) {
		TreeNode root = nodes.get(position);
		applyChecked(root, isCheck);
	}

	/**
	 * Recursive: sets the group's own flag, then descends through every child, whether it is
	 * visible or not. Leaves without a ChildInfo are skipped.
	 */
	public void applyChecked(TreeNode root, final boolean isChecked) {
		if (root.getHasChild()) {
			root.getGroupInfo().setbChecked(isChecked);
			ArrayList<TreeNode> childNodes = root.getChildNodes();
			for (int i = 0; i < childNodes.size(); i++) {
				TreeNode child = childNodes.get(i);
				applyChecked(child, isChecked);
			}
		} else {
			if(root.getChildInfo() != null){
			root.getChildInfo().setbChecked(isChecked);
			}
		}
	}

}
