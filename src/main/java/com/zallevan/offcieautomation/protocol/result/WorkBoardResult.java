/*
 * Work-board response that adds a data payload of WorkBoardData to what BaseResult carries;
 * getData is null when data is absent.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 工作公告栏 业务数据
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkBoardResult extends BaseResult {

	private WorkBoardData data;

	public WorkBoardData getData() {
		return data;
	}

	public void setData(WorkBoardData data) {
		this.data = data;
	}

}
