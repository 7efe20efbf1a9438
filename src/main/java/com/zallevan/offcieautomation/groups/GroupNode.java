/*
 * A node of the group tree: ids and a name from the data, parent and child links set by
 * TreeHelper, an expanded flag, and display fields copied from the group. Whether a row shows and
 * how far it is indented depend only on the chain of parent links.
 */
package com.zallevan.offcieautomation.groups;

import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组树节点, built by TreeHelper from a GroupList.
 */
public class GroupNode {
	/**
	 * TreeHelper compares this against other nodes' pId when linking parents. If ids repeat, the
	 * nearest earlier node with a matching id becomes the parent.
	 */
	private int id;
	/**
	 * The parent's id; 0 for a root.
	 */
	private int pId;
	private String name;
	private boolean isExpand;
	private GroupNode parent;
	/**
	 * Filled by TreeHelper in input order. isLeaf and getIcon look only at this list.
	 */
	private List<GroupNode> children = new ArrayList<GroupNode>();

	// Copied from the GroupList.
	private String logo;
	private int state;
	private String authorName;
	private int isAttend;
	private boolean isSelect;
	private int isTitle;
	private String groupType;

	public GroupNode(int id, int pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public GroupNode getParent() {
		return parent;
	}

	public void setParent(GroupNode parent) {
		this.parent = parent;
	}

	public List<GroupNode> getChildren() {
		return children;
	}

	/**
	 * 0 for a root, 1 for its children, and so on.
	 */
	public int getLevel() {
		// Example: a subgroup of a subgroup of a root is level 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/**
	 * True when every ancestor is expanded.
	 */
	public boolean isParentExpand() {
		// A node with no parent is always visible, and one collapsed ancestor anywhere up the
		// chain hides the node.
		return parent == null || (parent.isExpand() && parent.isParentExpand());
	}

	/**
	 * The arrow for the node's expanded or collapsed state, or -1 for a leaf.
	 */
	public int getIcon() {
		// -1 tells the caller to draw no arrow. Any node with children gets one of the two
		// drawables.
		if (isLeaf()) {
			return -1;
		}
		return isExpand ? R.drawable.contact_indicater_expanded : R.drawable.contact_indicater_collapsed;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public int getIsAttend() {
		return isAttend;
	}

	public void setIsAttend(int isAttend) {
		this.isAttend = isAttend;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getIsTitle() {
		return isTitle;
	}

	public void setIsTitle(int isTitle) {
		this.isTitle = isTitle;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
}
