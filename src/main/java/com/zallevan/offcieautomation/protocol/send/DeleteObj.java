/*
 * Plain holder for a delete request, carrying a token, a language and the team, task and work
 * report ids. No field is checked, and any id left unset reads 0.
 */
package com.zallevan.offcieautomation.protocol.send;

public class DeleteObj {

	private String token;

	private String lang;

	private long teamId;

	private long taskId;

	private long workreportId;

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

	public long getWorkreportId() {
		return workreportId;
	}

	public void setWorkreportId(long workreportId) {
		this.workreportId = workreportId;
	}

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
}
