/*
 * Holds the TaskDaily entries bound from "resObjs", starting as an empty list so a missing key
 * leaves it non-null.
 */
package com.zallevan.offcieautomation.protocol.result;

import java.util.ArrayList;
import java.util.List;

public class TaskDailyData {
	private List<TaskDaily> resObjs =new ArrayList<TaskDaily>();

	public List<TaskDaily> getResObjs() {
		return resObjs;
	}

	public void setResObjs(List<TaskDaily> resObjs) {
		this.resObjs = resObjs;
	}

}
