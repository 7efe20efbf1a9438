/*
 * Holds the work-board groups under the JSON key resObjs. It starts as an empty list, so it stays
 * non-null when that key is missing.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkBoardData {
	private List<GroupList> resObjs = new ArrayList<GroupList>();

	public List<GroupList> getResObjs() {
		return resObjs;
	}

	public void setResObjs(List<GroupList> resObjs) {
		this.resObjs = resObjs;
	}

}
