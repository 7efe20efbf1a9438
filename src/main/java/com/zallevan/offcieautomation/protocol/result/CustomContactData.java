/*
 * Wraps the CustomContactObj found under resObj in a customer address book response and drops any
 * other keys.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 客户通讯录分组数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomContactData {
    private CustomContactObj resObj;

    public CustomContactObj getResObj() {
        return resObj;
    }

    public void setResObj(CustomContactObj resObj) {
        this.resObj = resObj;
    }
}
