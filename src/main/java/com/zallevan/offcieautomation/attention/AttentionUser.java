/*
 * Holds one followed contact as three strings: the contact's id, its display name and the id of
 * the user who follows. It has plain getters and setters with no checks or defaults.
 */
package com.zallevan.offcieautomation.attention;

/**
 * A followed contact, one row of attention_contact_table; the fields are named after its columns.
 */
public class AttentionUser {
	private String contactid;
	private String contactname;
	/**
	 * The user who follows.
	 */
	private String userid;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getContactname() {
		return contactname;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
