/*
 * Top of the contacts response: BaseResult fields plus data, read on through getData().getResObj()
 * for the lists.
 */
package com.zallevan.offcieautomation.protocol.result;

/**
 * 通讯录
 */
public class ContactsResult extends BaseResult {
    private ContactsData data;

    public ContactsData getData() {
        return data;
    }

    public void setData(ContactsData data) {
        this.data = data;
    }
}
