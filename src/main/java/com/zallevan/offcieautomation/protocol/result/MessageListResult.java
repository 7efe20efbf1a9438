/*
 * Top of the message-list response: BaseResult fields plus data, from which callers reach entries
 * via getData().getResObj().getDataList().
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageListResult extends BaseResult {
	private MessageListData data;

	public MessageListData getData() {
		return data;
	}

	public void setData(MessageListData data) {
		this.data = data;
	}
}
