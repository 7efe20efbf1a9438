/*
 * Wraps the GroupTaskReviewObj under resObj in a group task review response and ignores any other
 * keys.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 小组任务审查数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupTaskReviewData {
    private GroupTaskReviewObj resObj;

    public GroupTaskReviewObj getResObj() {
        return resObj;
    }

    public void setResObj(GroupTaskReviewObj resObj) {
        this.resObj = resObj;
    }
}
