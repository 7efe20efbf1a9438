/*
 * Mutable holder for the fields of a daily-review comment: session token, language, comment,
 * author, work report and task ids, the replied-to user and the text. It has no validation or
 * logic, and unset numbers read 0 while unset strings read null.
 */
package com.zallevan.offcieautomation.protocol.send;

public class DailyReview {
	private String token;

	private String lang;

	private long workreportCommentId;

	private long authorId;

	/**
	 * Unlike workreportId in DeleteObj this is an int, so it cannot hold ids beyond
	 * Integer.MAX_VALUE.
	 */
	private int workreportId;

	/**
	 * The replied-to user's id is kept as a String, while authorId is a long.
	 */
	private String replyusername;

	private String replyuserid;

	private String content;

	private int taskId;

	public long getWorkreportCommentId() {
		return workreportCommentId;
	}

	public void setWorkreportCommentId(long workreportCommentId) {
		this.workreportCommentId = workreportCommentId;
	}

	public long getAuthorId() {
		return authorId;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public int getWorkreportId() {
		return workreportId;
	}

	public void setWorkreportId(int workreportId) {
		this.workreportId = workreportId;
	}

	public String getReplyusername() {
		return replyusername;
	}

	public void setReplyusername(String replyusername) {
		this.replyusername = replyusername;
	}

	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

}
