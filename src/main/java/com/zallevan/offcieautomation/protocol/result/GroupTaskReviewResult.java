/*
 * Top of the group task review response: BaseResult fields plus data, read on through
 * getData().getResObj().
 */
package com.zallevan.offcieautomation.protocol.result;

/**
 * 小组任务审查
 */
public class GroupTaskReviewResult extends BaseResult {
    private GroupTaskReviewData data;

    public GroupTaskReviewData getData() {
        return data;
    }

    public void setData(GroupTaskReviewData data) {
        this.data = data;
    }
}
