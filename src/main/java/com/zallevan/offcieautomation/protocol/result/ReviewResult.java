/*
 * Review response wrapper: BaseResult fields plus data, whose int is read via
 * getData().getResObj().
 */
package com.zallevan.offcieautomation.protocol.result;

public class ReviewResult extends BaseResult {
	private ReviewData data;

	public ReviewData getData() {
		return data;
	}

	public void setData(ReviewData data) {
		this.data = data;
	}
}
