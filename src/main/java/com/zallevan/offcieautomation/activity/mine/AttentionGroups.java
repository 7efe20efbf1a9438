/*
 * Shows the teams the user follows, each with its tasks, in a pull-to-refresh expandable list. The
 * view is built in onCreateView, and the list is then loaded by getWorkBoard, which is called from
 * initView, onResume, pull-down and handler message 1. getWorkBoard reads the followed team ids,
 * posts a board request, and hands the reply to requestResult. requestResult stores the reply in
 * groups, and service() renders it. Tapping a group opens that group's task page, and tapping a
 * child opens the task's detail; both look up their data in the shared groups list.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zallevan.offcieautomation.activity.group.GroupTaskActivity;
import com.zallevan.offcieautomation.activity.task.TaskDetailActivity;
import com.zallevan.offcieautomation.adapter.WorkBoardGroupAdapter;
import com.zallevan.offcieautomation.attention.AttentionDataUpdate;
import com.zallevan.offcieautomation.attention.AttentionObj;
import com.zallevan.offcieautomation.base.BaseFragment;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.WorkBoardResult;
import com.zallevan.offcieautomation.protocol.send.BoardSend;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.widget.NoDataView;
import com.zallevan.officeautomation.R;

import java.util.List;

public class AttentionGroups extends BaseFragment {

    /**
     * Created again on each initParameters call, so the followed teams are read fresh on every
     * reload.
     */
    private AttentionDataUpdate attentionDataUpdate;
    /**
     * Receives mHandler, so the adapter can post message 1 to trigger a reload.
     */
    private WorkBoardGroupAdapter adapter;
    private PullToRefreshExpandableListView workListview;
    private NoDataView noDataView;
    private View rootView;

    /**
     * 重点关注的部门ID
     */
    private String teamIds = "";
    
    /**
     * Holds the latest groups from a successful load. Click listeners index into it by group and
     * child position. It is null until the first success.
     */
    private List<GroupList> groups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_attention_groups, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        noDataView = new NoDataView(getActivity());
        workListview = (PullToRefreshExpandableListView) rootView.findViewById(R.id.attention_group_expandablelistview);
        adapter = new WorkBoardGroupAdapter(getActivity(), workListview.getRefreshableView(), mHandler);
        workListview.getRefreshableView().setAdapter(adapter);
        setListener();
        // Together with onResume, this issues two requests when the fragment first appears.
        getWorkBoard();
    }

    @Override
    public void onResume() {
        super.onResume();
        getWorkBoard();
    }

    private void setListener() {
        workListview.setOnRefreshListener(onRefreshListener);
        workListview.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // commit() writes synchronously, so the value is stored before GroupTaskActivity
                // starts.
                mSharedPreferences.edit().putInt("theFromActivity", 1).commit();
                Intent intent = new Intent();
                intent.setClass(getActivity(), GroupTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", groups.get(groupPosition));
                bundle.putString("pager", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                // Returning true marks the click as handled, so the list neither expands nor
                // collapses the group.
                return true;
            }
        });
        workListview.getRefreshableView().setOnChildClickListener(
            new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent,
                        View v, int groupPosition, int childPosition, long id) {
                    Intent intent = new Intent();
                    new GroupTaskActivity().setUpdate(true);
                    intent.setClass(getActivity(), TaskDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    // The task is taken from the same groups entry, at the child position within
                    // getTeamTask.
                    bundle.putSerializable("task", groups.get(groupPosition).getTeamTask().get(childPosition));
                    bundle.putSerializable("group", groups.get(groupPosition));
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    return true;
                }
            });

    }

    /**
     * Sets teamIds for the next request. It uses the stored ids when they are non-blank, and -1
     * otherwise. Only the case with no attention record also sets the no-data text.
     */
    private void initParameters() {
        // 获取关注的部门ID
        attentionDataUpdate = new AttentionDataUpdate(getActivity());
        AttentionObj object = attentionDataUpdate.getUserAttention();
        if (object != null) {
            if (StringUtil.isNotBlank(object.getTeamIds())) {
                teamIds = object.getTeamIds();
            } else {
                teamIds = "-1";
            }
        } else {
            // 无设置的重点关注
            noDataView.setText(R.string.no_attention_group);
            teamIds = "-1";
        }
    }

    /**
     * Message what 1 reloads the board; other codes are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getWorkBoard();
                    break;
            }
        }
    };
    
	/**
	 * Handles replies to the request sent in getWorkBoard, whose type WORKBOARD matches the one
	 * returned here. Success replaces groups and renders them. Failure and error only stop the
	 * spinner and refresh animation, so the previously loaded groups stay on screen.
	 */
	RequestResult requestResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.WORKBOARD;
		}

		@Override
		public void onSuccess(Object result) {
			super.onSuccess(result);
			WorkBoardResult workBoardResult = (WorkBoardResult) result;

            groups = workBoardResult.getData().getResObjs();
            hideProgBar();
            workListview.onRefreshComplete();
            service();

		}

		@Override
		public void onFailure(CharSequence result) {
			super.onFailure(result);
			hideProgBar();
			workListview.onRefreshComplete();
		}

        @Override
        public void OnErrorResult(CharSequence result) {
            super.OnErrorResult(result);
            hideProgBar();
            workListview.onRefreshComplete();
        }

    };

    private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ExpandableListView> refreshView) {
            getWorkBoard();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ExpandableListView> refreshView) {
        }
    };

    /**
     * initParameters must run first so that teamIds is current. The progress bar is shown after
     * the request is queued and is hidden by each requestResult callback.
     */
    private void getWorkBoard() {
        initParameters();
        BoardSend send = new BoardSend();
        send.setToken(token);
        send.setLang(langString);
        send.setTeamIds(teamIds);
        send.setShowFinish((short) 0);
        sendRequest(serverUrl + "/taskhelper/jobTemplate/showMyAttend",
            send, "POST", ProtocolType.WORKBOARD, requestResult);
        showProgBar(getString(R.string.loading_title));
    }

    /**
     * Removing the header first keeps it from being added twice across reloads; it is added back
     * only when the new list is empty. The first group is then expanded, and any exception in
     * these steps is printed and otherwise ignored.
     */
    private void service() {
        try {
            workListview.getRefreshableView().removeHeaderView(noDataView);
            if (groups.isEmpty()) {
                workListview.getRefreshableView().addHeaderView(noDataView);
            }
            adapter.setList(groups);
            adapter.notifyDataSetChanged();
            workListview.getRefreshableView().expandGroup(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
