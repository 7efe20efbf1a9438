/*
 * Wraps the single PersonalObj bound from the "resObj" key of a PersonalResult.
 */
package com.zallevan.offcieautomation.protocol.result;

public class PersonalData {

	private PersonalObj resObj;

	public PersonalObj getResObj() {
		return resObj;
	}

	public void setResObj(PersonalObj resObj) {
		this.resObj = resObj;
	}
}
