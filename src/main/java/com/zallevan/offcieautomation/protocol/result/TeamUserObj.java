/*
 * Holds the TeamUser entries bound from "resObjs" and turns them either into a comma-joined id
 * string or into a list of Contacts.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.zallevan.offcieautomation.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class TeamUserObj {
	private List<TeamUser> resObjs = new ArrayList<TeamUser>();

	public List<TeamUser> getResObjs() {
		return resObjs;
	}

	public void setResObjs(List<TeamUser> resObjs) {
		this.resObjs = resObjs;
	}

	public String getUsers() {
		// Joins the part of each userid before "@" in list order; for example "a@x" and "b@y"
		// build ",a,b", which is returned as "a,b". Each userid must be non-null and contain "@",
		// because indexOf returns -1 otherwise and substring(0, -1) throws.
		if (resObjs != null && resObjs.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (TeamUser user : resObjs) {
				sb.append(",").append(user.getUserid().substring(0, user.getUserid().indexOf("@")));
			}
			// Drops the leading comma; a single user whose userid starts with "@" leaves just ",",
			// so "" is returned.
			if (sb.length() > 1) {
				return sb.substring(1);
			}
		}
		return "";
	}

	/**
	 * 返回团队成员
	 */
	public List<Contacts> getTeamUserToContacts() {
		// resObjs must be non-null here, since this loop has no check; each TeamUser becomes one
		// Contacts with id, name and icon copied in list order.
		List<Contacts> contacts = new ArrayList<Contacts>();
		for (TeamUser user : resObjs) {
			Contacts c = new Contacts();
			c.setId(user.getUserId());
			c.setName(user.getUsername());
			c.setIcon(user.getIcon());
			contacts.add(c);
		}
		return contacts;
	}

}
