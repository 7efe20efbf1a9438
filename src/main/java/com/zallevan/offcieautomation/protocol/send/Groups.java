/*
 * Plain bean holding the parameters of a group-list request: a flag, the team, and a page given by
 * offsetId and length. It does no checks, so any number left unset stays 0.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 小组列表
 */
public class Groups extends BaseSend {
	private String flag;
	private long teamId;
	private long offsetId;
	private long length;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public long getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(long offsetId) {
		this.offsetId = offsetId;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
