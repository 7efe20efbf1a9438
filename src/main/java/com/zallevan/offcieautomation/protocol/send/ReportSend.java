/*
 * Plain holder for report-list request fields: token, language, team and task ids, an offset id
 * and a length. It has no logic of its own.
 */
package com.zallevan.offcieautomation.protocol.send;

public class ReportSend {
	private String token;
	private String lang;

	private long teamId;
	private long taskId;
	/**
	 * offsetId is a long and length an int; both read 0 until set.
	 */
	private long offsetId;
	private int length;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(long offsetId) {
		this.offsetId = offsetId;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
