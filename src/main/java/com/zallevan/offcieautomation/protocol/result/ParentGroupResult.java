/*
 * Response wrapper for parent-group lookups: BaseResult fields plus data, with groups read via
 * getData().getResObjs().
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParentGroupResult extends BaseResult {
	private ParentGroupData data;

	public ParentGroupData getData() {
		return data;
	}

	public void setData(ParentGroupData data) {
		this.data = data;
	}
}
