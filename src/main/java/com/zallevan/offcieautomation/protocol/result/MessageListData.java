/*
 * Middle link of a MessageListResult: wraps the single MessageListObj bound from the "resObj" key.
 */
package com.zallevan.offcieautomation.protocol.result;

public class MessageListData {
	private MessageListObj resObj;

	public MessageListObj getResObj() {
		return resObj;
	}

	public void setResObj(MessageListObj resObj) {
		this.resObj = resObj;
	}
}
