/*
 * Jackson reads one attached file into this class: a display name, a server-root url, a size and
 * two int codes. Unknown keys are skipped, so extra server fields don't fail parsing.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 附件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment implements Serializable {
	/**
	 * Jackson takes the property name from the accessors, so getDoc_name/setDoc_name fix the JSON
	 * key as doc_name, and renaming them changes the key.
	 */
	private String doc_name;
	/**
	 * A server-root path such as "/taskreport/files/a.doc"; PrefName.getPort() is put before it.
	 */
	private String url;
	/**
	 * Kept as the String read from JSON, so nothing here parses it or converts its unit.
	 */
	private String fileSize;
	/**
	 * -1 marks a section header row in the team attachment list.
	 */
	private int type;
	/**
	 * 1 report, 2 task, 3 team.
	 */
	private int business_type;

	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBusiness_type() {
		return business_type;
	}

	public void setBusiness_type(int business_type) {
		this.business_type = business_type;
	}
}
