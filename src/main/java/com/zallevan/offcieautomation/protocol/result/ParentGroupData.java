/*
 * Holds the GroupList entries bound from the "resObjs" array; the list stays null if that key is
 * absent.
 */
package com.zallevan.offcieautomation.protocol.result;

import java.util.List;

public class ParentGroupData {
	private List<GroupList> resObjs;

	public List<GroupList> getResObjs() {
		return resObjs;
	}

	public void setResObjs(List<GroupList> resObjs) {
		this.resObjs = resObjs;
	}
}
