/*
 * Entry point: each call creates a fresh HttpProtocolService by reflection and sends through it.
 * The instance is not kept, so it can never be muted with isInterrupt.
 */
package com.zallevan.offcieautomation.server.impl;

import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.server.SendProtocolImpl;

import java.lang.reflect.InvocationTargetException;

/**
 * 请求入口: the answer goes to the callback BaseActivity holds for the type.
 */
public class ProtocolService {

	public static void sendProtocol(String url, Object send, String mode, ProtocolType type)
			throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
		// The checked exceptions come only from reflection; network failures reach the callbacks
		// instead.
		SendProtocolImpl service = HttpProtocolService.class.getDeclaredConstructor().newInstance();
		service.sendProtocol(mode, send, url, type);
	}
}
