package com.zallevan.offcieautomation.protocol.result;

import java.util.List;

/**
 * 小组详情数据; the attachment list (/taskhelper/team/getTeamFiles) comes in resObjs.
 */
public class GroupDetailData {
    /**
     * Envelope for group details; resObj is null until set.
     */
    private GroupDetailObj resObj;

    /**
     * The files of the group, its tasks and its reports, each kind after a header row (type -1).
     */
    private List<Attachment> resObjs;

    public GroupDetailObj getResObj() {
        return resObj;
    }

    public void setResObj(GroupDetailObj resObj) {
        this.resObj = resObj;
    }

    public List<Attachment> getResObjs() {
        return resObjs;
    }

    public void setResObjs(List<Attachment> resObjs) {
        this.resObjs = resObjs;
    }
}
