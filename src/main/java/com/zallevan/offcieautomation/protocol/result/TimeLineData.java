/*
 * Holds the list of feed entries under the JSON key resObjs. It starts as an empty list, so it
 * stays non-null when that key is missing.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeLineData {
	private List<TimeLine> resObjs = new ArrayList<TimeLine>();

	public List<TimeLine> getResObjs() {
		return resObjs;
	}

	public void setResObjs(List<TimeLine> resObjs) {
		this.resObjs = resObjs;
	}
}
