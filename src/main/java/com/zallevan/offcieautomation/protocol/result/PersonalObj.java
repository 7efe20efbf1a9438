/*
 * Holds one user's profile as bound from JSON: ids, name, icon and a PersonalDept, plus four lists
 * of related items and an int send.
 */
package com.zallevan.offcieautomation.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonalObj implements Serializable {
	private int userDbId;
	private String userid;
	private String username;
	private PersonalDept dept;
	/**
	 * These four lists are raw types, so Jackson fills their elements with its untyped defaults
	 * (maps for JSON objects, lists, strings, numbers) rather than model classes, and callers must
	 * cast. Each starts as an empty ArrayList, so its getter returns non-null unless the setter is
	 * given null.
	 */
	private List teamList = new ArrayList();
	private List taskList = new ArrayList();
	private List workreportList = new ArrayList();
	private List messageList = new ArrayList();
	/**
	 * send is stored as parsed; a missing key leaves 0.
	 */
	private int send;
	private String icon;


	public int getUserDbId() {
		return userDbId;
	}

	public void setUserDbId(int userDbId) {
		this.userDbId = userDbId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public PersonalDept getDept() {
		return dept;
	}

	public void setDept(PersonalDept dept) {
		this.dept = dept;
	}

	public List getTeamList() {
		return teamList;
	}

	public void setTeamList(List teamList) {
		this.teamList = teamList;
	}

	public List getTaskList() {
		return taskList;
	}

	public void setTaskList(List taskList) {
		this.taskList = taskList;
	}

	public List getWorkreportList() {
		return workreportList;
	}

	public void setWorkreportList(List workreportList) {
		this.workreportList = workreportList;
	}

	public List getMessageList() {
		return messageList;
	}

	public void setMessageList(List messageList) {
		this.messageList = messageList;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
