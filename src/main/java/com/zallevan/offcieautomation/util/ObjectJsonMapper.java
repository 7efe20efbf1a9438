/*
 * Converts between JSON and objects with a new Jackson ObjectMapper for each call. Blank input, or
 * a failure to parse or write, prints the trace and returns null instead of throwing.
 */
package com.zallevan.offcieautomation.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public final class ObjectJsonMapper {
	public static <T> T getObjectBy(String jsonString, Class<T> pClass) {
		T object = null;
		if (StringUtil.isBlank(jsonString)) {
			return object;
		}
		ObjectMapper mapper = new ObjectMapper();
		try {
			object = mapper.readValue(jsonString, pClass);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static String getJsonStringBy(Object pObject) {

		String result = null;

		ObjectMapper om = new ObjectMapper();
		try {
			result = om.writeValueAsString(pObject);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
}
