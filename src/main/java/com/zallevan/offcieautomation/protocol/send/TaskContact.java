/*
 * Plain bean for a team-member request. Both fields are Strings, so a numeric team id must be
 * turned into text before it is set.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 小组成员
 */
public class TaskContact extends BaseSend {
	private String teamId;
	private String mobileFlag;

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getMobileFlag() {
		return mobileFlag;
	}

	public void setMobileFlag(String mobileFlag) {
		this.mobileFlag = mobileFlag;
	}
}
