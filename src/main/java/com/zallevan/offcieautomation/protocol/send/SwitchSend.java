/*
 * Plain bean that switches one kind of message notice; value is an int, and this class does not
 * limit it to 0 or 1.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 消息开关: type is team, task, report or comment; value 1 on, 0 off.
 */
public class SwitchSend extends BaseSend {
	private String type;
	private int value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
