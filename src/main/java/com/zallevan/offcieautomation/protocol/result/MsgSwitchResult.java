/*
 * Response wrapper for switch settings: BaseResult fields plus data, read as
 * getData().getResObj().
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgSwitchResult extends BaseResult {
	private MsgSwitchData data;

	public MsgSwitchData getData() {
		return data;
	}

	public void setData(MsgSwitchData data) {
		this.data = data;
	}
}
