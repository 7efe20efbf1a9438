/*
 * Request to create or update a team, or to follow one with only teamId set. Members go as three
 * comma-joined short-id Strings, one per role, the same form GroupList.getCcs builds from
 * teamUser. The logo is a File, the only field that is neither text nor a number.
 */
package com.zallevan.offcieautomation.protocol.send;

import java.io.File;

/**
 * 小组 to create or update, or to follow (teamId only).
 */
public class GroupSend extends BaseSend {
	/**
	 * Text here, while GroupList.id is an int, so convert it when filling from a team.
	 */
	private String teamId;
	private String name;
	private String target;
	/**
	 * Managers, partners and ccs are comma-joined short ids.
	 */
	private String author;
	/**
	 * Same form as author; GroupList.getUserList gives the Contacts whose ids go here.
	 */
	private String partners;
	private String ccs;
	/**
	 * Both times are longs that stay 0 when unset.
	 */
	private long startTime;
	private long endTime;
	/**
	 * 0 for none.
	 */
	private int parentId;
	/**
	 * Text here, though GroupList.state is an int with codes 1 to 3.
	 */
	private String state;
	/**
	 * Sent as a file part; null keeps the old logo.
	 */
	private File logo;

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPartners() {
		return partners;
	}

	public void setPartners(String partners) {
		this.partners = partners;
	}

	public String getCcs() {
		return ccs;
	}

	public void setCcs(String ccs) {
		this.ccs = ccs;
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

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public File getLogo() {
		return logo;
	}

	public void setLogo(File logo) {
		this.logo = logo;
	}
}
