/*
 * Top of the group list response: BaseResult fields plus data, then getData().getResObj() for the
 * GroupListObj; unknown keys are dropped.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 小组列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupListResult extends BaseResult {
   private GroupListdata data;

    public GroupListdata getData() {
        return data;
    }

    public void setData(GroupListdata data) {
        this.data = data;
    }
}
