/*
 * Jackson reads a user's identity into this class: two int ids, the text userid, display name,
 * token, icon, email, domain name and portal URL. A field missing from a given reply keeps its
 * default, 0 for the ints and null for the strings. Code reading a partial object must not assume
 * they are set.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 用户信息. The login answer fills every field; a report's usersVo and timelineUsers and a task's
 * author carry only some of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {
	/**
	 * id and userDbId are separate fields, each 0 when its key is absent.
	 */
	private int id;
	private int userDbId;
	/**
	 * "name@domain" at login; the short id in usersVo and timelineUsers.
	 */
	private String userid;
	private String username;
	/**
	 * null in every reply that does not carry it, so read it only from a full object.
	 */
	private String token;
	private String icon;
	private String email;
	private String domainName;
	private String portalUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserDbId() {
		return userDbId;
	}

	public void setUserDbId(int userDbId) {
		this.userDbId = userDbId;
	}

	/**
	 * The format depends on the source. Cut a login value at "@", as TeamUser.getUserId does,
	 * before comparing it with a short id.
	 */
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getPortalUrl() {
		return portalUrl;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}
}
