package com.zallevan.offcieautomation.protocol.result;

/**
 * 小组详情数据
 */
public class GroupDetailData {
    /**
     * Envelope for group details; resObj is null until set.
     */
    private GroupDetailObj resObj;

    public GroupDetailObj getResObj() {
        return resObj;
    }

    public void setResObj(GroupDetailObj resObj) {
        this.resObj = resObj;
    }
}
