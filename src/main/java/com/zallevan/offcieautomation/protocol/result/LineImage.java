/*
 * Jackson reads one report image into this class, keeping only its path and skipping any other key
 * in the object.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 日志图片
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LineImage implements Serializable {
	/**
	 * A server-root path; the server URL cut at its last "/" is put before it.
	 */
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
