/*
 * Top of the customer address book response: BaseResult fields plus data, then data.getResObj()
 * for the two lists.
 */
package com.zallevan.offcieautomation.protocol.result;

/**
 * 客户通讯录
 */
public class CustomContactResult extends BaseResult {
    private CustomContactData data;

    public CustomContactData getData() {
        return data;
    }

    public void setData(CustomContactData data) {
        this.data = data;
    }
}
