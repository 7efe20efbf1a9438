/*
 * Holds a user's group lists split by role (manager, partner and cc) plus current and history
 * lists, all starting empty. getGroups flattens the three role lists.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小组列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupListObj implements Serializable {
    /**
     * 负责人的小组列表
     */
    private List<GroupList> manager = new ArrayList<>();

    /**
     * 参与人的小组列表
     */
    private List<GroupList> partner = new ArrayList<>();

    /**
     * 抄送的小组列表
     */
    private List<GroupList> cc = new ArrayList<>();

    /**
     * 当前小组列表（如果有）
     */
    private List<GroupList> currentTeams = new ArrayList<>();

    /**
     * 历史小组列表（如果有）
     */
    private List<GroupList> historyTeams = new ArrayList<>();

    /**
     * currentTeams and historyTeams are stored apart, and getGroups leaves them out.
     */
    public List<GroupList> getCurrentTeams() {
        return currentTeams;
    }

    public void setCurrentTeams(List<GroupList> currentTeams) {
        this.currentTeams = currentTeams;
    }

    public List<GroupList> getHistoryTeams() {
        return historyTeams;
    }

    public void setHistoryTeams(List<GroupList> historyTeams) {
        this.historyTeams = historyTeams;
    }

    public List<GroupList> getManager() {
        return manager;
    }

    public void setManager(List<GroupList> manager) {
        this.manager = manager;
    }

    public List<GroupList> getPartner() {
        return partner;
    }

    public void setPartner(List<GroupList> partner) {
        this.partner = partner;
    }

    public List<GroupList> getCc() {
        return cc;
    }

    public void setCc(List<GroupList> cc) {
        this.cc = cc;
    }

    /**
     * Builds a new list on each call in the order manager, partner, cc, skipping any list that is
     * null or empty; e.g. two manager groups, no partner groups and one cc group give three
     * entries.
     */
    public List<GroupList> getGroups() {
        List<GroupList> list = new ArrayList<>();
        if (manager != null && manager.size() > 0) {
            list.addAll(manager);
        }
        if (partner != null && partner.size() > 0) {
            list.addAll(partner);
        }
        // A group listed under two roles is added twice, because duplicates are not removed.
        if (cc != null && cc.size() > 0) {
            list.addAll(cc);
        }
        // Changing the returned list leaves the role lists alone, though the GroupList items are
        // shared.
        return list;
    }

}
