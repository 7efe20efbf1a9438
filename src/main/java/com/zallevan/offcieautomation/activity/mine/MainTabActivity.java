/*
 * Shows two tabs, each hosting a separate activity, and lets two toolbar labels switch between
 * them. Each tab's tag is built from one label's view ID, so a click on a label selects its tab
 * directly. Attention is the first tab, and it is shown at start.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallevan.officeautomation.R;

public class MainTabActivity extends TabActivity {
	private TextView attentiontv;
	private TextView mytv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		initTabs();
	}

	private void initTabs() {
		String tabName;
		Intent intent;
		TabHost.TabSpec spec;

		intent = new Intent().setClass(this, AttentionFragmentActivity.class);
		tabName = getResources().getString(
				R.string.work_time_line_filter_dialog_attention);
		// The tag is the label's resource ID turned into a string, so mainTbClick can find this
		// tab from the clicked view's getId().
		spec = getTabHost()
				.newTabSpec(R.id.toolbar_attention_text + "")
				.setIndicator(tabName).setContent(intent);
		getTabHost().addTab(spec);

		intent = new Intent().setClass(this, MyFragmentActivity.class);
		tabName = getResources().getString(
				R.string.work_time_line_filter_dialog_my);
		spec = getTabHost()
				.newTabSpec(R.id.toolbar_my_text + "").setIndicator(tabName)
				.setContent(intent);
		getTabHost().addTab(spec);

		getTabHost().setCurrentTab(0);

		// Listeners are attached only after setContentView in onCreate, because findViewById needs
		// the inflated layout.
		this.setTabCheckClick();
	}

	private void setTabCheckClick() {
		attentiontv = (TextView) findViewById(R.id.toolbar_attention_text);
		attentiontv.setOnClickListener(mainTbClick);
		mytv = (TextView) findViewById(R.id.toolbar_my_text);
		mytv.setOnClickListener(mainTbClick);
	}

	private View.OnClickListener mainTbClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked label is hidden and the other label is shown.
			if (v.getId() == R.id.toolbar_attention_text) {
				mytv.setVisibility(View.VISIBLE);
				attentiontv.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.toolbar_my_text) {
				mytv.setVisibility(View.GONE);
				attentiontv.setVisibility(View.VISIBLE);
			}
			// This selects a tab only because the tab tags were built the same way, from these
			// label IDs.
			getTabHost().setCurrentTabByTag(v.getId() + "");
		}
	};
}
