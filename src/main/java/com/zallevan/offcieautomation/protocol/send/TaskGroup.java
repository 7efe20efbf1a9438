/*
 * Plain bean that names one team by int id. msgFlag stays null unless the caller sets it.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * A team's detail or tasks. msgFlag is "1" when opened from a message.
 */
public class TaskGroup extends BaseSend {
	private int teamId;
	private String msgFlag;

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public String getMsgFlag() {
		return msgFlag;
	}

	public void setMsgFlag(String msgFlag) {
		this.msgFlag = msgFlag;
	}
}
