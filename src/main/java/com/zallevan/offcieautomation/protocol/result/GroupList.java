/*
 * Jackson reads one team (小组) into this class. It doubles as a tree node through the annotations
 * on id, parentId and name, with children holding sub-teams and teamTask its tasks. The member
 * list teamUser feeds every derived view. getUserString joins names for one role. getAuthorList,
 * getUserList and getCcList build Contacts through getContactsList, and getCcs joins those by
 * short id. @JsonIgnore keeps the derived lists out of written JSON. getUserString takes a
 * parameter, so Jackson never treats it as a property.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.offcieautomation.groups.TreeNodeId;
import com.zallevan.offcieautomation.groups.TreeNodelabel;
import com.zallevan.offcieautomation.groups.TreeNodepId;
import com.zallevan.offcieautomation.model.Contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小组. id, parentId and name are the tree keys TreeHelper reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupList implements Serializable {
	/**
	 * 0 when the key is absent, the same value parentId uses for no parent.
	 */
	@TreeNodeId
	private int id;
	/**
	 * 0 means no parent.
	 */
	@TreeNodepId
	private int parentId;
	@TreeNodelabel
	private String name;
	/**
	 * Stored as read; nothing here keeps it in step with parentId.
	 */
	private String parentName;
	private String target;
	/**
	 * 1 active, 2 finished, 3 other; 1-based.
	 */
	private int state;
	/**
	 * Both times are longs left at 0 when the keys are missing.
	 */
	private long startTime;
	private long endTime;
	/**
	 * A server-root path, or "".
	 */
	private String logo;
	/**
	 * A display name only; member roles live in teamUser.
	 */
	private String authorName;
	/**
	 * 1 when the current user follows the team.
	 */
	private int isAttend;
	/**
	 * An int read from JSON, independent of any attachment list held elsewhere.
	 */
	private int fileCount;
	/**
	 * Both permission flags default to false when the reply omits them.
	 */
	private boolean canBeDeleted;
	private boolean canBeFinished;
	/**
	 * Starts empty, so a reply without the key still gives a list. An explicit JSON null, or
	 * setChildren(null), replaces it with null.
	 */
	private List<GroupList> children = new ArrayList<GroupList>();
	/**
	 * Starts empty for the same reason. Each element is a full task with its own comments.
	 */
	private List<GroupTaskReview> teamTask = new ArrayList<GroupTaskReview>();

	// Set on the client only.
	private List<TeamUser> teamUser = new ArrayList<TeamUser>();
	/**
	 * "1" manager, "2" partner, "3" cc.
	 */
	private String groupType;
	/**
	 * -1 marks a section title row.
	 */
	private int isTitle;
	/**
	 * Client-side selection state; false unless set.
	 */
	private boolean isSelect;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public int getIsAttend() {
		return isAttend;
	}

	public void setIsAttend(int isAttend) {
		this.isAttend = isAttend;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public boolean isCanBeDeleted() {
		return canBeDeleted;
	}

	public void setCanBeDeleted(boolean canBeDeleted) {
		this.canBeDeleted = canBeDeleted;
	}

	public boolean isCanBeFinished() {
		return canBeFinished;
	}

	public void setCanBeFinished(boolean canBeFinished) {
		this.canBeFinished = canBeFinished;
	}

	public List<GroupList> getChildren() {
		return children;
	}

	public void setChildren(List<GroupList> children) {
		this.children = children;
	}

	public List<GroupTaskReview> getTeamTask() {
		return teamTask;
	}

	public void setTeamTask(List<GroupTaskReview> teamTask) {
		this.teamTask = teamTask;
	}

	public List<TeamUser> getTeamUser() {
		return teamUser;
	}

	public void setTeamUser(List<TeamUser> teamUser) {
		this.teamUser = teamUser;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public int getIsTitle() {
		return isTitle;
	}

	public void setIsTitle(int isTitle) {
		this.isTitle = isTitle;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Names of the members with the given role (2 partner, 3 cc), joined with commas; "" when
	 * there are none.
	 */
	public String getUserString(int type) {
		// Each match is added with a leading comma, and the first comma is cut at the end. Members
		// A and B give ",A,B", then "A,B".
		StringBuffer sb = new StringBuffer();
		// A null member list gives "", as does a list with no member of that role.
		if (teamUser != null) {
			for (TeamUser user : teamUser) {
				// Exact int match on the role, so an unknown role number matches nobody.
				if (user.getType() == type) {
					sb.append(",").append(user.getUsername());
				}
			}
		}
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * 负责人 as contacts.
	 */
	@JsonIgnore
	public List<Contacts> getAuthorList() {
		// Role 1 members. Each call returns a new list of new Contacts, so changing it leaves
		// teamUser untouched.
		return getContactsList(1);
	}

	/**
	 * 参与人 as contacts.
	 */
	@JsonIgnore
	public List<Contacts> getUserList() {
		// Role 2 members, built the same way.
		return getContactsList(2);
	}

	/**
	 * 抄送人 as contacts.
	 */
	@JsonIgnore
	public List<Contacts> getCcList() {
		// Role 3 members, built the same way.
		return getContactsList(3);
	}

	/**
	 * Short ids of the cc members, joined with commas; "" when there are none.
	 */
	@JsonIgnore
	public String getCcs() {
		// Takes its ids from getCcList, so each id is TeamUser.getUserId, the part before "@".
		// Members "ann@x" and "bob@x" give "ann,bob", the same comma-joined form GroupSend.ccs
		// holds.
		StringBuffer sb = new StringBuffer();
		for (Contacts c : getCcList()) {
			sb.append(",").append(c.getId());
		}
		// With no cc members nothing was appended, so the result is "".
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	/**
	 * Members with the given role, with the short id as contact id, as in the contact tree.
	 */
	private List<Contacts> getContactsList(int type) {
		// Builds fresh Contacts for each match. A userid without "@" is used whole as the id, and
		// a null userid gives a null id.
		List<Contacts> contacts = new ArrayList<Contacts>();
		// A null teamUser gives an empty list, not null.
		if (teamUser != null) {
			for (TeamUser user : teamUser) {
				if (user.getType() == type) {
					Contacts c = new Contacts();
					c.setId(user.getUserId());
					c.setName(user.getUsername());
					c.setIcon(user.getIcon());
					contacts.add(c);
				}
			}
		}
		return contacts;
	}
}
