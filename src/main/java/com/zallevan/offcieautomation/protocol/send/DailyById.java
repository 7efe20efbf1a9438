/*
 * Request for the detail of one report or one task. An id left unset stays 0.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * A report's or a task's detail. msgFlag is "1" when opened from a message.
 */
public class DailyById extends BaseSend {
	private int workreportId;
	private int taskId;
	/**
	 * An int flag, unlike msgFlag, which is text. Untouched, they stay 0 and null.
	 */
	private int commentFlag;
	private String msgFlag;

	public int getWorkreportId() {
		return workreportId;
	}

	public void setWorkreportId(int workreportId) {
		this.workreportId = workreportId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getCommentFlag() {
		return commentFlag;
	}

	public void setCommentFlag(int commentFlag) {
		this.commentFlag = commentFlag;
	}

	public String getMsgFlag() {
		return msgFlag;
	}

	public void setMsgFlag(String msgFlag) {
		this.msgFlag = msgFlag;
	}
}
