/*
 * Holds a page of messages: the MessageList entries plus the unread and size counts sent with
 * them.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageListObj implements Serializable {
	private int unread;
	/**
	 * size is stored as parsed and is not kept in step with dataList.size().
	 */
	private int size;
	/**
	 * Starts as an empty list, so getDataList returns non-null unless setDataList(null) is called.
	 */
	private List<MessageList> dataList = new ArrayList<MessageList>();

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public List<MessageList> getDataList() {
		return dataList;
	}

	public void setDataList(List<MessageList> dataList) {
		this.dataList = dataList;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
