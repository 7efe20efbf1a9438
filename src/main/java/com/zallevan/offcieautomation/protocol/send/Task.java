/*
 * Plain bean for a task request: its identity (id, teamId), name and content, a start and end
 * time, working hours, progress, the people involved, its state and its author. The same class
 * serves both creating and updating, so only one of partners or usersIds is filled for a given
 * request and the other can stay null. No checks are made: start may fall after end, and progress
 * may be any int.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 任务 to create (partners) or update (usersIds); both are comma-joined short ids.
 */
public class Task extends BaseSend {
	/**
	 * The task id is a String while teamId is an int, so callers must convert ids to these types
	 * before setting them.
	 */
	private String id;
	private int teamId;
	private String name;
	private String content;
	private long startTime;
	private long endTime;
	/**
	 * The underscored name is kept as it is; the getter and setter follow it exactly.
	 */
	private long working_hours;
	private int progress;
	private String partners;
	private String usersIds;
	/**
	 * State is free text; no fixed set of values is enforced here.
	 */
	private String state;
	private String authorId;
	private String authorname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getWorking_hours() {
		return working_hours;
	}

	public void setWorking_hours(long working_hours) {
		this.working_hours = working_hours;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getPartners() {
		return partners;
	}

	public void setPartners(String partners) {
		this.partners = partners;
	}

	public String getUsersIds() {
		return usersIds;
	}

	public void setUsersIds(String usersIds) {
		this.usersIds = usersIds;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}
}
