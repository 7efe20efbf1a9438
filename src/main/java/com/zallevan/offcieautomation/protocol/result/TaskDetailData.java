/*
 * The "resObjs" key here binds one TaskDetail, so its JSON value must be an object rather than an
 * array.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskDetailData {
	private TaskDetail resObjs;

	public TaskDetail getResObjs() {
		return resObjs;
	}

	public void setResObjs(TaskDetail resObjs) {
		this.resObjs = resObjs;
	}
}
