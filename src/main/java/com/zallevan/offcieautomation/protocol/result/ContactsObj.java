/*
 * Holds the department list and the user list of an address book response, both bound by Jackson
 * with unknown keys ignored.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactsObj {
    /**
     * Both lists start empty, so callers can iterate without a null check unless a setter stores
     * null.
     */
    private List<ContactsDept> deptData = new ArrayList<>();
    private List<ContactsUser> userData = new ArrayList<>();

    public List<ContactsDept> getDeptData() {
        return deptData;
    }

    public void setDeptData(List<ContactsDept> deptData) {
        this.deptData = deptData;
    }

    public List<ContactsUser> getUserData() {
        return userData;
    }

    public void setUserData(List<ContactsUser> userData) {
        this.userData = userData;
    }

}
