/*
 * Holds one task detail: the GroupTaskReview value and a creator flag.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskDetail {
	/**
	 * Bound through isCreater/setCreater, so Jackson maps this flag to the key "creater", not
	 * "isCreater".
	 */
	private boolean isCreater;
	private GroupTaskReview value;

	public boolean isCreater() {
		return isCreater;
	}

	public void setCreater(boolean creater) {
		isCreater = creater;
	}

	public GroupTaskReview getValue() {
		return value;
	}

	public void setValue(GroupTaskReview value) {
		this.value = value;
	}
}
