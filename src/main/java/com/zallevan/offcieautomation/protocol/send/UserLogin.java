/*
 * Plain bean for a login request: the id and password as typed, plus the client type and app
 * version, which PlatformUtil provides. Unlike the other request beans it does not extend
 * BaseSend, so it carries only these four fields.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 登录. userId is the id as typed, full ("name@domain") or short.
 */
public class UserLogin {
	private String userId;
	private String password;
	private String clientType;
	private String version;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
