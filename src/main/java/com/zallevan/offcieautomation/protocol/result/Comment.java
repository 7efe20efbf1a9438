/*
 * Jackson reads one comment or like into this class, skipping unknown keys. The author is named
 * three ways: numeric authorId, text ldap_authorId and authorname. A reply target is kept as
 * replyuserid text plus replyusername.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 评论. type 1 is a comment, type 2 a like.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {
	/**
	 * GroupTaskReview.getCommet compares against this id. It is also the id that CancelReview
	 * carries to undo a like.
	 */
	private int id;
	private int type;
	private String content;
	/**
	 * The author's dbId, compared with PrefName.getId().
	 */
	private int authorId;
	/**
	 * Display name only; compare users by authorId or ldap_authorId, not by this.
	 */
	private String authorname;
	/**
	 * The author's short id.
	 */
	private String ldap_authorId;
	private String icon;
	/**
	 * A long that stays 0 when the key is missing.
	 */
	private long inserttime;
	/**
	 * The replied-to author's dbId as text.
	 */
	private String replyuserid;
	/**
	 * Stays null when a comment replies to nobody and the key is absent, like replyuserid.
	 */
	private String replyusername;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	/**
	 * The accessor names fix the JSON key as ldap_authorId, so renaming this pair changes what
	 * Jackson reads.
	 */
	public String getLdap_authorId() {
		return ldap_authorId;
	}

	public void setLdap_authorId(String ldap_authorId) {
		this.ldap_authorId = ldap_authorId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getInserttime() {
		return inserttime;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplyusername() {
		return replyusername;
	}

	public void setReplyusername(String replyusername) {
		this.replyusername = replyusername;
	}
}
