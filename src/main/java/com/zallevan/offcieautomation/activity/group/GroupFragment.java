/*
 * Lists the user's groups for one relation chosen by setType (0, 1 or 2) and lets the user open a
 * group or toggle following it. Each time the view is created and each time the fragment resumes,
 * it POSTs getMyTeamWithLevel. The success callback keeps the response in listObj and, while
 * attached to an activity, picks the manager, partner or cc list through getGroups(). It then
 * gives that list to a new GroupTreeSelectAdapter. Tapping a node opens GroupTaskActivity, and the
 * adapter posts what=1 messages to mHandler, which sends addAttend or deleteAttend depending on
 * the group's isAttend value.
 */
package com.zallevan.offcieautomation.activity.group;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallevan.offcieautomation.adapter.GroupTreeAdapter;
import com.zallevan.offcieautomation.adapter.GroupTreeSelectAdapter;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.groups.GroupNode;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupListObj;
import com.zallevan.offcieautomation.protocol.result.GroupListResult;
import com.zallevan.offcieautomation.protocol.send.GroupSend;
import com.zallevan.offcieautomation.protocol.send.Groups;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends Fragment {
	
	private String lang = "";
	/**
	 * Used only by careGroup; list requests take their token from PrefName instead.
	 */
	private String token = "";
	private ListView listView;
	/**
	 * 类型:0 主管 1 协助 2 盯控
	 */
	private int type = 0;

	private View rootView;
	private ProgressDialog progressDialog;

	private GroupTreeSelectAdapter<GroupList> adapter;

	private GroupSend groupSend;

	private GroupList caregroup;

	/**
	 * Holds the last list built by getGroups(); it is kept when listObj is null, so an earlier
	 * result is reused.
	 */
	List<GroupList> list = new ArrayList<GroupList>();
	private GroupListObj listObj;
	/**
	 * "1" for the manager list and "2" for the partner and cc lists; it is forwarded to
	 * GroupTaskActivity.
	 */
	private String pager = "1";
	/**
	 * getSimpleList and getNoParentList append to these fields, so getGroups() replaces each with
	 * a new list before rebuilding it.
	 */
	private List<GroupList> simpleList = new ArrayList<GroupList>();
	private List<GroupList> noParentList = new ArrayList<GroupList>();

	public GroupFragment() {
	}

	public GroupFragment(String lang, String token) {
		this.lang = lang;
		this.token = token;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_group_fragment_list,
				container, false);
		initView();
		return rootView;
	}

	private void initView() {
		listView = (ListView) rootView.findViewById(R.id.fragment_listview);
		getGroups("");
	}

	@Override
	public void onResume() {
		super.onResume();
		getGroups("");
	}

	private void service(List<GroupList> groupLists) {
		try {
			// A new adapter is built on every refresh, at level 0, with mHandler so its follow
			// actions reach this fragment.
			adapter = new GroupTreeSelectAdapter<GroupList>(listView,
					getActivity(), groupLists, 0, mHandler);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.setOnTreeNodeClickListener(new GroupTreeAdapter.OnTreeNodeClickListener() {

			@Override
			public void onClick(GroupNode node, int position) {
				// Before opening the task screen, the preference "theFromActivity" is set to 2.
				MyApplication.getPref().edit().putInt("theFromActivity", 2).commit();
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						GroupTaskActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				// The task screen gets a GroupList that carries only the node's id and name.
				GroupList g = new GroupList();
				g.setId(node.getId());
				g.setName(node.getName());
				bundle.putSerializable("group", g);
				bundle.putString("pager", pager);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void getGroups(String flag) {
		Groups groups = new Groups();
		groups.setFlag(flag);
		groups.setToken(PrefName.getToken());
		groups.setLang(lang);
		// Offset and length are both sent as 0; both callers pass an empty flag.
		groups.setOffsetId(0L);
		groups.setLength(0L);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/taskhelper/team/getMyTeamWithLevel", groups, "POST",
				ProtocolType.GROUPLIST, requestResult);
		showProgBar(getString(R.string.loading_title));

	}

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
			// A fragment replaced while its list was loading has left its screen: it only closes
			// its progress dialog.
			if (getActivity() != null) {
				service(getGroups());
			}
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

	/**
	 * 转动进度条<br>
	 * 
	 * @param title
	 */
	protected void showProgBar(String title) {
		// The dialog is created once and reused, so repeated calls only update its title and show
		// it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setTitle(title);
		progressDialog.show();
	}

	/**
	 * 结束转动进度条
	 */

	protected void hideProgBar() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
	
	/**
	 * 
	 * 刷新当前页面
	 * 
	 * void
	 * 
	 */
	public void rfView() {
		service(getGroups());
	}
	
	/**
	 * 
	 * 根据类型得到不同的列表
	 * 
	 * @return List<GroupList>
	 * 
	 */
	private List<GroupList> getGroups() {
		// A type outside 0 to 2 changes nothing and returns the previous list.
		switch (getType()) {
		case 0:
			if(listObj!=null)
				list = listObj.getManager();
			simpleList = new ArrayList<GroupList>();
			list=getSimpleList(list);
			pager = "1";
			break;

		case 1:
			if(listObj!=null)
				list = listObj.getPartner();
			noParentList = new ArrayList<GroupList>();
			list=getNoParentList(list);
			pager = "2";
			break;

		case 2:
			if(listObj!=null)
				list = listObj.getCc();
			noParentList = new ArrayList<GroupList>();
			list=getNoParentList(list);
			pager = "2";
			break;
		}
		return list;
	}
	
	/**
	 * Flattens the tree depth-first with each parent before its children: A with children B and C,
	 * followed by D, becomes A, B, C, D. The recursion and the outer call all append to the shared
	 * simpleList field.
	 */
	private List<GroupList> getSimpleList(List<GroupList> list) {
		for (int i = 0; i < list.size(); i++) {
			GroupList g = list.get(i);
			if (g.getChildren() != null && g.getChildren().size() > 0) {
				simpleList.add(g);
				getSimpleList(g.getChildren());
			} else {
				simpleList.add(g);
			}
		}
		return simpleList;
	}
	
	/**
	 * Sets each item's parent id to 0 in place, which also changes the objects held in listObj,
	 * and collects them in noParentList.
	 */
	private List<GroupList> getNoParentList(List<GroupList> list) {
		for (int i = 0; i < list.size(); i++) {
			GroupList g = list.get(i);
			g.setParentId(0);
			noParentList.add(g);
		}
		return noParentList;
	}
	
	public int getType() {
		return type;
	}
	/**
	 * 设置类型
	 */
	public void setType(int type) {
		this.type = type;
	}
	

	/**
	 * 关注
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is handled; its obj is the group whose follow state should be
			// toggled.
			switch (msg.what) {
			case 1:
				caregroup = (GroupList) msg.obj;
				careGroup();
				break;
			}
		}
	};
	
	private void careGroup() {
		groupSend = new GroupSend();
		groupSend.setLang(lang);
		groupSend.setToken(token);
		// isAttend 0 sends addAttend and 1 sends deleteAttend; any other value sends nothing. The
		// id is sent as a string.
		if (caregroup.getIsAttend() == 0) {
			groupSend.setTeamId("" + caregroup.getId());
			careGroupOn(groupSend);
		} else if (caregroup.getIsAttend() == 1) {
			groupSend.setTeamId("" + caregroup.getId());
			careGroupOff(groupSend);
		}
	}
	
	/**
	 * The callbacks only close the progress dialog, toast a failure or print an error; the list is
	 * not reloaded afterward.
	 */
	protected void careGroupOn(GroupSend groupSend) {
		RequestResult requestResult = new RequestResult() {

			@Override
			public void onSuccess(Object object) {
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(getActivity(), failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/taskhelper/jobTemplate/addAttend", groupSend, "POST",
				ProtocolType.CALREVIEW, requestResult);
	}

	protected void careGroupOff(GroupSend groupSend) {
		RequestResult requestResult = new RequestResult() {

			@Override
			public void onSuccess(Object object) {
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(getActivity(), failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/taskhelper/jobTemplate/deleteAttend", groupSend, "POST",
				ProtocolType.CALREVIEW, requestResult);
	}
	
	/**
	 * 更新tree中的关注
	 * 关注时，更新当前列表数据。（只更新当前关注的Tag）。
	 */
	private void updateCare() {
		// Copies the current list and replaces the entry whose id matches caregroup with caregroup
		// itself; caregroup is then cleared, and the adapter is updated at level 0.
		List<GroupList> oldlist = getGroups();
		List<GroupList> newlist = new ArrayList<GroupList>();
		for (GroupList oldItem : oldlist) {
			newlist.add(oldItem);
		}
		if (caregroup != null && newlist != null && newlist.size() > 0) {
			// 缓存当前关注的Tag进行关注的更新操作
			List<GroupList> lists = new ArrayList<GroupList>();
			for (GroupList g : newlist) {
				if (g.getId() == caregroup.getId()) {
					lists.add(caregroup);
				} else {
					lists.add(g);
				}
			}
			newlist.clear();
			caregroup = null;
			newlist = lists;
		}
		adapter.update(newlist, 0);
		adapter.notifyDataSetChanged();
	}
}
