/*
 * Address-book request. nodeId and conditionVal choose what is asked for, and offsetId and length
 * are further parameters. Every value is a String.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 通讯录: a department's children (nodeId, "0" for the root) or a search (conditionVal).
 */
public class ContactSend extends BaseSend {
	/**
	 * A String like ContactsDept.id, so a department's id can be passed unchanged.
	 */
	private String nodeId;
	private String conditionVal;
	/**
	 * Both are Strings, so callers format numbers before setting them.
	 */
	private String offsetId;
	private String length;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getConditionVal() {
		return conditionVal;
	}

	public void setConditionVal(String conditionVal) {
		this.conditionVal = conditionVal;
	}

	public String getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(String offsetId) {
		this.offsetId = offsetId;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
