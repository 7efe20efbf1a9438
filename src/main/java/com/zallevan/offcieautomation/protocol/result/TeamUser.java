/*
 * Jackson reads one team member into this class: full userid, display name, icon and int role.
 * getUserId derives the short id that GroupList uses when it builds Contacts and joins cc ids.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 小组成员
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamUser implements Serializable {
	/**
	 * The full id "name@domain".
	 */
	private String userid;
	private String username;
	private String icon;
	/**
	 * Role in the team: 1 manager, 2 partner, 3 cc.
	 */
	private int type;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * The short id (userid up to "@"), the id of the user's row in the contact tree. Not a JSON
	 * key.
	 */
	@JsonIgnore
	public String getUserId() {
		// A null userid, or one without "@", comes back as it is. Otherwise only the part before
		// the first "@" is kept: "ann@corp" gives "ann" and "a@b@c" gives "a".
		if (userid != null && userid.indexOf("@") >= 0) {
			return userid.substring(0, userid.indexOf("@"));
		}
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		// GroupList compares this int with the role it is asked for.
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
