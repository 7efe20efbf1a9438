/*
 * Holds one contact directory entry, a person or a department, filled from JSON and from database
 * rows. Unknown JSON properties are skipped rather than failing the parse. The entry is
 * Serializable, so it can be passed whole between components. Several columns hold data other than
 * their names suggest, as the field comments say.
 */
package com.zallevan.offcieautomation.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人 (a person or a department). The column fields are named after the contact_table columns,
 * because the rows are mapped by reflection through "set"/"get" plus the capitalised field name
 * (so pId has getPId/setPId).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contacts implements Serializable {
	/**
	 * A person's short id, or a department's full name.
	 */
	private String id;
	/**
	 * The parent's id. Its accessors are getPId and setPId, the names the reflective mapping
	 * builds.
	 */
	private String pId;
	private String ipPhone;
	/**
	 * A department's employee count.
	 */
	private String mobileNumber;
	/**
	 * A person's full id "name@domain".
	 */
	private String email;
	private String name;
	private String job;
	private String dept;
	private String photoUrl;
	/**
	 * "0" department, "1" person.
	 */
	private String type;
	/**
	 * Selection mark for the UI. getSelect and isSelect both read it, and setSelect writes it.
	 */
	private boolean selected;
	/**
	 * The server's record id.
	 */
	private String homePhone;
	private String focus;
	/**
	 * A count supplied with the entry; nothing here derives it from contactsList.
	 */
	private int childCount;
	/**
	 * True for contacts of the company directory, matched by id; every contact here is one.
	 */
	private boolean adType = true;

	/**
	 * icon, fcId, personalId and contactsList have getters only, so code using this class cannot
	 * set them.
	 */
	private String icon;
	private int fcId;
	private String personalId;
	/**
	 * Entries of this same type, so one entry can carry a nested list of further contacts.
	 */
	private List<Contacts> contactsList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getIpPhone() {
		return ipPhone;
	}

	public void setIpPhone(String ipPhone) {
		this.ipPhone = ipPhone;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getSelect() {
		return selected;
	}

	public boolean isSelect() {
		return selected;
	}

	public void setSelect(boolean selected) {
		this.selected = selected;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public boolean isAdType() {
		return adType;
	}

	public void setAdType(boolean adType) {
		this.adType = adType;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getFcId() {
		return fcId;
	}

	public String getPersonalId() {
		return personalId;
	}

	public List<Contacts> getContactsList() {
		return contactsList;
	}
}
