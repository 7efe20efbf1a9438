/*
 * Turns a flat list of annotated items into a group tree and then into the rows a tree view shows.
 * getSortedNodes builds and links the nodes, orders them depth first and sets their starting
 * expanded state. filterVisiableNodes keeps only the nodes whose ancestors are open, and can be
 * run again on the same sorted list after a node's expanded flag changes.
 */
package com.zallevan.offcieautomation.groups;

import com.zallevan.offcieautomation.protocol.result.GroupList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the group tree: the id, pId and name of each node come from the fields annotated with
 * TreeNodeId, TreeNodepId and TreeNodelabel.
 */
public class TreeHelper {

	/**
	 * The nodes of the tree in display order: each root in input order, followed depth first by
	 * its descendants. Nodes shallower than defaultExpandLevel start expanded, so 0 shows only
	 * the roots.
	 */
	public static <T> List<GroupNode> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<GroupNode> nodes = convetData2Node(datas);
		List<GroupNode> result = new ArrayList<GroupNode>();
		// Only roots start a walk, and addNode reaches every other node through its parent.
		// Parents always come earlier in the list, so there are no cycles and every node is listed
		// exactly once.
		for (GroupNode node : nodes) {
			if (node.isRoot()) {
				// Example with defaultExpandLevel 1: a root is level 0 and starts expanded, while
				// its children are level 1 and start collapsed, so the roots and their children
				// show.
				addNode(result, node, defaultExpandLevel, 0);
			}
		}
		return result;
	}

	/**
	 * The nodes whose ancestors are all expanded, in the same order.
	 */
	public static List<GroupNode> filterVisiableNodes(List<GroupNode> nodes) {
		List<GroupNode> result = new ArrayList<GroupNode>();
		for (GroupNode node : nodes) {
			// Keeps the input order, so the result is still depth first, minus the nodes under a
			// collapsed one.
			if (node.isParentExpand()) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * Makes a node per item and links each to its parent, the nearest earlier node whose id is its
	 * pId (the lists come flattened parent first). A node without one is a root.
	 */
	private static <T> List<GroupNode> convetData2Node(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		List<GroupNode> nodes = new ArrayList<GroupNode>();
		for (T t : datas) {
			// An item without one of the annotations keeps -1 or null for that value. An annotated
			// field that is not numeric makes getInt throw.
			int id = -1;
			int pId = -1;
			String label = null;
			// Only the item's own declared fields are read, not inherited ones.
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodepId.class) != null) {
					f.setAccessible(true);
					pId = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodelabel.class) != null) {
					f.setAccessible(true);
					label = (String) f.get(t);
				}
			}
			GroupNode node = new GroupNode(id, pId, label);
			// Display fields are copied only for GroupList items; items of other types give bare
			// nodes.
			if (t instanceof GroupList) {
				GroupList g = (GroupList) t;
				node.setLogo(g.getLogo());
				node.setState(g.getState());
				node.setAuthorName(g.getAuthorName());
				node.setIsAttend(g.getIsAttend());
				node.setIsSelect(g.isSelect());
				node.setIsTitle(g.getIsTitle());
				node.setGroupType(g.getGroupType());
			}
			nodes.add(node);
		}
		for (int i = 0; i < nodes.size(); i++) {
			GroupNode node = nodes.get(i);
			GroupNode parent = null;
			// Searches backwards from the node, so a parent must come earlier in the list. For
			// example, items (id 1, pId 0), (id 2, pId 1), (id 3, pId 1) make 1 the parent of 2
			// and 3. A pId with no earlier match, such as 0, leaves the node a root.
			for (int j = i - 1; j >= 0 && parent == null; j--) {
				if (nodes.get(j).getId() == node.getpId()) {
					parent = nodes.get(j);
				}
			}
			if (parent != null) {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		return nodes;
	}

	private static void addNode(List<GroupNode> result, GroupNode node, int defaultExpandLevel,
			int level) {
		result.add(node);
		// Overwrites any earlier expanded state, so each call to getSortedNodes starts from the
		// default.
		node.setExpand(level < defaultExpandLevel);
		for (GroupNode child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, level + 1);
		}
	}
}
