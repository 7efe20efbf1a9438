/*
 * Hosts the Mine screen. A radio group picks one fragment, either a GroupFragment for one role or
 * the report or comment list, and puts it in the container. Creation writes 2 under
 * theFromActivity in shared preferences before the UI is built. The title reuses the sheet from
 * AttentionFragmentActivity, and the right text button opens a sheet of message and version items.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.zallevan.offcieautomation.activity.group.GroupFragment;
import com.zallevan.offcieautomation.activity.personal.MessageListActivity;
import com.zallevan.offcieautomation.activity.personal.MessageSwitchActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.util.AppUpdate;
import com.zallevan.offcieautomation.widget.ActionSheetDialog;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

/**
 * The Mine screen: my groups by role (manager, partner, cc), my reports and the reports I
 * commented on. The right button offers messages, message settings and the version check.
 */
public class MyFragmentActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fragment);
		// UpdateGroupActivity returns here after a group is deleted.
		mSharedPreferences.edit().putInt("theFromActivity", 2).commit();
		initToolBar(getString(R.string.work_time_line_filter_dialog_my));
		radioGroup = (RadioGroup) findViewById(R.id.my_fragment_rg);
		radioGroup.setOnCheckedChangeListener(viewTypeChange);
		// 默认显示我主管的群组
		radioGroup.check(R.id.my_fragment_group_m);
	}

	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.hosts_more);
		// The text button is made visible and labelled here, and its clicks reach onClick.
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
		findViewById(R.id.toolbar_centre_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.toolbar_right_button:
			moreDialog();
			break;
		case R.id.toolbar_centre_text:
			titleDialog();
			break;
		default:
			break;
		}
	}

	// replace keeps one fragment attached: MyReport and MyComment share the TIMELINES callback.
	private RadioGroup.OnCheckedChangeListener viewTypeChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup rg, int checkedId) {
			Fragment fragment;
			if (checkedId == R.id.my_fragment_report) {
				fragment = new MyReport();
			} else if (checkedId == R.id.my_fragment_comment) {
				fragment = new MyComment();
			} else {
				// The fragment gets the language and token through its constructor, and every
				// choice builds a new instance.
				GroupFragment groupFragment = new GroupFragment(langString, token);
				// The p button sets type 1 and the c button type 2. The default m button leaves
				// the type unset.
				if (checkedId == R.id.my_fragment_group_p) {
					groupFragment.setType(1);
				} else if (checkedId == R.id.my_fragment_group_c) {
					groupFragment.setType(2);
				}
				fragment = groupFragment;
			}
			// replace leaves a single fragment in the container.
			getFragmentManager().beginTransaction().replace(R.id.my_fragment_container, fragment)
					.commit();
		}
	};

	private void titleDialog() {
		// Shows only the three screen items. The follow settings belong to the main screen's
		// sheet.
		AttentionFragmentActivity.titleSheet(this).show();
	}

	private void moreDialog() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.personal_message_list),
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Bundle b = new Bundle();
								// Sends read set to 0 with the message list.
								b.putInt("read", 0);
								JumpToActivity(MessageListActivity.class, b);
							}
						})
				.addSheetItem(getString(R.string.personal_message_setting),
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								JumpToActivity(MessageSwitchActivity.class);
							}
						})
				.addSheetItem(getString(R.string.hosts_check_version),
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// A new version check is built with this activity as its context
								// on every tap.
								new AppUpdate(MyFragmentActivity.this).checkNewVersion();
							}
						}).show();
	}
}
