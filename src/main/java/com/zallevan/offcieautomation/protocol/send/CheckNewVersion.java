/*
 * Request to check for a new version, carrying only the client type. It extends nothing, so it has
 * no token or language.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 检查新版本
 */
public class CheckNewVersion {
	private String clientType;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}
