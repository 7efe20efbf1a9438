/*
 * Opens the attachment list of one group. It reads the group from the intent, puts the group's
 * name in the toolbar, and hands the token, language and group id to a new GroupAttachmentFragment
 * placed in the container. The back button closes the screen.
 */
package com.zallevan.offcieautomation.activity.group;

import android.os.Bundle;
import android.view.View;

import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

/**
 * 小组附件, opened from the group detail with the "group" extra; the list is GroupAttachmentFragment.
 */
public class GroupAttachmentActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_attachment);
		GroupList group = (GroupList) getIntent().getSerializableExtra("group");
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(group.getName());
		ToolBar.left_btn.setOnClickListener(this);
		GroupAttachmentFragment fragment = new GroupAttachmentFragment();
		// The setters run before commit, so the values are in place when the fragment's view is
		// created and its request is sent. token and langString are inherited from BaseActivity.
		fragment.setToken(token);
		fragment.setLang(langString);
		fragment.setTeamId(group.getId());
		getFragmentManager().beginTransaction().replace(R.id.group_attachment_container, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toolbar_left_back_btn) {
			finish();
		}
	}
}
