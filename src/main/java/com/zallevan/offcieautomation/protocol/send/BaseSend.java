/*
 * Every request class here except CheckNewVersion extends this one and adds only its own
 * parameters. Neither field has a default, so both stay null until set.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * The token and language every request to the task server carries.
 */
public class BaseSend {
	private String token;
	private String lang;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
