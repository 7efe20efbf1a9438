/*
 * Request for the followed teams and their tasks.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 关注的小组及其任务. teamIds is comma-joined, "-1" for none.
 */
public class BoardSend extends BaseSend {
	private String teamIds;
	/**
	 * A short that stays 0 when never set, since numeric fields default to zero.
	 */
	private short showFinish;

	public String getTeamIds() {
		return teamIds;
	}

	public void setTeamIds(String teamIds) {
		this.teamIds = teamIds;
	}

	public short getShowFinish() {
		return showFinish;
	}

	public void setShowFinish(short showFinish) {
		this.showFinish = showFinish;
	}
}
