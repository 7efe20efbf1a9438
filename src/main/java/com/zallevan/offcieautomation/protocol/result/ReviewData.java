/*
 * Holds a single int bound from "resObj"; when the key is missing it stays 0.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReviewData {
	private int resObj;

	public int getResObj() {
		return resObj;
	}

	public void setResObj(int resObj) {
		this.resObj = resObj;
	}
}
