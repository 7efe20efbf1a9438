/*
 * Holds one followed group as three strings: the group's id, its name and the id of the following
 * user. It has plain getters and setters and no checks or defaults.
 */
package com.zallevan.offcieautomation.attention;

/**
 * A followed group, one row of attention_group_table; the fields are named after its columns.
 */
public class AttentionGroup {
	private String groupid;
	private String groupname;
	/**
	 * The user who follows.
	 */
	private String userid;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
