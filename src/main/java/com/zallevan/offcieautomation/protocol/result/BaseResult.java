/*
 * Every reply type in this package extends this class and adds its own data field. success and msg
 * are read from the same JSON object as that data.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 返回结果: the outcome every answer carries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResult {
	/**
	 * false when the key is absent, since a boolean field defaults to false.
	 */
	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
