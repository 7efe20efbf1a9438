/*
 * Response envelope that adds a data payload of feed entries to what BaseResult carries; getData
 * is null when data is absent.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeLineResult extends BaseResult {

	private TimeLineData data;

	public TimeLineData getData() {
		return data;
	}

	public void setData(TimeLineData data) {
		this.data = data;
	}

}
