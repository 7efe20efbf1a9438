/*
 * Plain bean for the message requests. The three modes in the class comment share this one class,
 * so a caller fills only the fields of its mode and the others stay null or 0.
 */
package com.zallevan.offcieautomation.protocol.send;

/**
 * 消息: the list (readType, offsetId, dataSize), or the messages of one type and f_id
 * (type, fid), or shown ids (ids, comma-joined).
 */
public class MessageSend extends BaseSend {
	private int readType;
	private long offsetId;
	private int dataSize;
	/**
	 * One string, not a list: for example "3,7,12" carries three ids, and this class neither
	 * splits nor checks it.
	 */
	private String ids;
	private String type;
	private long fid;

	public int getReadType() {
		return readType;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public long getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(long offsetId) {
		this.offsetId = offsetId;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}
}
