/*
 * Holds filter criteria: a time range, team, task, author LDAP id, report type and importance, all
 * kept as strings. The class is Serializable.
 */
package com.zallevan.offcieautomation.protocol.result;

import java.io.Serializable;

public class FilterObj implements Serializable{

	/**
	 * Times are stored as text with no parsing, and nothing here checks that startTime comes
	 * before endTime.
	 */
	private String startTime;

	private String endTime;
	
	private String teamdId;
	
	private String taskId;

	private String authorUserLdapId;

	private String workreportType;

	/**
	 * important is a String here, unlike the int important in DailyDetail, so a value taken from
	 * DailyDetail must be turned into text before it is set.
	 */
	private String important;

	public String getTeamdId() {
		return teamdId;
	}

	public void setTeamdId(String teamdId) {
		this.teamdId = teamdId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAuthorUserLdapId() {
		return authorUserLdapId;
	}

	public void setAuthorUserLdapId(String authorUserLdapId) {
		this.authorUserLdapId = authorUserLdapId;
	}

	public String getWorkreportType() {
		return workreportType;
	}

	public void setWorkreportType(String workreportType) {
		this.workreportType = workreportType;
	}

	public String getImportant() {
		return important;
	}

	public void setImportant(String important) {
		this.important = important;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
