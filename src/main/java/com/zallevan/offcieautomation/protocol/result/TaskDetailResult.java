/*
 * Task detail response: BaseResult fields plus data, with the detail reached via
 * getData().getResObjs().
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskDetailResult extends BaseResult {

	private TaskDetailData data;

	public TaskDetailData getData() {
		return data;
	}

	public void setData(TaskDetailData data) {
		this.data = data;
	}
}
