/*
 * Holds a single UserInfo under the JSON key resObj. It stays null when that key is missing, and
 * unknown keys are skipped.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 用户信息
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoObj {
	
	private UserInfo resObj;

	public UserInfo getResObj() {
		return resObj;
	}

	public void setResObj(UserInfo resObj) {
		this.resObj = resObj;
	}
	
}
