/*
 * Jackson reads one task (小组任务) into this class: schedule, progress, team, creator, attachments
 * and comments. The executors come in two forms, users as joined names and partners as Contacts.
 * getCommet searches whatever comment list it is handed by id and never reads taskComments itself.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.offcieautomation.model.Contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小组任务
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupTaskReview implements Serializable {
	private int id;
	private String name;
	private String desc;
	/**
	 * 1 active, 2 finished, 3 overdue (5 and 6 also show); 1-based, so never below 1.
	 */
	private int state;
	/**
	 * Days left (state 1) or days overdue (state 3).
	 */
	private int days;
	/**
	 * Both times are longs left at 0 when the keys are missing.
	 */
	private long starttime;
	private long endtime;
	/**
	 * A long, the same type DailyPro.working_hours sends.
	 */
	private long working_hours;
	/**
	 * An int left at 0 when absent; nothing here bounds its range.
	 */
	private int progress;
	/**
	 * The accessor names fix the JSON key as fkteamid.
	 */
	private int fkteamid;
	private String teamName;
	/**
	 * 任务创建人: userDbId and username.
	 */
	private UserInfo author;
	/**
	 * 任务执行人 names, joined with commas.
	 */
	private String users;
	/**
	 * 任务执行人 as contacts: id (short id), name, icon.
	 */
	private List<Contacts> partners = new ArrayList<Contacts>();
	/**
	 * Read separately from JSON, so it need not equal taskComments.size().
	 */
	private int commentCount;
	/**
	 * 1 when the task is the current user's.
	 */
	private int isMine;
	/**
	 * Unlike partners and taskComments, this list starts as null. Check it before iterating when
	 * the reply may lack the key.
	 */
	private List<Attachment> docs;
	/**
	 * Starts empty, so a reply without the key still gives a list.
	 */
	private List<Comment> taskComments = new ArrayList<Comment>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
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

	public int getFkteamid() {
		return fkteamid;
	}

	public void setFkteamid(int fkteamid) {
		this.fkteamid = fkteamid;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public UserInfo getAuthor() {
		return author;
	}

	public void setAuthor(UserInfo author) {
		this.author = author;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public List<Contacts> getPartners() {
		return partners;
	}

	public void setPartners(List<Contacts> partners) {
		this.partners = partners;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getIsMine() {
		return isMine;
	}

	public void setIsMine(int isMine) {
		this.isMine = isMine;
	}

	public List<Attachment> getDocs() {
		return docs;
	}

	public void setDocs(List<Attachment> docs) {
		this.docs = docs;
	}

	public List<Comment> getTaskComments() {
		return taskComments;
	}

	public void setTaskComments(List<Comment> taskComments) {
		this.taskComments = taskComments;
	}

	/**
	 * The first comment in the list with the given id, or null.
	 */
	public Comment getCommet(List<Comment> comments, int commet_id) {
		// Linear scan in list order. comments must not be null, or the for-each throws
		// NullPointerException.
		for (Comment comment : comments) {
			// With duplicate ids the earliest wins. For ids [4, 7, 7] and commet_id 7, it returns
			// the element at index 1.
			if (comment.getId() == commet_id) {
				return comment;
			}
		}
		// Reached for an empty list or when no id matches.
		return null;
	}
}
