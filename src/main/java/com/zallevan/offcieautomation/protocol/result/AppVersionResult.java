/*
 * Jackson maps a version-check reply into this class. It holds the success flag and message from
 * BaseResult plus one AppVersionData payload.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionResult extends BaseResult {
	private AppVersionData data;

	public AppVersionData getData() {
		return data;
	}

	public void setData(AppVersionData data) {
		this.data = data;
	}
}
