/*
 * Loads the user's teams with their levels and shows them as a tree from which one team is picked.
 * The answer holds three lists, manager, partner and cc teams, which getGroups flattens into one
 * list tagged with group types "1", "2" and "3", keeping manager children after their parent.
 * getGroupsType then inserts a title entry before each run of one type. service() builds a fresh
 * GroupTreeSelectOneAdapter from that list. Tapping a node with a non-blank name finishes with
 * RESULT_OK and returns its name and id.
 */
package com.zallevan.offcieautomation.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zallevan.offcieautomation.adapter.GroupTreeAdapter;
import com.zallevan.offcieautomation.adapter.GroupTreeSelectOneAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.groups.GroupNode;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupListObj;
import com.zallevan.offcieautomation.protocol.result.GroupListResult;
import com.zallevan.offcieautomation.protocol.send.Groups;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.widget.NoDataView;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectOneActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private NoDataView noDataView;
    private GroupListObj listObj;
    /**
     * Shared accumulator filled by the recursive getSimpleList; getGroups recreates it before each
     * use so a second answer does not append to the first.
     */
    private List<GroupList> simpleList;
    /**
     * Likewise recreated before each getNoParentList call.
     */
    private List<GroupList> noParentList;
    private GroupTreeSelectOneAdapter<GroupList> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_tree_list);
        initToolBar(getString(R.string.group_title));
        initViews();
        // Views are set up before the request because the callback's service() uses listView and
        // noDataView.
        getGroup();
    }

    protected void initToolBar(String title) {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(title);
        ToolBar.left_btn.setOnClickListener(this);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.group_tree_list);
        noDataView = new NoDataView(this);
    }

    /**
     * 适配数据
     *
     * @param groups
     */
    private void service(List<GroupList> groups) {
        if (groups != null && groups.size() > 0) {
            listView.removeHeaderView(noDataView);
        } else {
            noDataView.setText(R.string.no_group);
            listView.removeHeaderView(noDataView);
            listView.addHeaderView(noDataView);
        }
        // For an empty or null input, _list is empty and only the no-data header shows.
        List<GroupList> _list = getGroupsType(groups);
        try {
            // A new adapter is built for every answer, which is why the click listener below is
            // attached again each time.
            adapter = new GroupTreeSelectOneAdapter<GroupList>(listView, this, _list, 0, mHandler);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setOnTreeNodeClickListener(new GroupTreeAdapter.OnTreeNodeClickListener() {

            @Override
            public void onClick(GroupNode node, int position) {
                // A node with a blank name returns nothing and leaves the screen open.
                if (StringUtil.isNotBlank(node.getName())) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", node.getName());
                    bundle.putInt("id", node.getId());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Handed to the adapter; its handleMessage adds nothing beyond the default.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 获取数据
     */
    private void getGroup() {
        Groups groups = new Groups();
        groups.setFlag("");
        groups.setToken(token);
        groups.setLang(langString);
        groups.setOffsetId(0);
        groups.setLength(0);
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/taskhelper/team/getMyTeamWithLevel", groups, "POST", ProtocolType.GROUPLIST, requestResult);
        showProgBar(getString(R.string.loading_title));
    }

    /**
     * 返回获取列表
     */
    RequestResult requestResult = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.GROUPLIST;
        }

        @Override
        public void onSuccess(Object object) {
            super.onSuccess(object);
            GroupListResult result = (GroupListResult) object;
            listObj = result.getData().getResObj();
            // listObj must be stored before getGroups runs, since getGroups reads the field.
            service(getGroups());
            hideProgBar();
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            hideProgBar();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            hideProgBar();
        }
    };

    private List<GroupList> getGroups() {
        List<GroupList> list = new ArrayList<GroupList>();
        simpleList = new ArrayList<GroupList>();
        // getManager, getPartner and getCc must each be non-null, because the helpers call size()
        // on them.
        List<GroupList> managerList = getSimpleList(listObj.getManager());
        list.addAll(managerList);
        noParentList = new ArrayList<GroupList>();
        List<GroupList> partnerList = getNoParentList(listObj.getPartner(), "2");
        list.addAll(partnerList);
        // Reassigned so the cc call starts from an empty list; partnerList still points at the
        // earlier list, so no partner is added twice.
        noParentList = new ArrayList<GroupList>();
        List<GroupList> ccList  = getNoParentList(listObj.getCc(), "3");
        list.addAll(ccList);
        return list;
    }

    private List<GroupList> getSimpleList(List<GroupList> list) {
        for (int i = 0; i < list.size(); i++) {
            GroupList g = list.get(i);
            g.setGroupType("1");
            // Each node goes in before its children: a manager A with children B and C yields A,
            // B, C, all tagged "1", and the children keep their own parent ids.
            if (g.getChildren() != null && g.getChildren().size() > 0) {
                simpleList.add(g);
                // The recursive call returns simpleList itself, so its result needs no handling
                // here.
                getSimpleList(g.getChildren());
            } else {
                simpleList.add(g);
            }
        }
        return simpleList;
    }

    private List<GroupList> getNoParentList(List<GroupList> list, String type) {
        for (int i = 0; i < list.size(); i++) {
            GroupList g = list.get(i);
            // Partner and cc teams have their parent id set to 0, which drops any nesting among
            // them.
            g.setParentId(0);
            g.setGroupType(type);
            noParentList.add(g);
        }
        return noParentList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private List<GroupList> getGroupsType(List<GroupList> groupList) {
        List<GroupList> gList = new ArrayList<GroupList>();
        if (groupList != null && groupList.size() > 0) {
            String type = "";
            for (GroupList group : groupList) {
                String typeStr = group.getGroupType();
                // A title is added whenever the type differs from the previous group's, so this
                // relies on getGroups keeping each type together. Example: types 1, 1, 2, 3 give
                // title 1, group, group, title 2, group, title 3, group.
                if (StringUtil.isBlank(type) || !type.equals(typeStr)) {
                    type = typeStr;
                    GroupList group1 = new GroupList();
                    // Title entries get id -1, parent id 0 and isTitle -1, and no name is set on
                    // them.
                    group1.setId(-1);
                    group1.setParentId(0);
                    group1.setIsTitle(-1);
                    group1.setGroupType(group.getGroupType());
                    gList.add(group1);
                }
                gList.add(group);
            }
        }
        return gList;
    }
}
