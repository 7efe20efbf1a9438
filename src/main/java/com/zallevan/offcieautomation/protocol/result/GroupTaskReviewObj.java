/*
 * Holds a group task review: the task list, the group detail and an int user type, bound by
 * Jackson with unknown keys dropped.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组任务审查
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupTaskReviewObj {
    /**
     * 任务列表
     */
    private List<GroupTaskReview> taskList = new ArrayList<>();

    /**
     * 小组详情
     */
    private GroupList teamVo;

    /**
     * 用户类型
     */
    private int userType;

    /**
     * taskList starts empty, so a response without it gives an empty list; userType stays 0 when
     * the key is absent.
     */
    public List<GroupTaskReview> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<GroupTaskReview> taskList) {
        this.taskList = taskList;
    }

    public GroupList getTeamVo() {
        return teamVo;
    }

    public void setTeamVo(GroupList teamVo) {
        this.teamVo = teamVo;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
