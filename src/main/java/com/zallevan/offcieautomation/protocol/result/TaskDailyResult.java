/*
 * Response wrapper pairing BaseResult fields with TaskDailyData, read via getData().getResObjs().
 */
package com.zallevan.offcieautomation.protocol.result;

public class TaskDailyResult extends BaseResult {

	private TaskDailyData data;

	public TaskDailyData getData() {
		return data;
	}

	public void setData(TaskDailyData data) {
		this.data = data;
	}
}
