/*
 * Carries one user's four switch values (team, task, report, comment) as plain ints alongside the
 * user's ids, bound field by field through snake_case accessors.
 */
package com.zallevan.offcieautomation.protocol.result;

public class MsgSwitchObj {
	/**
	 * id is an int, so a JSON number beyond int range cannot bind here, while user_dbid is a long.
	 */
	private int id;
	private long user_dbid;
	private String userid;
	/**
	 * Switch values are stored as parsed with no range check; a missing key leaves 0.
	 */
	private int team_switch;
	private int task_switch;
	private int report_switch;
	private int comment_switch;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUser_dbid() {
		return user_dbid;
	}

	public void setUser_dbid(long user_dbid) {
		this.user_dbid = user_dbid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getTeam_switch() {
		return team_switch;
	}

	public void setTeam_switch(int team_switch) {
		this.team_switch = team_switch;
	}

	public int getTask_switch() {
		return task_switch;
	}

	public void setTask_switch(int task_switch) {
		this.task_switch = task_switch;
	}

	public int getReport_switch() {
		return report_switch;
	}

	public void setReport_switch(int report_switch) {
		this.report_switch = report_switch;
	}

	public int getComment_switch() {
		return comment_switch;
	}

	public void setComment_switch(int comment_switch) {
		this.comment_switch = comment_switch;
	}

}
