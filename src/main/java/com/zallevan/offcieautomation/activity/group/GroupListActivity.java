/*
 * Shows a list of teams for the user to pick one and returns the pick to the calling screen.
 * onCreate reads the "parent" extra to choose between two server requests: the teams above a given
 * team id, or the user's own teams filtered by the "flag" extra. Each request has its own
 * RequestResult callback, but both store the returned list in the shared groups field and call
 * service(). service() toggles the empty-state header and hands the list to the adapter. A tap
 * finishes with RESULT_OK and the chosen team's name, id and whole GroupList object.
 */
package com.zallevan.offcieautomation.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.offcieautomation.adapter.GroupListAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupListResult;
import com.zallevan.offcieautomation.protocol.result.ParentGroupResult;
import com.zallevan.offcieautomation.protocol.send.Groups;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.widget.NoDataView;
import com.zallevan.offcieautomation.widget.PullRefreshListView;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity implements View.OnClickListener {

    private PullRefreshListView listView;
    private NoDataView noDataView;
    private GroupListAdapter adapter;
    /**
     * Replaced as a whole by each successful response, so a click indexes into the list from the
     * latest answer, the same list the adapter was given.
     */
    private List<GroupList> groups = new ArrayList<GroupList>();
    /**
     * Null when the starting intent carries no "flag" extra, since getStringExtra returns null for
     * a missing key; getGroups then sends that null as it is.
     */
    private String flag = "";
    private boolean parent;
    /**
     * Only read when parent is true, and 0 if the intent lacks "teamid".
     */
    private long teamid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        flag = getIntent().getStringExtra("flag");
        parent = getIntent().getBooleanExtra("parent", false);
        initToolBar(getString(R.string.group_title));
        initViews();
        // The two branches exclude each other: a parent lookup never also loads the user's own
        // teams.
        if (parent) {
            teamid = getIntent().getLongExtra("teamid", 0);
            getParents(teamid);
        } else {
            getGroups(flag);

        }
    }

    protected void initToolBar(String title) {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(title);
        // left_btn is a static field of ToolBar, read after the ToolBar is constructed; onClick
        // finishes the screen when this button fires.
        ToolBar.left_btn.setOnClickListener(this);
        ToolBar.hideRightButton();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        noDataView = new NoDataView(this);
        listView = (PullRefreshListView) findViewById(R.id.group_list);
        adapter = new GroupListAdapter(this, new Handler());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The empty-state header is no group: a tap on it picks nothing.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", groups.get(position).getName());
                bundle.putInt("id", groups.get(position).getId());
                // The whole GroupList goes back too, as it is Serializable.
                bundle.putSerializable("group", groups.get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 适配数据到页面显示
     */
    private void service() {
        if (groups != null && groups.size() > 0) {
            // With data the header is dropped, so list positions match indexes into groups, as the
            // click handler assumes.
            listView.removeHeaderView(noDataView);
        } else {
            noDataView.setText(R.string.no_group);
            // Removed first so that a repeated empty answer does not add the header a second time.
            listView.removeHeaderView(noDataView);
            listView.addHeaderView(noDataView);
        }
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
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

    /**
     * 获取团队列表
     *
     * @param flag
     */
    private void getGroups(String flag) {
        // This local request object shadows the groups field, which stays untouched here.
        Groups groups = new Groups();
        groups.setFlag(flag);
        groups.setToken(token);
        groups.setLang(langString);
        // requestResult is set by a field initializer, so it already exists when onCreate reaches
        // this call.
        sendRequest(serverUrl + "/taskhelper/team/getMyTeam", groups, "POST", ProtocolType.GROUPLIST, requestResult);
        // The dialog shown here is hidden by each of the callback's three outcomes.
        showProgBar(getString(R.string.loading_title));
    }

    private void getParents(long teamid) {
        Groups groups = new Groups();
        groups.setTeamId(teamid);
        groups.setToken(token);
        groups.setLang(langString);
        sendRequest(serverUrl + "/taskhelper/team/getParentTeams", groups, "POST", ProtocolType.PARENTGROUP, parentRequestResult);
        showProgBar(getString(R.string.loading_title));
    }

    /**
     * 接收请求结果，返回获取列表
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
            // The list sits two levels down, in resObj's groups, and ends in the field the click
            // handler reads.
            groups = result.getData().getResObj().getGroups();
            service();
            hideProgBar();
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            // On failure, groups and the adapter keep what they held; only the progress dialog
            // closes.
            hideProgBar();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            hideProgBar();
        }
    };

    RequestResult parentRequestResult = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.PARENTGROUP;
        }

        @Override
        public void onSuccess(Object object) {
            super.onSuccess(object);
            ParentGroupResult result = (ParentGroupResult) object;
            // The parent-team answer carries the list directly in resObjs, not nested in a resObj
            // as in the getMyTeam answer.
            groups = result.getData().getResObjs();
            service();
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
}
