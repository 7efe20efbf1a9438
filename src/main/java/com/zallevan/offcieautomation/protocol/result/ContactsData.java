/*
 * Carries the contacts payload: resObj holds department and user lists, and resObjs holds a flat
 * user list. Unknown keys are skipped.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactsData {
    private ContactsObj resObj;
    /**
     * Starts empty, so a response without resObjs gives an empty list, though setResObjs can still
     * store null.
     */
    private List<ContactsUser> resObjs = new ArrayList<>();

    public ContactsObj getResObj() {
        return resObj;
    }

    public void setResObj(ContactsObj resObj) {
        this.resObj = resObj;
    }

    public List<ContactsUser> getResObjs() {
        return resObjs;
    }

    public void setResObjs(List<ContactsUser> resObjs) {
        this.resObjs = resObjs;
    }
}
