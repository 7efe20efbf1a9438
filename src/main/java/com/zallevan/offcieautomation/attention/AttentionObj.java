/*
 * Gathers what the current user follows in two forms: the followed contacts and groups as row
 * objects, and their ids joined with commas in userIds and teamIds. The two forms sit side by
 * side, and nothing here keeps them in step, so whoever fills one must fill the other to match.
 */
package com.zallevan.offcieautomation.attention;

import java.util.List;

/**
 * The current user's follows: comma-joined ids and the rows they come from.
 */
public class AttentionObj {
	private String userIds;
	private String teamIds;
	private List<AttentionUser> attentionUsers;
	private List<AttentionGroup> attentionGroups;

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

	public List<AttentionUser> getAttentionUsers() {
		return attentionUsers;
	}

	public void setAttentionUsers(List<AttentionUser> attentionUsers) {
		this.attentionUsers = attentionUsers;
	}

	public List<AttentionGroup> getAttentionGroups() {
		return attentionGroups;
	}

	public void setAttentionGroups(List<AttentionGroup> attentionGroups) {
		this.attentionGroups = attentionGroups;
	}
}
