/*
 * Holds one message entry as bound from JSON, and is the element type of MessageListObj's dataList
 * in the MessageListResult → MessageListData → MessageListObj chain. Each private field is reached
 * through a get/set pair, with an is-prefix for the boolean. Jackson derives each JSON key from
 * those accessor names, so snake_case accessors such as getFk_teamid bind the key "fk_teamid".
 * Keys with no matching setter are skipped rather than rejected because of the class-level
 * ignoreUnknown setting.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageList implements Serializable {
	/**
	 * Exposed via isIs_team_manager; Jackson strips the "is" prefix and lowercases the rest, so
	 * the bound key is "is_team_manager".
	 */
	private boolean is_team_manager;
	private long fk_teamid;
	private long fk_taskid;
	private long fk_workreportid;
	/**
	 * When its key is missing from the JSON, each long and int field keeps 0 and each String keeps
	 * null.
	 */
	private long id;
	private String type;
	private String content;
	private String url;
	/**
	 * insert_time and read_time are plain longs stored exactly as parsed, with no unit conversion.
	 */
	private long insert_time;
	private long f_id;
	private int is_read;
	private int shown;
	private long owner_id;
	private long read_time;
	private String msg_title;
	private String msg_img;
	
	
	public int getShown() {
		return shown;
	}
	public void setShown(int shown) {
		this.shown = shown;
	}
	public boolean isIs_team_manager() {
		return is_team_manager;
	}
	public void setIs_team_manager(boolean is_team_manager) {
		this.is_team_manager = is_team_manager;
	}
	public long getFk_teamid() {
		return fk_teamid;
	}
	public void setFk_teamid(long fk_teamid) {
		this.fk_teamid = fk_teamid;
	}
	public long getFk_taskid() {
		return fk_taskid;
	}
	public void setFk_taskid(long fk_taskid) {
		this.fk_taskid = fk_taskid;
	}
	public long getFk_workreportid() {
		return fk_workreportid;
	}
	public void setFk_workreportid(long fk_workreportid) {
		this.fk_workreportid = fk_workreportid;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getInsert_time() {
		return insert_time;
	}
	public void setInsert_time(long insert_time) {
		this.insert_time = insert_time;
	}
	public long getF_id() {
		return f_id;
	}
	public void setF_id(long f_id) {
		this.f_id = f_id;
	}
	public int getIs_read() {
		return is_read;
	}
	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
	public long getOwner_id() {
		return owner_id;
	}
	public void setOwner_id(long owner_id) {
		this.owner_id = owner_id;
	}
	public long getRead_time() {
		return read_time;
	}
	public void setRead_time(long read_time) {
		this.read_time = read_time;
	}
	public String getMsg_title() {
		return msg_title;
	}
	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}
	public String getMsg_img() {
		return msg_img;
	}
	public void setMsg_img(String msg_img) {
		this.msg_img = msg_img;
	}

}
