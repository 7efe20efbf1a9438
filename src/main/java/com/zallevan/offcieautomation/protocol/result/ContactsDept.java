/*
 * Jackson reads one address-book department into this class, holding every field as a String, the
 * head count too. fullName and parentFullName link a node to its parent by full name rather than
 * by id.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 通讯录部门
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactsDept implements Serializable {
	// 部门 id
	private String id;
	// 部门名称
	private String name;
	// 部门全名, the row id in contact_table
	private String fullName;
	// 上级部门全名, "" at the top level
	private String parentFullName;
	// 人数
	private String employee_count;

	/**
	 * Text, so it can be passed unchanged as ContactSend.nodeId, which is also a String.
	 */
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getParentFullName() {
		return parentFullName;
	}

	public void setParentFullName(String parentFullName) {
		this.parentFullName = parentFullName;
	}

	/**
	 * Text, not a number; parse it before any arithmetic. The accessor names fix the JSON key
	 * employee_count.
	 */
	public String getEmployee_count() {
		return employee_count;
	}

	public void setEmployee_count(String employee_count) {
		this.employee_count = employee_count;
	}
}
