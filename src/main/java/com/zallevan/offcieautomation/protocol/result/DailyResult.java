/*
 * Jackson maps a report-list reply into this class. It holds BaseResult's success and msg plus one
 * DailyData payload.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyResult extends BaseResult {
	private DailyData data;

	public DailyData getData() {
		return data;
	}

	public void setData(DailyData data) {
		this.data = data;
	}
}
