/*
 * Holds a group's detail: the team, its member list, a manager flag, a can-be-finished flag and
 * the int teamReportMsg. getGroupInfo merges the members into the team.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupDetailObj {

    private int teamReportMsg;

    private GroupList teamVo;

    private boolean isManager;

    private boolean canBeFinished;

    /**
     * 组员列表
     */
    private List<TeamUser> teamUser = new ArrayList<>();

    /**
     * The setter is named setIsManager while the getter is isManager, so Jackson binds an input
     * key named isManager through this setter.
     */
    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public int getTeamReportMsg() {
        return teamReportMsg;
    }

    public void setTeamReportMsg(int teamReportMsg) {
        this.teamReportMsg = teamReportMsg;
    }

    public GroupList getTeamVo() {
        return teamVo;
    }

    public void setTeamVo(GroupList teamVo) {
        this.teamVo = teamVo;
    }

    public boolean isManager() {
        return isManager;
    }

    public List<TeamUser> getTeamUser() {
        return teamUser;
    }

    public void setTeamUser(List<TeamUser> teamUser) {
        this.teamUser = teamUser;
    }

    public boolean isCanBeFinished() {
        return canBeFinished;
    }

    public void setCanBeFinished(boolean canBeFinished) {
        this.canBeFinished = canBeFinished;
    }

    @JsonIgnoreProperties
    public GroupList getGroupInfo() {
        // Stores the member list into the shared teamVo and returns that same object, so later
        // readers of teamVo see the change. A null teamVo throws NullPointerException.
        teamVo.setTeamUser(getTeamUser());
        return teamVo;
    }
}
