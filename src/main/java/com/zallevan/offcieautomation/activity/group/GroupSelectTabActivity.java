/*
 * Lets the user pick groups from a server-supplied list and returns the picks to the caller.
 * onCreate takes any earlier selection from the intent and asks the server for groups. The success
 * callback flattens the manager, partner and cc lists, puts a header row before each run of one
 * type, marks rows already chosen and binds them to the adapter. The adapter reports select and
 * remove events through onSelectChange, which passes them to mHandler to update selectGroupList
 * and its string id mirror selectGroupsIds. Save sends the list back with RESULT_OK.
 */
package com.zallevan.offcieautomation.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zallevan.offcieautomation.adapter.GroupTreeSelectTabAdapter;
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
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 组织择择方法活动
 */
public class GroupSelectTabActivity extends BaseActivity implements
		View.OnClickListener {

	/** 已选群组列表的传递键 */
	public static final String EXT_SELECT_GROUPS_LIST = "selectGroupsList";

	/** 用户选择的群组列表 */
	private List<GroupList> selectGroupList = new ArrayList<GroupList>();

	private ListView listView;

	private GroupTreeSelectTabAdapter<GroupList> adapter;

	/**
	 * String copies of the ids in selectGroupList, rebuilt by generalIdStr after changes so
	 * lookups match by id.
	 */
	private List<String> selectGroupsIds = new ArrayList<String>();

	/**
	 * Server response kept by onSuccess; getGroups reads its three lists, so it must be set before
	 * getGroups runs.
	 */
	private GroupListObj listObj;

	/** 成员类型-组织（选用或者 移除） */
	public static final int GROUP_TREE_SELECT = 10;
	public static final int GROUP_TREE_REMOVE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_tree_list);
		// 获取已选择的群组
		selectGroupList = (List<GroupList>) getIntent().getSerializableExtra(
				EXT_SELECT_GROUPS_LIST);
		if (selectGroupList == null) {
			selectGroupList = new ArrayList<GroupList>();
		}
		generalIdStr();
		initToolBar(getString(R.string.group_title));
		initViews();
		// 获取群组列表
		getGroup();
	}

	/**
	 * Rebuilds the id list from scratch, so calling it after any change to selectGroupList brings
	 * both back in step; an id of 7 is stored as "7".
	 */
	private void generalIdStr() {
		selectGroupsIds.clear();
		for (GroupList group : selectGroupList) {
			selectGroupsIds.add(group.getId() + "");
		}
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param title
	 *            标题
	 */
	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.save);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	/** 组件列表 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.group_tree_list);
	}

	/**
	 * Description: 填充列表数据
	 */
	private void service(List<GroupList> groupLists) {
		// Headers are added first, so header rows with id -1 also go through the selection check
		// and are marked selected only if a chosen group has id -1.
		List<GroupList> groups = getGroupsType(groupLists);
		for (GroupList g : groups) {
			g.setIsSelect(groupIsSelect(g.getId()));
		}
		// If building the adapter throws, the trace is printed and the list view keeps no adapter.
		try {
			adapter = new GroupTreeSelectTabAdapter<GroupList>(listView, this,
					groups, 0, mHandler, onSelectChange);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 判断是否包含在内
	 */
	private boolean groupIsSelect(int id) {
		// Linear scan by id; an empty or null selection leaves every row unselected.
		boolean isSelect = false;
		if (selectGroupList != null && selectGroupList.size() > 0) {
			for (GroupList g : selectGroupList) {
				if (g.getId() == id) {
					isSelect = true;
					break;
				}
			}
		}
		return isSelect;
	}

	/** 获取群组列表 */
	private void getGroup() {
		Groups groups = new Groups();
		groups.setFlag("");
		groups.setToken(token);
		groups.setLang(langString);
		// Offset and length of zero are sent as given; the progress bar shown below is hidden by
		// whichever callback ends the request.
		groups.setOffsetId(0L);
		groups.setLength(0L);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/taskhelper/team/getMyTeamWithLevel", groups, "POST",
				ProtocolType.GROUPLIST, requestResult);
		showProgBar(getString(R.string.loading_title));
	}

	private List<GroupList> getGroups() {
		List<GroupList> list = new ArrayList<GroupList>();
		// simpleList and noParentList are shared accumulators that the helpers append to, so each
		// is reset here before use; without the second reset of noParentList the cc result would
		// still hold the partner groups and they would be added twice.
		simpleList = new ArrayList<GroupList>();
		List<GroupList> managerList = getSimpleList(listObj.getManager());
		list.addAll(managerList);
		noParentList = new ArrayList<GroupList>();
		List<GroupList> partnerList = getNoParentList(listObj.getPartner(), "2");
		list.addAll(partnerList);
		noParentList = new ArrayList<GroupList>();
		List<GroupList> ccList = getNoParentList(listObj.getCc(), "3");
		list.addAll(ccList);
		return list;
	}

	private List<GroupList> simpleList;

	/**
	 * Depth-first walk that adds a parent before its children, so a manager tree A with child B
	 * yields A, B, all tagged type "1" with their parent ids left as they were.
	 */
	private List<GroupList> getSimpleList(List<GroupList> list) {
		for (int i = 0; i < list.size(); i++) {
			GroupList g = list.get(i);
			g.setGroupType("1");
			if (g.getChildren() != null && g.getChildren().size() > 0) {
				simpleList.add(g);
				getSimpleList(g.getChildren());
			} else {
				simpleList.add(g);
			}
		}
		return simpleList;
	}

	private List<GroupList> noParentList;

	/**
	 * Partner and cc groups are taken one level only: each gets parent id 0 and the given type,
	 * "2" or "3", and their children are not visited.
	 */
	private List<GroupList> getNoParentList(List<GroupList> list, String type) {
		for (int i = 0; i < list.size(); i++) {
			GroupList g = list.get(i);
			g.setParentId(0);
			g.setGroupType(type);
			noParentList.add(g);
		}
		return noParentList;
	}

	private List<GroupList> getGroupsType(List<GroupList> groupList) {
		List<GroupList> gList = new ArrayList<GroupList>();
		if (groupList != null && groupList.size() > 0) {
			String type = "";
			for (GroupList group : groupList) {
				String typeStr = group.getGroupType();
				// A header is emitted whenever the type differs from the previous row's; for types
				// 1,1,2,3 the output is H1, g, g, H2, g, H3, g. Since type starts empty, the first
				// row always gets a header.
				if (StringUtil.isBlank(type) || !type.equals(typeStr)) {
					type = typeStr;
					GroupList group1 = new GroupList();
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

	/**
	 * Description: 按钮监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going back finishes without setResult, so the caller gets the default cancelled result
		// and no list.
		case R.id.toolbar_left_back_btn:// 返回
			finish();
			break;
		case R.id.toolbar_right_button:
			// 保存选择的群组
			atempSaveGroup();
			break;
		default:
			break;
		}
	}

	private boolean isGroupExist(GroupList group) {
		return selectGroupsIds.contains(group.getId() + "");
	}

	private void selectGroup(GroupList group) {
		// Duplicate ids are ignored, so selecting an already chosen group leaves the list
		// unchanged.
		if (!isGroupExist(group)) {
			selectGroupList.add(group);
			generalIdStr();
			adapter.notifyDataSetChanged();
		}
	}

	private void removeGroup(GroupList group) {
		if (group != null) {
			String id = group.getId() + "";
			// Only the first entry with a matching id is removed; the id list is then rebuilt
			// anyway.
			for (int i = 0; i < selectGroupList.size(); i++) {
				GroupList g = selectGroupList.get(i);
				if (id.equals(g.getId() + "")) {
					selectGroupList.remove(i);
					selectGroupsIds.remove(id);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			generalIdStr();
		}
	}

	/**
	 * Description: 暂时保存群组
	 */
	private void atempSaveGroup() {
		Intent intent = new Intent();
		// The list is sent under the same key onCreate reads, so the caller can pass it back in to
		// reopen with the same selection.
		intent.putExtra(EXT_SELECT_GROUPS_LIST,
				(Serializable) selectGroupList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	// 更新群组列表
	RequestResult requestResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPLIST;
		}

		@Override
		public void onSuccess(Object o) {
			super.onSuccess(o);
			GroupListResult result = (GroupListResult) o;
			// The list is rebuilt and rebound on every successful response.
			listObj = result.getData().getResObj();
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

	/**
	 * 接收组织列表删除或者选用的信息
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GROUP_TREE_SELECT:
				selectGroup((GroupList) msg.obj);
				break;
			case GROUP_TREE_REMOVE:
				removeGroup((GroupList) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 接收组织树选用或者移除的回调
	 */
	private GroupTreeSelectTabAdapter.OnSelectChange onSelectChange = new GroupTreeSelectTabAdapter.OnSelectChange() {
		@Override
		public void select(GroupNode node) {
			// Only id and name are copied from the node, so groups selected here are returned to
			// the caller with just those two fields.
			GroupList gl = new GroupList();
			gl.setId(node.getId());
			gl.setName(node.getName());

			Message msg = new Message();
			msg.what = GROUP_TREE_SELECT;
			msg.obj = gl;
			// handleMessage is called directly rather than sent, so the selection changes
			// synchronously inside the adapter's callback.
			mHandler.handleMessage(msg);
		}

		@Override
		public void remove(GroupNode node) {
			GroupList gl = new GroupList();
			gl.setId(node.getId());
			gl.setName(node.getName());

			Message msg = new Message();
			msg.what = GROUP_TREE_REMOVE;
			msg.obj = gl;
			mHandler.handleMessage(msg);
		}
	};

}
