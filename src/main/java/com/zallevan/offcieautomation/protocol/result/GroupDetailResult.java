/*
 * Jackson maps a team-detail reply into this class. It holds BaseResult's success and msg plus one
 * GroupDetailData payload.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupDetailResult extends BaseResult {
	private GroupDetailData data;

	public GroupDetailData getData() {
		return data;
	}

	public void setData(GroupDetailData data) {
		this.data = data;
	}
}
