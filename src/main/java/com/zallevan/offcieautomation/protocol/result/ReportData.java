/*
 * Holds the DailyDetail entries bound from "resObjs"; the list starts empty, so an absent key
 * yields no entries rather than null.
 */
package com.zallevan.offcieautomation.protocol.result;

import java.util.ArrayList;
import java.util.List;

public class ReportData {

	private List<DailyDetail> resObjs = new ArrayList<DailyDetail>();

	public List<DailyDetail> getResObjs() {
		return resObjs;
	}

	public void setResObjs(List<DailyDetail> resObjs) {
		this.resObjs = resObjs;
	}
}
