/*
 * Wraps PersonalData; unlike the other result types it does not extend BaseResult, so it carries
 * only data.
 */
package com.zallevan.offcieautomation.protocol.result;

public class PersonalResult {
	private PersonalData data;

	public PersonalData getData() {
		return data;
	}

	public void setData(PersonalData data) {
		this.data = data;
	}
}
