/*
 * Lists a team's tasks, with a checkbox that narrows the list to the user's own tasks (isMine ==
 * 1). The activity must set the list, team, handler and filter map before the view is created,
 * because initView reads them at once. The adapter shows newTasks, a copy filtered from list, and
 * click positions index into that copy. Clicking a task posts message 1 to the activity's handler,
 * so the team reloads on return, and then opens the task detail screen.
 */
package com.zallevan.offcieautomation.activity.group;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zallevan.offcieautomation.activity.task.TaskDetailActivity;
import com.zallevan.offcieautomation.adapter.GroupTaskListAdapter;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupTaskFragment extends Fragment {
	private View rootView;
	private CheckBox filtercb;// 筛选选中
	private ListView listView;
	private String lang = "", token = "";
	private List<GroupTaskReview> list = new ArrayList<GroupTaskReview>();
	private GroupTaskListAdapter adapter;
	private boolean isCheckButton;
	/**
	 * What the adapter shows; it is rebuilt from list on every filter change, so positions in the
	 * list view index into this list.
	 */
	private List<GroupTaskReview> newTasks = new ArrayList<GroupTaskReview>();
	private Handler handler;// 传递handle到更新
	private GroupList group;
	/**
	 * Owned by the activity and shared by reference. The presence of key 1 records that the filter
	 * is on.
	 */
	private Map<Integer, Boolean> isCheckMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_group_task_fragment, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		filtercb = (CheckBox) rootView.findViewById(R.id.group_task_checkbox);

		listView = (ListView) rootView.findViewById(R.id.group_task_listview);
		adapter = new GroupTaskListAdapter(getActivity());
		listView.setAdapter(adapter);
		// Runs before the checkbox listener is attached, so setChecked inside checkMap does not
		// fire that listener; checkMap builds newTasks itself.
		checkMap();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// Requires the handler to be set; message 1 tells the activity to reload the team
				// when it resumes.
				handler.obtainMessage(1).sendToTarget();
				intent.setClass(getActivity(), TaskDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				// Uses newTasks rather than list, so the position matches the row the user saw
				// under the current filter.
				b.putSerializable("task", newTasks.get(position));
				b.putSerializable("group", group);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		filtercb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Cleared first so that both branches rebuild the shown list from the full list.
				newTasks.clear();
				if (isChecked) {
					// Turning the filter off removes the key instead of storing false, so
					// containsKey alone means the filter is on.
					isCheckMap.put(1, isChecked);
					for (GroupTaskReview task : list) {
						if (task.getIsMine() == 1) {
							newTasks.add(task);
						}
					}
					adapter.setList(newTasks);
					adapter.notifyDataSetChanged();
				} else {
					isCheckMap.remove(1);
					for (GroupTaskReview task : list) {
						newTasks.add(task);
					}
					adapter.setList(newTasks);
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	private void checkMap() {
		// A null map, or one without key 1, shows every task unfiltered.
		if (isCheckMap != null && isCheckMap.containsKey(1)) {
			newTasks.clear();
			filtercb.setChecked(isCheckMap.get(1));
			for (GroupTaskReview task : list) {
				if (task.getIsMine() == 1) {
					newTasks.add(task);
				}
			}
			adapter.setList(newTasks);
			adapter.notifyDataSetChanged();
		} else {
			newTasks.clear();
			filtercb.setChecked(false);
			for (GroupTaskReview task : list) {
				newTasks.add(task);
			}
			adapter.setList(newTasks);
			adapter.notifyDataSetChanged();
		}
	}

	public List<GroupTaskReview> getList() {
		return list;
	}

	public void setList(List<GroupTaskReview> list) {
		this.list = list;
	}

	public GroupList getGroup() {
		return group;
	}

	public void setGroup(GroupList group) {
		this.group = group;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Map<Integer, Boolean> getIsCheckMap() {
		return isCheckMap;
	}

	public void setIsCheckMap(Map<Integer, Boolean> isCheckMap) {
		this.isCheckMap = isCheckMap;
	}

}
