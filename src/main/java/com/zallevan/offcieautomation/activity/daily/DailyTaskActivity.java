/*
 * Lets the user pick one task of a team and hands it back to the caller. onCreate reads teamId,
 * builds the toolbar and list, then getTask posts a TASKGROUP request. The requestResult callback
 * stores the returned tasks in dailies and pushes them into the adapter. A row tap returns that
 * task's name and id with RESULT_OK and closes the screen. The progress bar shown by getTask is
 * hidden in each of the three callbacks.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevan.offcieautomation.adapter.DailyTaskAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.TaskDaily;
import com.zallevan.offcieautomation.protocol.result.TaskDailyResult;
import com.zallevan.offcieautomation.protocol.send.TaskGroup;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加任务（日报界面）
 */
public class DailyTaskActivity extends BaseActivity {
	private ListView listView;
	private DailyTaskAdapter adapter;
	/**
	 * Starts as an empty list until onSuccess replaces it with the server's list.
	 */
	private List<TaskDaily> dailies = new ArrayList<TaskDaily>();
	private int teamId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_type);
		// A missing extra gives teamId 0, which is still sent to the server as is.
		teamId = getIntent().getIntExtra("teamId", 0);
		initToolBar(getString(R.string.daily_task));
		init();
		setListener();
		getTask(teamId);
	}

	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ToolBar.hideRightButton();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.daily_type_list);
		adapter = new DailyTaskAdapter(this);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Positions index dailies directly, which lines up because service() hands the
				// adapter the current dailies.
				intent.putExtra("name", dailies.get(position).getName());
				intent.putExtra("id", dailies.get(position).getId());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void service() {
		adapter.setList(dailies);
		adapter.notifyDataSetChanged();
	}

	private void getTask(int teanId) {
		TaskGroup taskGroup = new TaskGroup();
		taskGroup.setTeamId(teanId);
		taskGroup.setToken(token);
		taskGroup.setLang(langString);
		// token, langString and serverUrl come from BaseActivity; the reply arrives in
		// requestResult, whose getType returns the same TASKGROUP type.
		sendRequest(serverUrl + "/taskhelper/task/getTaskListForTeam", taskGroup, "POST", ProtocolType.TASKGROUP,
				requestResult);
		showProgBar(getString(R.string.loading_title));
	}

	RequestResult requestResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.TASKGROUP;
		}

		@Override
		public void onSuccess(Object r) {
			super.onSuccess(r);
			TaskDailyResult result = (TaskDailyResult) r;
			dailies = result.getData().getResObjs();
			// Null and empty results both only show a toast; service() still runs and passes the
			// list as is to the adapter.
			if (dailies == null || dailies.size() <= 0) {
				Util.sendToast(DailyTaskActivity.this, getString(R.string.daily_select_task));
			}
			service();
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence errorDescription) {
			super.OnErrorResult(errorDescription);
			hideProgBar();
		}
	};
}
