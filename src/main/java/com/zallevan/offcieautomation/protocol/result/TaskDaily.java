/*
 * Jackson reads the task a report belongs to into this class, keeping only id and name. id is 0
 * when the key is missing.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 日志所属任务
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskDaily implements Serializable {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
