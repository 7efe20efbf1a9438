/*
 * Holds a server answer's ReportData on top of BaseResult; Jackson skips any JSON keys this class
 * does not map.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportResult extends BaseResult {
	private ReportData data;

	public ReportData getData() {
		return data;
	}

	public void setData(ReportData data) {
		this.data = data;
	}
}
