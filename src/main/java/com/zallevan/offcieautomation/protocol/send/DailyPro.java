/*
 * Request to save or update a work report (工作报告). The report, team and task ids are Strings, and
 * the date and working hours are longs. The cc users, location and images are each packed into one
 * comma-joined String, so building one means joining values before setting them.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 工作报告 to save or update.
 */
public class DailyPro extends BaseSend {
	/**
	 * An id left unset stays null; the three ids are text, not ints.
	 */
	private String workreportId;
	private String teamId;
	private String taskId;
	/**
	 * Free text passed as set; nothing here limits its values.
	 */
	private String category;
	/**
	 * An int code that stays 0 when unset.
	 */
	private int type;
	/**
	 * The report's date in ms.
	 */
	private long updateTime;
	/**
	 * The report body, passed as set.
	 */
	private String content;
	/**
	 * Comma-joined short ids.
	 */
	private String ccUsers;
	/**
	 * A long, matching GroupTaskReview.working_hours.
	 */
	private long working_hours;
	/**
	 * An int, matching GroupTaskReview.progress; nothing here bounds it.
	 */
	private int progress;
	/**
	 * A short that stays 0 when unset.
	 */
	private short important;
	/**
	 * "lat,lng,address".
	 */
	private String location;
	/**
	 * Comma-joined local image paths; each is sent as a file part named "file".
	 */
	private String file;

	public String getWorkreportId() {
		return workreportId;
	}

	public void setWorkreportId(String workreportId) {
		this.workreportId = workreportId;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCcUsers() {
		return ccUsers;
	}

	public void setCcUsers(String ccUsers) {
		this.ccUsers = ccUsers;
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

	public short getImportant() {
		return important;
	}

	public void setImportant(short important) {
		this.important = important;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
