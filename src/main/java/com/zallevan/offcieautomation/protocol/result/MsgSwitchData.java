/*
 * Wraps the single MsgSwitchObj bound from the "resObj" key of a MsgSwitchResult's data.
 */
package com.zallevan.offcieautomation.protocol.result;

public class MsgSwitchData {

	private MsgSwitchObj resObj;

	public MsgSwitchObj getResObj() {
		return resObj;
	}

	public void setResObj(MsgSwitchObj resObj) {
		this.resObj = resObj;
	}
}
