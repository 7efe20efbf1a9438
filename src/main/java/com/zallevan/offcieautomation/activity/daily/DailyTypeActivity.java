/*
 * Lists the fixed task states from the daily_state string array and returns the tapped one to the
 * caller with RESULT_OK, then closes. Unlike DailyTaskActivity, it makes no network request.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevan.offcieautomation.adapter.DailyTypeAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

/**
 * 添加任务状态（日报界面）
 */
public class DailyTypeActivity extends BaseActivity {
	private ListView listView;
	private DailyTypeAdapter adapter;
	private String[] dailyType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_type);
		initToolBar(getString(R.string.daily_type));
		init();
		setListener();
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
		adapter = new DailyTypeAdapter(this);
		listView.setAdapter(adapter);
		// Loaded here, before setListener runs, so every click can index it.
		dailyType = getResources().getStringArray(R.array.daily_state);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The row position indexes dailyType directly, so the adapter's rows must follow
				// the array's order.
				intent.putExtra("type", dailyType[position]);
				// The id is the 1-based position as a string: the first row gives "1", the third
				// gives "3".
				intent.putExtra("id", (position + 1) + "");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
