/*
 * Plain bean for a timeline query. It filters by users, teams, a single item, task, type, report
 * type, author and importance, limits the results to a time window, and asks for one page given by
 * offsetId and length. Each filter is a String, so "none" has to be sent as text rather than left
 * out. Two int switches decide whether comments, and only one's own items, are included.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 动态查询. Ids are comma-joined short ids ("-1" for none); offsetId is the last timelineId
 * shown, 0 for the first page.
 */
public class TimeLines extends BaseSend {
	/**
	 * The user and team filters are single comma-joined strings, for example "12,40"; this class
	 * neither splits nor checks them.
	 */
	private String userIds;
	private String teamIds;
	private String id;
	private String taskId;
	private String type;
	private String workreportType;
	private String authorUserLdapId;
	private String important;
	/**
	 * Times are Strings here, unlike the long times in Task; nothing is parsed in this class, so
	 * the caller picks the format.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Paging runs forward: if a page of 20 ends at timelineId 580, the next request sends offsetId
	 * 580 and length 20.
	 */
	private long offsetId;
	private int length;
	/**
	 * These are int switches, not booleans; no range is checked.
	 */
	private int showComment;
	private int showMine;

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getTeamIds() {
		return teamIds;
	}

	public void setTeamIds(String teamIds) {
		this.teamIds = teamIds;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWorkreportType() {
		return workreportType;
	}

	public void setWorkreportType(String workreportType) {
		this.workreportType = workreportType;
	}

	public String getAuthorUserLdapId() {
		return authorUserLdapId;
	}

	public void setAuthorUserLdapId(String authorUserLdapId) {
		this.authorUserLdapId = authorUserLdapId;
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

	public int getShowComment() {
		return showComment;
	}

	public void setShowComment(int showComment) {
		this.showComment = showComment;
	}

	public int getShowMine() {
		return showMine;
	}

	public void setShowMine(int showMine) {
		this.showMine = showMine;
	}
}
