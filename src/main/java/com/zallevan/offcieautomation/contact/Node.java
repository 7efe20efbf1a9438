/*
 * A node of the contact directory tree: a department's or a person's details plus tree state
 * (parent, children, expanded, checked). setChild is the only way a child gets its parent link,
 * and getLevel, isRoot and isParentCollapsed all walk those links upward. A node added straight
 * into getChildren() therefore has no parent and reads as a root.
 */
package com.zallevan.offcieautomation.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录树节点 (a department or a person).
 */
public class Node {
	private String id;
	private String name;
	private String job;
	private String phone;
	private String image;
	/**
	 * "0" department, "1" person.
	 */
	private String type;
	/**
	 * A department's server node id, asked for when its children are loaded from the server.
	 */
	private String home;
	private String employeeCount;
	/**
	 * Supplied from outside and kept apart from children. isLeaf looks only at the loaded
	 * children, so a department whose children are not loaded counts as a leaf whatever this value
	 * says.
	 */
	private int childCount;
	/**
	 * The selection mark. Nothing here passes it on to children or parent.
	 */
	private boolean checked;
	private boolean expanded;
	private Node parent;
	/**
	 * Never null; empty until children are set.
	 */
	private List<Node> children = new ArrayList<Node>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getEmployeeCount() {
		return employeeCount;
	}

	public void setEmployeeCount(String employeeCount) {
		this.employeeCount = employeeCount;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public Node getParent() {
		return parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * Replaces the children and makes this node their parent; null leaves no children.
	 */
	public void setChild(List<Node> child) {
		// A fresh list, so later changes to the caller's list do not reach the tree.
		children = new ArrayList<Node>();
		if (child != null) {
			for (Node node : child) {
				node.parent = this;
				children.add(node);
			}
		}
	}

	/**
	 * 0 for the root, 1 for its children, and so on.
	 */
	public int getLevel() {
		// Counts parent links recursively: a person under a department under the root is level 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/**
	 * True when any ancestor is collapsed.
	 */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		// Checks the nearest parent first and then walks up. A node under an expanded parent but a
		// collapsed grandparent is still hidden.
		return !parent.isExpanded() || parent.isParentCollapsed();
	}
}
