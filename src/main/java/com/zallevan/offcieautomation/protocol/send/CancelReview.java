/*
 * Request to undo a like, naming it by id with a type code beside it.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 取消赞: id is the like's comment id.
 */
public class CancelReview extends BaseSend {
	private int id;
	/**
	 * Both ints stay 0 until set.
	 */
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
