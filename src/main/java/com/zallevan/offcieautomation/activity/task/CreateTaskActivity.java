/*
 * Builds and submits a new task from a form. onCreate fills the form from a default task that
 * starts now and ends one hour later, plus any group passed in the intent. Receivers and the group
 * are chosen in other screens and come back through onActivityResult, which keeps recContactsList,
 * the receiver name views and the task's team id in step. The start and end fields keep their
 * times as Long millis in view tags: the picker updates these tags and the save reads them. Saving
 * validates the form, copies it into mTask and posts it through the base class's sendRequest,
 * whose callbacks either close the screen or enable the save button again.
 */
package com.zallevan.offcieautomation.activity.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.contact.ContactTaskSelectActivity;
import com.zallevan.offcieautomation.activity.group.GroupListActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.send.Task;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.DateTimePickerDialog;
import com.zallevan.offcieautomation.widget.MessageViewGroup;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to JumpToActivityForResult and matched again in onActivityResult; the
	 * group picker uses REQUEST_CODE_SELECT_REPEAT.
	 */
	public static final String EXT_ADDED_TASK = "addedTask";
	public static final int REQUEST_CODE_ADD_RECEVER = 20;
	public static final int REQUEST_CODE_ADD_CC = 30;
	public static final int REQUEST_CODE_SELECT_REPEAT = 10;
	private EditText nameEditText;
	private EditText contentEditText;
	private TextView startTimeView;
	private TextView endTimeView;
	private RelativeLayout grouply;
	private TextView alltv;
	private RelativeLayout recGroupContainer;
	private MessageViewGroup recViewGroup;
	/**
	 * Receivers shown in recViewGroup. The save builds partner ids from this list, so a name view
	 * tapped away has already been removed from here too.
	 */
	private List<Contacts> recContactsList = new ArrayList<Contacts>();
	private String recIds;
	private LayoutInflater mInflater;
	private EditText hourset;
	private GroupList grouplist;
	/**
	 * The one task object edited across the screen. Its team id changes whenever the group is
	 * picked or cleared, and atempSaveTask fills in the remaining fields just before sending.
	 */
	protected Task mTask;
	private TextView grouptv;
	private SeekBar progresssb;
	private TextView progresstv;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_task);
		grouplist = (GroupList) getIntent().getSerializableExtra("group");
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initToolBar(getString(R.string.create_task_title_text));
		initViews();
		// mTask must be assigned before initValues runs, because initValues writes the intent
		// group's id into mTask rather than into its argument.
		mTask = getDefaultTask();
		initValues(mTask);

	}

	protected void initToolBar(String title) {
		new ToolBar(this).setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.save);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	private void initViews() {
		nameEditText = (EditText) findViewById(R.id.name_et);
		contentEditText = (EditText) findViewById(R.id.content_et);
		recViewGroup = new MessageViewGroup(this);
		recGroupContainer = (RelativeLayout) findViewById(R.id.reciever_group_container);
		recGroupContainer.addView(recViewGroup);
		findViewById(R.id.add_receiver_iv).setOnClickListener(this);
		startTimeView = (TextView) findViewById(R.id.start_value_tv);
		endTimeView = (TextView) findViewById(R.id.end_value_tv);
		grouply = (RelativeLayout) findViewById(R.id.task_group_ly);
		grouptv = (TextView) findViewById(R.id.group_name_tv);
		alltv = (TextView) findViewById(R.id.reciever_tv1);
		hourset = (EditText) findViewById(R.id.workinghours_et);
		progresssb = (SeekBar) findViewById(R.id.progress_seekbar);
		progresstv = (TextView) findViewById(R.id.progress_number_tv);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		grouply.setOnClickListener(this);
		grouptv.setOnClickListener(this);
		progresssb.setOnSeekBarChangeListener(progressSeekBarChange);
	}

	protected void initValues(Task task) {
		if (task != null) {
			ContactDataUpdate db = new ContactDataUpdate(this);
			List<Contacts> defaultRecs = db.getContactsListByIds(task
					.getPartners());
			updateReceivers(defaultRecs);
			nameEditText.setText(task.getName());
			contentEditText.setText(task.getContent());
			String startTime = TimeUtil.getDateWeekTime(task.getStartTime());
			String endTime = TimeUtil.getDateWeekTime(task.getEndTime());
			startTimeView.setText(startTime);
			// The tags hold the raw millis that setTime and atempSaveTask read back; the text is
			// only the formatted display.
			startTimeView.setTag(task.getStartTime());
			endTimeView.setText(endTime);
			endTimeView.setTag(task.getEndTime());
			if (grouplist != null) {
				grouptv.setText(grouplist.getName());
				mTask.setTeamId(grouplist.getId());
			}
		}
	}

	private SeekBar.OnSeekBarChangeListener progressSeekBarChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The label mirrors the bar, and atempSaveTask parses this label rather than the bar,
			// so progress is saved from the text.
			progresstv.setText(String.valueOf(seekBar.getProgress()));
		}
	};

	private Task getDefaultTask() {
		Task task = new Task();
		// The default window runs from now to one hour later, for example 09:15 to 10:15.
		task.setStartTime(getDefaultStartTime().getTimeInMillis());
		task.setEndTime(getDefaultEndTime().getTimeInMillis());
		return task;
	}

	/**
	 * Checks run in a fixed order: blank name, blank group, name over 60 chars, blank content,
	 * content over 1000 chars, then end before start. The first failure shows its toast and stops
	 * the save.
	 */
	private void atempSaveTask() {

		String name = nameEditText.getText().toString();
		if (StringUtil.isBlank(name)) {
			Util.sendToast(this, R.string.task_name_null_error);
			return;
		}
		String groupName = grouptv.getText().toString();
		if (StringUtil.isBlank(groupName)) {
			Util.sendToast(this, R.string.task_group_name_null_error);
			return;
		}
		String content = contentEditText.getText().toString();
		if (name.length() > 60) {
			Util.sendToast(this, R.string.task_name_error);
			return;
		}
		if (StringUtil.isBlank(content.trim())) {
			Util.sendToast(this, R.string.task_content_null_error);
			return;
		}
		if (content.length() > 1000) {
			Util.sendToast(this, R.string.task_target_error);
			return;
		}
		// Unboxes the Long tags set by initValues or setTime.
		long startTime = (Long) startTimeView.getTag();
		long endTime = (Long) endTimeView.getTag();
		if (endTime < startTime) {
			Util.sendToast(this, R.string.meeting_cycle_alert);
			return;
		}
		long hours = 0;
		int pro = 0;
		// Both values are parsed in one try block, progress first. If hours fails to parse, it
		// stays 0; an empty hours field therefore saves 0 hours and the progress shown.
		try {
			pro = Integer.parseInt(progresstv.getText().toString());
			hours = Long.parseLong(hourset.getText().toString());
		} catch (Exception e) {
		}
		// Hours outside 0 to 99999 stop the save here with no toast, and the save button stays
		// enabled.
		if (hours < 0 || hours > 99999) {
			return;
		}
		mTask.setWorking_hours(hours);
		mTask.setProgress(pro);
		mTask.setName(name);
		mTask.setContent(content);
		mTask.setStartTime(startTime);
		mTask.setEndTime(endTime);
		// Partners are rebuilt from the current list, so ids come out comma-joined, for example
		// "3,8".
		mTask.setPartners(updateIds(recContactsList));
		mTask.setToken(token);
		mTask.setLang(langString);
		// The button is disabled before sending, so a second tap cannot post the same task again
		// while the request runs; a failed save enables it again.
		ToolBar.right_text_btn.setEnabled(false);
		saveTask(mTask);
		showProgBar(getString(R.string.send_message_progress));
	}

	protected void saveTask(Task addTask) {
		// Success closes the screen. Failure and error both enable the save button again and hide
		// the progress dialog, so the user can retry.
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object data) {
				Util.sendToast(CreateTaskActivity.this,
						R.string.save_task_successful);
				finish();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence cs) {
				Util.sendToast(CreateTaskActivity.this, cs);
				ToolBar.right_text_btn.setEnabled(true);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence msg) {
				Util.sendToast(CreateTaskActivity.this,
						R.string.save_task_error);
				Util.print(msg);
				ToolBar.right_text_btn.setEnabled(true);
				hideProgBar();
			}

		};
		showProgBar(getString(R.string.send_message_progress));
		String url = PrefName.getServerUrl()
				+ "/taskhelper/task/createTask";
		ProtocolType cmd = ProtocolType.ONETASK;
		// The request goes to the server URL taken from PrefName plus the createTask path, with
		// addTaskResult receiving the outcome.
		super.sendRequest(url, addTask, "postTaskFile", cmd,
				addTaskResult);

	}

	private String getMonthRepDay() {
		Calendar calendar = (Calendar) startTimeView.getTag();
		return "" + calendar.get(Calendar.DAY_OF_MONTH);
	}

	private String getNames(List<Contacts> contactsList) {
		if (contactsList == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (Contacts c : contactsList) {
			sb.append(c.getId()).append(";");
		}
		return sb.length() < 2 ? sb.toString() : sb.substring(0,
				sb.length() - 1);
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.group_name_tv:
			// Tapping the group name clears the group and team id and drops the receivers, since
			// receivers are picked within a team.
			grouptv.setText("");
			mTask.setTeamId(0);
			clearReceivers();
			break;
		case R.id.add_receiver_iv:
			String teamid = mTask.getTeamId() + "";
			// A team id of 0 means no group is chosen, so receivers can be picked only after a
			// group is set. The picker receives the team id and the current comma-joined ids.
			if(teamid==null || "0".equals(teamid)){
				Util.sendToast(this,R.string.daily_group_alert);
				break;
			}
			b.putString("mTask", teamid);
			b.putString("ids", updateIds(recContactsList));
			JumpToActivityForResult(ContactTaskSelectActivity.class, b,
					REQUEST_CODE_ADD_RECEVER);
			break;
		case R.id.start_value_tv:
			setTime(startTimeView);
			break;
		case R.id.end_value_tv:
			setTime(endTimeView);
			break;
		case R.id.task_group_ly:
			b.putString("flag", "1");
			JumpToActivityForResult(GroupListActivity.class, b,
					REQUEST_CODE_SELECT_REPEAT);
			break;
		case R.id.toolbar_right_button:
			atempSaveTask();
			break;
		}
	}

	/**
	 * Empties the list, the id string and the name views, and shows the alltv placeholder again.
	 */
	private void clearReceivers() {
		recContactsList.clear();
		recIds = "";
		recViewGroup.removeAllViews();
		alltv.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the picker at the time held in the view's tag. The callback writes both the display
	 * text and the new millis tag, so the tag must already be a Long before the first tap;
	 * initValues sets it.
	 */
	private void setTime(final TextView view) {
		Calendar calendar = Calendar.getInstance();
		long orig = (Long) view.getTag();
		calendar.setTimeInMillis(orig);
		new DateTimePickerDialog(CreateTaskActivity.this, calendar,
				new DateTimePickerDialog.ValueSetCallback() {

					@Override
					public void setValue(Calendar calendar) {
						view.setText(TimeUtil.getDateWeekTime(calendar
								.getTimeInMillis()));
						view.setTag(calendar.getTimeInMillis());
					}
				}).show();
	}

	private Calendar getDefaultStartTime() {
		return Calendar.getInstance();
	}

	private Calendar getDefaultEndTime() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over the date, so a start of 23:30 gives an end of 00:30 on the next
		// day.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		return calendar;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the form untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_SELECT_REPEAT:
			String name = data.getStringExtra("name");
			int teamid = data.getIntExtra("id", 0);
			// Picking a different team clears receivers first. For example, switching from team 5
			// to team 7 empties the list, while picking team 5 again keeps it.
			if (mTask.getTeamId() != teamid) {
				clearReceivers();
			}
			mTask.setTeamId(teamid);
			grouplist = (GroupList) data.getSerializableExtra("group");
			grouptv.setText(name);
			break;
		case REQUEST_CODE_ADD_RECEVER:
			@SuppressWarnings("unchecked")
			List<Contacts> newRecList = (List<Contacts>) data
					.getSerializableExtra("selectContactsList");
			// Only a non-empty result hides the placeholder; an empty list replaces the receivers
			// but leaves alltv as it was.
			if (newRecList != null && newRecList.size() > 0) {
				alltv.setVisibility(View.GONE);
			}
			updateReceivers(newRecList);
			break;
		}
	}

	/**
	 * Replaces the receivers rather than merging them: the list is cleared and refilled, recIds is
	 * recomputed and every contact gets a fresh name view. Null input changes nothing.
	 */
	private void updateReceivers(List<Contacts> newRecList) {
		if (newRecList != null) {
			if (recContactsList == null) {
				recContactsList = new ArrayList<Contacts>();
			} else {
				recContactsList.clear();
			}
			recContactsList.addAll(newRecList);
			recIds = updateIds(recContactsList);
			recViewGroup.removeAllViews();
			for (final Contacts contacts : recContactsList) {
				addContactToGroup(contacts, recViewGroup, recContactsList);
			}
		}
	}

	/**
	 * Puts a comma before each id and drops the first char. For ids 3 and 8 the buffer holds
	 * ",3,8" and the result is "3,8"; a null or empty list gives "".
	 */
	private String updateIds(List<Contacts> contactList) {
		if (contactList == null || contactList.size() == 0) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (Contacts c : contactList) {
				sb.append(",").append(c.getId());
			}
			return sb.substring(1);
		}
	}

	private void addContactToGroup(final Contacts contacts,
			final MessageViewGroup viewGroup, final List<Contacts> contactsList) {
		final TextView nameView = (TextView) mInflater.inflate(
				R.layout.task_name_view, null);
		nameView.setText(contacts.getName());
		// A tap removes the first contact with an equal id from the shared list, then removes this
		// view.
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Contacts cont : contactsList) {
					if (cont.getId().equals(contacts.getId())) {
						contactsList.remove(cont);
						break;
					}
				}
				viewGroup.removeView(nameView);
			}
		});
		viewGroup.addView(nameView);
		// This placeholder check runs only when a view is added, not when a view is tapped away.
		if (contactsList == null || contactsList.size() == 0) {
			alltv.setVisibility(View.VISIBLE);
		}
	}

}
