/*
 * Hosts the main screen after login. A radio group swaps between the timeline and group-board
 * fragments, the toolbar title opens a sheet of screens and follow settings, and the right button
 * opens the add menu. Follow lists are read and saved through AttentionDataUpdate. The current
 * lists are turned into Contacts and GroupList objects for the pickers. A picker's result comes
 * back in onActivityResult and is saved together with the other list unchanged. titleSheet is
 * shared with MyFragmentActivity, which uses it without the follow items.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.daily.CreateDailyActivity;
import com.zallevan.offcieautomation.activity.group.CreateGroupActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectTabActivity;
import com.zallevan.offcieautomation.activity.task.CreateTaskActivity;
import com.zallevan.offcieautomation.attention.AttentionDataUpdate;
import com.zallevan.offcieautomation.attention.AttentionGroup;
import com.zallevan.offcieautomation.attention.AttentionObj;
import com.zallevan.offcieautomation.attention.AttentionUser;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.widget.ActionSheetDialog;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen opened after login: the timeline of followed people and groups, and the task board
 * of followed groups. The title offers Attention / Mine / Filter and the follow settings, the
 * right button the add menu (group, task, report).
 */
public class AttentionFragmentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that tell the two pickers' results apart in onActivityResult.
	 */
	private static final int SELECT_CONTACTS = 1;
	private static final int SELECT_GROUPS = 2;

	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_fragment);
		initToolBar(getString(R.string.work_time_line_filter_dialog_attention));
		radioGroup = (RadioGroup) findViewById(R.id.attention_fragment_rg);
		// The listener is set before the default check, so that check runs the first fragment
		// transaction.
		radioGroup.setOnCheckedChangeListener(viewTypeChange);
		// 默认显示时间轴
		radioGroup.check(R.id.attention_fragment_timeline);
		// A message link opened before login is passed on to its detail screen.
		Bundle linkBundle = getIntent().getBundleExtra("linkBundle");
		// The detail screen's class is looked up by the name in the bundle, and the whole bundle
		// is passed on as extras. If the class cannot be loaded, the stack trace is printed and
		// the main screen stays.
		if (linkBundle != null && StringUtil.isNotBlank(linkBundle.getString("className"))) {
			try {
				Intent intent = new Intent(this, Class.forName(linkBundle.getString("className")));
				intent.putExtras(linkBundle);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
		ToolBar.right_btn.setOnClickListener(this);
		// The centre title is clickable too, and onClick sends it to titleDialog.
		findViewById(R.id.toolbar_centre_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.toolbar_right_btn:
			dialog(this);
			break;
		case R.id.toolbar_centre_text:
			titleDialog();
			break;
		default:
			break;
		}
	}

	// One fragment at a time; both reload the follow list in onResume.
	private RadioGroup.OnCheckedChangeListener viewTypeChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup rg, int checkedId) {
			// Each change builds a new fragment and replaces the old one, so switching back starts
			// that view from scratch.
			FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
			if (checkedId == R.id.attention_fragment_groups) {
				fTransaction.replace(R.id.attention_fragment_container, new AttentionGroups());
			} else {
				fTransaction.replace(R.id.attention_fragment_container, new AttentionTimeLines());
			}
			fTransaction.commit();
		}
	};

	/**
	 * The title's list, Attention / Mine / Filter, on the main and the Mine screen: each entry opens
	 * its screen unless it is the one shown.
	 */
	static ActionSheetDialog titleSheet(final BaseActivity activity) {
		ActionSheetDialog sheet = new ActionSheetDialog(activity).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true);
		// screens and names are parallel arrays: entry i pairs a screen with its label.
		final Class<?>[] screens = {AttentionFragmentActivity.class, MyFragmentActivity.class, FilterActivity.class};
		int[] names = {R.string.work_time_line_filter_dialog_attention, R.string.work_time_line_filter_dialog_my,
				R.string.work_time_line_filter_dialog_filter};
		for (int i = 0; i < screens.length; i++) {
			// A final copy for each loop step, so each listener keeps its own screen.
			final Class<?> screen = screens[i];
			sheet.addSheetItem(activity.getString(names[i]), ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// Compared with the running activity's class, so choosing the screen
							// already shown does nothing.
							if (screen != activity.getClass()) {
								activity.JumpToActivity(screen);
							}
						}
					});
		}
		return sheet;
	}

	private void titleDialog() {
		// The two follow items are added after the three screen items, so they appear only on this
		// screen's sheet.
		titleSheet(this)
				.addSheetItem(getString(R.string.hosts_follow_contacts),
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Bundle b = new Bundle();
								// The current followed contacts are passed under the contact
								// picker's list key.
								b.putSerializable(ContactSelectTabActivity.EXT_SELECT_CONTACTS_LIST,
										(Serializable) getAttentionContacts());
								JumpToActivityForResult(ContactSelectTabActivity.class, b, SELECT_CONTACTS);
							}
						})
				.addSheetItem(getString(R.string.hosts_follow_groups),
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Bundle b = new Bundle();
								b.putSerializable(GroupSelectTabActivity.EXT_SELECT_GROUPS_LIST,
										(Serializable) getAttentionGroups());
								JumpToActivityForResult(GroupSelectTabActivity.class, b, SELECT_GROUPS);
							}
						}).show();
	}

	/** 当前关注的人 */
	private List<Contacts> getAttentionContacts() {
		List<Contacts> contacts = new ArrayList<Contacts>();
		// Reads the stored follows on every call. A null result or a null user list gives an empty
		// list.
		AttentionObj attention = new AttentionDataUpdate(this).getUserAttention();
		if (attention != null && attention.getAttentionUsers() != null) {
			for (AttentionUser user : attention.getAttentionUsers()) {
				Contacts c = new Contacts();
				c.setId(user.getContactid());
				c.setName(user.getContactname());
				contacts.add(c);
			}
		}
		return contacts;
	}

	/** 当前关注的群组 */
	private List<GroupList> getAttentionGroups() {
		List<GroupList> groups = new ArrayList<GroupList>();
		AttentionObj attention = new AttentionDataUpdate(this).getUserAttention();
		if (attention != null && attention.getAttentionGroups() != null) {
			for (AttentionGroup group : attention.getAttentionGroups()) {
				GroupList g = new GroupList();
				// Group ids are kept as strings in the follow data, but GroupList takes an int, so
				// each stored id must be numeric.
				g.setId(Integer.parseInt(group.getGroupid()));
				g.setName(group.getGroupname());
				groups.add(g);
			}
		}
		return groups;
	}

	/**
	 * Saves the picked follow list. The other list is passed as it is now, because an empty list
	 * deletes its table.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing intent leaves the follows as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == SELECT_CONTACTS) {
			List<Contacts> contacts = (List<Contacts>) data
					.getSerializableExtra(ContactSelectTabActivity.EXT_SELECT_CONTACTS_LIST);
			// The picked contacts are saved, and the groups are read again so they stay as they
			// were.
			new AttentionDataUpdate(this).saveUserAttention(contacts, getAttentionGroups());
		} else if (requestCode == SELECT_GROUPS) {
			List<GroupList> groups = (List<GroupList>) data
					.getSerializableExtra(GroupSelectTabActivity.EXT_SELECT_GROUPS_LIST);
			// The picked groups are saved, and the contacts are read again so they stay as they
			// were.
			new AttentionDataUpdate(this).saveUserAttention(getAttentionContacts(), groups);
		}
	}

	/** 新建菜单：群组、任务、汇报 */
	public void dialog(Activity context) {
		final Dialog dialog = new Dialog(context, R.style.messagedialog);
		dialog.setContentView(R.layout.activity_work_time_line_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is pinned to the top-left, moved down by the title height and stretched to
		// the screen width, so it opens just under the toolbar.
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		lp.x = 0;
		lp.y = (int) context.getResources().getDimension(R.dimen.title_height);
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		dialog.show();
		// time_dialog_writte opens group creation. Each item dismisses the dialog after starting
		// its screen.
		dialog.findViewById(R.id.time_dialog_writte).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpToActivity(CreateGroupActivity.class);
				dialog.dismiss();
			}
		});
		// time_dialog_photo opens task creation.
		dialog.findViewById(R.id.time_dialog_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpToActivity(CreateTaskActivity.class);
				dialog.dismiss();
			}
		});
		// time_dialog_picture opens report creation.
		dialog.findViewById(R.id.time_dialog_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpToActivity(CreateDailyActivity.class);
				dialog.dismiss();
			}
		});
	}
}
