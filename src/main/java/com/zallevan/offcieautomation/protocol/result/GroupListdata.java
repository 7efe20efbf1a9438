/*
 * Wraps the GroupListObj found under resObj in a group list response.
 */
package com.zallevan.offcieautomation.protocol.result;

/**
 * 小组列表数据
 */
public class GroupListdata {
    private GroupListObj resObj;

    public GroupListObj getResObj() {
        return resObj;
    }

    public void setResObj(GroupListObj resObj) {
        this.resObj = resObj;
    }
}
