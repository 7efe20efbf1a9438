package com.zallevan.offcieautomation.server;

import com.zallevan.offcieautomation.constants.ProtocolType;

public interface SendProtocolImpl {

	/**
	 * Sends content to url under the given mode and type.
	 */
	void sendProtocol(String mode, Object content, String url, ProtocolType type);

	void isInterrupt(boolean isInterrupt);
}
