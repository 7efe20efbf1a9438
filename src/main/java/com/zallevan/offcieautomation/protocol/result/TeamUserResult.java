/*
 * Response wrapper pairing BaseResult fields with the TeamUserObj member list.
 */
package com.zallevan.offcieautomation.protocol.result;

public class TeamUserResult extends BaseResult {
	private TeamUserObj data;

	public TeamUserObj getData() {
		return data;
	}

	public void setData(TeamUserObj data) {
		this.data = data;
	}
}
