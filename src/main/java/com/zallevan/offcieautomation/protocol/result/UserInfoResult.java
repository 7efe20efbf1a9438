/*
 * Response envelope whose data carries a UserInfoObj. Reaching the user takes
 * getData().getResObj(), and either step may be null.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoResult extends BaseResult {

	private UserInfoObj data;

	public UserInfoObj getData() {
		return data;
	}

	public void setData(UserInfoObj data) {
		this.data = data;
	}
}
