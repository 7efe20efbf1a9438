/*
 * Edits an existing group passed in as a serialized "group" extra, then sends either an update or
 * a delete request to the server. onCreate fills the form from that group. Clicks open pickers for
 * contacts, parent group, dates, state and logo, and each picker reports back through
 * onActivityResult. The results are kept in three contact lists, in view tags and in the GroupSend
 * request object mGroup. atempSaveGroup checks the form, copies it into mGroup and hands it to
 * saveGroup. The manager, receiver and cc lists stay disjoint: a contact already in one of them is
 * refused by the other two.
 */
package com.zallevan.offcieautomation.activity.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.activity.contact.ContactSelectOneActivity;
import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.daily.ImagePicTools;
import com.zallevan.offcieautomation.activity.mine.AttentionFragmentActivity;
import com.zallevan.offcieautomation.activity.mine.MyFragmentActivity;
import com.zallevan.offcieautomation.activity.personal.MessageListActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.send.DeleteObj;
import com.zallevan.offcieautomation.protocol.send.GroupSend;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.FileUtil;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.DateTimePickerDialog;
import com.zallevan.offcieautomation.widget.MessageViewGroup;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Works only after initValues has built mGroup from a non-null group. Most click and result
 * handlers write into mGroup or read group.getId().
 */
public class UpdateGroupActivity extends BaseActivity implements View.OnClickListener {
	// 请求码
	public static final int REQUEST_CODE_SELECT_REPEAT = 10;
	/**
	 * Request codes for the three multi-select contact pickers. onActivityResult uses them to tell
	 * which list a returned selection replaces.
	 */
	public static final int REQUEST_CODE_ADD_RECEVER = 20;
	public static final int REQUEST_CODE_ADD_CC = 30;
	public static final int REQUEST_CODE_ADD_MANAGER = 40;
	/**
	 * Request code for the parent-group picker. The result carries the parent's "name" and "id".
	 */
	private static final int REQUEST_CODE_ADD_PARENT = 50;

	/**
	 * Request codes for the logo flow: camera capture, gallery pick and crop. Camera and gallery
	 * results both lead to a crop request.
	 */
	private static final int NEW_PICTURE_REQUEST = 1;
	private static final int SELECT_PICTURE_REQUEST = 2;
	private static final int CUT_PICTURE_REQUEST = 3;

	/**
	 * Comma-joined id strings built by updateIds whenever the matching list is replaced.
	 */
	private String ccIds;
	private int userType = 0;
	private RelativeLayout maGroupContainer;
	private MessageViewGroup maViewGroup;
	private RelativeLayout recGroupContainer;
	private MessageViewGroup recViewGroup;
	private RelativeLayout ccGroupContainer;
	private MessageViewGroup ccViewGroup;
	private String maIds;
	private String recIds;
	private EditText content, name;
	// 班子负责人
	private TextView mtv;
	private RelativeLayout managerly, stately;

	/**
	 * The update request. It is created in initValues only when a group was passed, and then
	 * filled in field by field as the user edits.
	 */
	private GroupSend mGroup;
	private RelativeLayout parently;
	private TextView parenttv, noparent;
	private RelativeLayout photoly;
	private TextView logotv;
	private ImageView photoiv;

	private LayoutInflater mInflater;
	/**
	 * These list objects are cleared and refilled in place rather than replaced, because the chip
	 * click listeners from addContactToGroup keep references to them.
	 */
	private List<Contacts> recContactsList = new ArrayList<Contacts>();
	private List<Contacts> ccContactsList = new ArrayList<Contacts>();
	private List<Contacts> maContactsList = new ArrayList<Contacts>();
	protected ContactDataUpdate contactDataUpdate;
	private TextView statetv;
	private Button deletebtn;
	/**
	 * The group being edited, as received. Its id is used as the team id for both update and
	 * delete.
	 */
	private GroupList group;
	private TextView startTimeView;
	private TextView endTimeView;
	/**
	 * Set only when the camera option is chosen. onActivityResult crops it, and saveGroup deletes
	 * it after a successful save.
	 */
	private File tempPhotoFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_group);
		// userType defaults to 0 when the extra is absent.
		userType = getIntent().getIntExtra("userType", 0);
		group = (GroupList) getIntent().getSerializableExtra("group");
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactDataUpdate = new ContactDataUpdate(UpdateGroupActivity.this);

		initToolBar(getString(R.string.update_group_title));
		init();
		// initValues must run after init, because it writes into the views that init looks up.
		initValues();
	}

	protected void initToolBar(String text) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(text);
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.save);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	private void init() {
		parently = (RelativeLayout) findViewById(R.id.parent_group_ly);
		photoly = (RelativeLayout) findViewById(R.id.logo_ly);
		managerly = (RelativeLayout) findViewById(R.id.group_manager_ly);
		stately = (RelativeLayout) findViewById(R.id.group_state_ly);

		maViewGroup = new MessageViewGroup(this);
		recViewGroup = new MessageViewGroup(this);
		ccViewGroup = new MessageViewGroup(this);
		maGroupContainer = (RelativeLayout) findViewById(R.id.manager_group_container);
		recGroupContainer = (RelativeLayout) findViewById(R.id.reciever_group_container);
		ccGroupContainer = (RelativeLayout) findViewById(R.id.cc_group_container);
		maGroupContainer.addView(maViewGroup);
		recGroupContainer.addView(recViewGroup);
		ccGroupContainer.addView(ccViewGroup);

		findViewById(R.id.add_manager_iv).setOnClickListener(this);
		findViewById(R.id.add_receiver_iv).setOnClickListener(this);
		findViewById(R.id.add_cc_iv).setOnClickListener(this);
		noparent = (TextView) findViewById(R.id.parent_group_null);
		parenttv = (TextView) findViewById(R.id.parent_group_name);
		name = (EditText) findViewById(R.id.name_et);
		content = (EditText) findViewById(R.id.content_et);
		mtv = (TextView) findViewById(R.id.group_manager_name_tv);
		logotv = (TextView) findViewById(R.id.logo_tv);
		photoiv = (ImageView) findViewById(R.id.logo_photo);
		statetv = (TextView) findViewById(R.id.group_state_tv);
		deletebtn = (Button) findViewById(R.id.group_delete_button);
		startTimeView = (TextView) findViewById(R.id.start_value_tv);
		endTimeView = (TextView) findViewById(R.id.end_value_tv);

		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		photoly.setOnClickListener(this);
		managerly.setOnClickListener(this);
		stately.setOnClickListener(this);
		parently.setOnClickListener(this);
		parenttv.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
	}

	protected void initValues() {
		// With no group extra, the form stays empty and mGroup stays null.
		if (group != null) {
			if (group.isCanBeDeleted()) {
				deletebtn.setVisibility(View.VISIBLE);
			} else {
				deletebtn.setVisibility(View.GONE);
			}
			mGroup = new GroupSend();
			String parentName = group.getParentName();
			if (StringUtil.isNotBlank(parentName)) {
				noparent.setVisibility(View.GONE);
				parenttv.setText(parentName);
				// The parent id is copied only when a parent name exists. Otherwise mGroup keeps
				// the parent id a new GroupSend starts with.
				mGroup.setParentId(group.getParentId());
			} else {
				noparent.setVisibility(View.VISIBLE);
			}
			name.setText(group.getName());
			content.setText(group.getTarget());
			// This stores the starting state, so a save with no new state choice resends it
			// unchanged.
			mGroup.setState("" + group.getState());
			String[] states = getResources().getStringArray(R.array.group_state);
			// Group states run from 1 to 3 and map to array indexes 0 to 2. For example, state 2
			// shows states[1].
			statetv.setText(states[group.getState() - 1]);
			List<Contacts> defaultMas = group.getAuthorList();
			updateManagers(defaultMas);
			List<Contacts> defaultRecs = group.getUserList();
			updateReceivers(defaultRecs);
			// A group whose cc string is blank leaves the cc list empty, and its cc list is not
			// read.
			if (StringUtil.isNotBlank(group.getCcs())) {
				List<Contacts> defaultCcs = group.getCcList();
				updateCcs(defaultCcs);
			}
			startTimeView.setText(TimeUtil.getDateWeek(group.getStartTime()));
			// The tags hold the raw millisecond times. setTime and atempSaveGroup read them back
			// with a Long cast.
			startTimeView.setTag(group.getStartTime());
			endTimeView.setText(TimeUtil.getDateWeek(group.getEndTime()));
			endTimeView.setTag(group.getEndTime());
			if (StringUtil.isNotBlank(group.getLogo())) {
				// The logo URL is the server URL with its last "/segment" removed, followed by the
				// logo path. For example, a server URL "a/b" and logo "/x.png" give "a/x.png".
				ImageLoader.getInstance().displayImage(
						PrefName.getServerUrl().substring(0, PrefName.getServerUrl().lastIndexOf("/")) + group.getLogo(),
						photoiv, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						((ImageView) view).setImageResource(R.drawable.nophoto);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// The loaded logo is scaled to 160x160 and then rounded, the same size the
						// crop flow produces.
						Bitmap bm = ImageTool.zoomBitmap(bitmap, 160, 160);
						((ImageView) view).setImageBitmap(ImageTool.getRoundedBlodBitmap(bm));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A fresh bundle is made for every click, but only some cases fill it.
		Bundle bundle = new Bundle();
		switch (view.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.add_receiver_iv:
				// The current receivers are passed to the picker so it can show them as already
				// selected.
				bundle.putSerializable("selectContactsList", (Serializable) recContactsList);
				JumpToActivityForResult(ContactSelectTabActivity.class, bundle, REQUEST_CODE_ADD_RECEVER);
				break;
			case R.id.start_value_tv:
				setTime(startTimeView);
				break;
			case R.id.parent_group_ly:
				bundle.putBoolean("parent", true);
				// Passes this group's id to the group list, together with a flag that asks for a
				// parent choice.
				bundle.putLong("teamid", group.getId());
				JumpToActivityForResult(GroupListActivity.class, bundle, REQUEST_CODE_ADD_PARENT);
				break;
			case R.id.parent_group_name:
				// Tapping the parent name clears the parent. The id goes to 0, the text is blanked
				// and the "no parent" label comes back.
				mGroup.setParentId(0);
				parenttv.setText("");
				noparent.setVisibility(View.VISIBLE);
				break;
			case R.id.logo_ly:
				popupNewPhotoWindow();
				break;
			case R.id.group_manager_ly:
				// Opens the single-contact picker. Its answer is handled under
				// REQUEST_CODE_SELECT_REPEAT and appends one manager.
				JumpToActivityForResult(ContactSelectOneActivity.class, null, REQUEST_CODE_SELECT_REPEAT);
				break;
			case R.id.add_manager_iv:
				bundle.putSerializable("selectContactsList", (Serializable) maContactsList);
				JumpToActivityForResult(ContactSelectTabActivity.class, bundle, REQUEST_CODE_ADD_MANAGER);
				break;
			case R.id.add_cc_iv:
				bundle.putSerializable("selectContactsList", (Serializable) ccContactsList);
				JumpToActivityForResult(ContactSelectTabActivity.class, bundle, REQUEST_CODE_ADD_CC);
				break;
			case R.id.end_value_tv:
				setTime(endTimeView);
				break;
			case R.id.toolbar_right_button:
				atempSaveGroup();
				break;
			case R.id.group_state_ly:
				popupNewStateWindow();
				break;
			case R.id.group_delete_button:
				deleteWindow();
				break;
			default:
				break;
		}
	}


	/**
	 * 保存班子
	 */
	private void atempSaveGroup() {
		// Checks run in this order and stop at the first failure: name present and at most 40
		// chars, name not equal to the parent's name, target at most 1000 chars, at least one
		// manager, at least one receiver, then end time not before start time.
		String namestr = name.getText().toString();
		if (StringUtil.isBlank(namestr)) {
			Util.sendToast(UpdateGroupActivity.this, R.string.task_name_null_error);
			return;
		} else if (namestr.length() > 40) {
			Util.sendToast(UpdateGroupActivity.this, R.string.group_name_error);
			return;
		}
		String parentstr = parenttv.getText().toString();
		// This compares against the shown parent text. When no parent is set the text is empty,
		// and a blank name has already been rejected above, so the check cannot trip then.
		if (namestr.equals(parentstr)) {
			Util.sendToast(UpdateGroupActivity.this, R.string.parent_group_name_error);
			return;
		}
		String contentstr = content.getText().toString();
		if (contentstr.length() > 1000) {
			Util.sendToast(UpdateGroupActivity.this, R.string.group_target_error);
			return;
		}
		String managers = getNames(maContactsList);
		if (StringUtil.isBlank(managers)) {
			Util.sendToast(UpdateGroupActivity.this, R.string.group_manager_null_error);
			return;
		}
		String receivers = getNames(recContactsList);
		if (StringUtil.isBlank(receivers)) {
			Util.sendToast(UpdateGroupActivity.this, R.string.group_receiver_null_error);
			return;
		}
		mGroup.setName(name.getText().toString());
		mGroup.setTarget(content.getText().toString());
		mGroup.setAuthor(managers);
		String ccs = getNames(ccContactsList);
		// Both tags must hold Long values, set in initValues or by setTime, or the cast fails.
		long startTime = (Long) startTimeView.getTag();
		long endTime = (Long) endTimeView.getTag();
		if (endTime < startTime) {
			Util.sendToast(UpdateGroupActivity.this, R.string.meeting_cycle_alert);
			return;
		}
		// The state tag is set only by popupNewStateWindow. Without a new choice, the state copied
		// in initValues stays in mGroup.
		if (statetv.getTag() != null) {
			mGroup.setState("" + statetv.getTag());
		}
		mGroup.setStartTime(startTime);
		mGroup.setEndTime(endTime);
		mGroup.setCcs(ccs);
		mGroup.setPartners(receivers);
		mGroup.setLang(langString);
		mGroup.setToken(token);
		mGroup.setTeamId("" + group.getId());
		// The progress bar is shown inside saveGroup as well. The callbacks hide it.
		saveGroup(mGroup);
		showProgBar(getString(R.string.send_message_progress));
	}

	/**
	 * 更新班子信息
	 *
	 * @param addGroup
	 */
	@SuppressWarnings("deprecation")
	protected void saveGroup(GroupSend addGroup) {
		// Each of the three callbacks hides the progress bar. Only success closes the screen.
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object o) {
				Util.sendToast(UpdateGroupActivity.this, R.string.save_task_successful);
				if (tempPhotoFile != null) {
					// Removes the full-size camera capture once the update has gone through.
					tempPhotoFile.delete();
				}
				finish();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(UpdateGroupActivity.this, failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(UpdateGroupActivity.this, R.string.save_task_error);
				Util.print(error);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		// The update goes to the updateTeam endpoint with mode "file", where deleteGroup uses
		// "POST". The request carries the logo File that may have been set in onActivityResult.
		sendRequest(PrefName.getServerUrl() + "/taskhelper/team/updateTeam", addGroup,
				"file", ProtocolType.ADDGROUP, addTaskResult);
	}

	/**
	 * 删除班子
	 */
	private void deleteGroup() {
		// The delete request carries only the team id plus the token and language fields inherited
		// from BaseActivity.
		DeleteObj delGroup = new DeleteObj();
		delGroup.setTeamId(group.getId());
		delGroup.setToken(token);
		delGroup.setLang(langString);
		sendRequest(PrefName.getServerUrl() + "/taskhelper/team/deleteTeam", delGroup, "POST",
				ProtocolType.ONETASK, delGroupResult);
		showProgBar(getString(R.string.send_message_progress));
	}

	/**
	 * After a successful delete, this screen finishes and may first open the screen chosen by the
	 * "theFromActivity" preference.
	 */
	RequestResult delGroupResult = new RequestResult() {
		@Override
		public void onSuccess(Object o) {
			super.onSuccess(o);
			Util.sendToast(UpdateGroupActivity.this, getString(R.string.daily_delete_success));
			// 返回模块
			final int reActivity = mSharedPreferences.getInt("theFromActivity", 0);
			if (reActivity == 1) {
				JumpToActivity(AttentionFragmentActivity.class);
			} else if (reActivity == 2) {
				JumpToActivity(MyFragmentActivity.class);
			} else if (reActivity == 3) {
				JumpToActivity(MessageListActivity.class);
			}
			finish();
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			Util.sendToast(UpdateGroupActivity.this, failure);
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			Util.sendToast(UpdateGroupActivity.this, R.string.del_commen_failed);
			hideProgBar();
		}
	};

	/**
	 * 获取人员ID
	 *
	 * @param contactsList
	 * @return
	 */
	private String getNames(List<Contacts> contactsList) {
		// Joins contact ids, not names, with commas. For example, ids 3 and 7 build "3,7," and the
		// trailing comma is cut to give "3,7". Null or empty lists give "", which atempSaveGroup
		// treats as blank.
		String names = "";
		if (contactsList == null) {
			names = "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : contactsList) {
				sb.append(contacts.getId()).append(",");
			}
			if (sb.length() < 2)
				names = sb.toString();
			else
				names = sb.substring(0, sb.length() - 1);
		}
		return names;
	}

	private void setTime(final TextView view) {
		Calendar calendar = Calendar.getInstance();
		// The picker starts at the time stored in the view's tag. The tag must already be a Long.
		calendar.setTimeInMillis((Long) view.getTag());
		new DateTimePickerDialog(UpdateGroupActivity.this, calendar, true, new DateTimePickerDialog.ValueSetCallback() {

			@Override
			public void setValue(Calendar calendar) {
				view.setText(TimeUtil.getDateWeek(calendar.getTimeInMillis()));
				// The tag is updated along with the text, so atempSaveGroup reads the picked time.
				view.setTag(TimeUtil.getDateLong(calendar.getTimeInMillis()));
			}
		}).show();
	}

	private void addContactToGroup(final Contacts contacts, final MessageViewGroup viewGroup,
								   final List<Contacts> contactsList) {
		// Each contact is shown as its own inflated name chip. Tapping the chip removes the
		// contact.
		final TextView nameView = (TextView) mInflater.inflate(R.layout.task_name_view, null);
		nameView.setText(contacts.getName());
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes only the first entry whose id matches. The break also stops the for-each
				// loop right after the removal, so iteration does not continue over a list that
				// has just changed.
				for (Contacts contacts2 : contactsList) {
					if (contacts2.getId().equals(contacts.getId())) {
						contactsList.remove(contacts2);
						break;
					}
				}
				viewGroup.removeView(nameView);
			}
		});
		viewGroup.addView(nameView);
	}

	private void updateCcs(List<Contacts> newCcList) {
		// A null selection leaves the current ccs untouched. An empty list clears them.
		if (newCcList == null) {
			return;
		}
		if (ccContactsList == null)
			ccContactsList = new ArrayList<Contacts>();
		else
			ccContactsList.clear();
		ccContactsList.addAll(newCcList);
		ccIds = updateIds(ccContactsList);
		// All chips are rebuilt from the new list, so none are left over from the old one.
		ccViewGroup.removeAllViews();
		for (Contacts contacts : ccContactsList) {
			addContactToGroup(contacts, ccViewGroup, ccContactsList);
		}
	}

	private void updateReceivers(List<Contacts> newRecList) {
		// Same replace-in-place logic as updateCcs, applied to receivers.
		if (newRecList == null) {
			return;
		}
		if (recContactsList == null)
			recContactsList = new ArrayList<Contacts>();
		else
			recContactsList.clear();
		recContactsList.addAll(newRecList);
		recIds = updateIds(recContactsList);
		recViewGroup.removeAllViews();
		for (Contacts contacts : recContactsList) {
			addContactToGroup(contacts, recViewGroup, recContactsList);
		}
	}

	private void updateManagers(List<Contacts> newMaList) {
		// Same replace-in-place logic as updateCcs, applied to managers.
		if (newMaList == null) {
			return;
		}
		if (maContactsList == null)
			maContactsList = new ArrayList<Contacts>();
		else
			maContactsList.clear();
		maContactsList.addAll(newMaList);
		maIds = updateIds(maContactsList);
		maViewGroup.removeAllViews();
		for (Contacts contacts : maContactsList) {
			addContactToGroup(contacts, maViewGroup, maContactsList);
		}
	}

	private String updateIds(List<Contacts> contactList) {
		String ids = "";
		if (contactList == null || contactList.size() == 0) {
		} else {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : contactList) {
				// Each id gets a leading comma, and the first one is then dropped. For example,
				// ids 3 and 7 give ",3,7" and then "3,7". An empty list gives "".
				sb.append(",").append(contacts.getId());
			}
			ids = sb.length() > 1 ? sb.substring(1) : "";
		}
		return ids;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK)
			// 如果返回码是可以用的
			switch (requestCode) {
				case NEW_PICTURE_REQUEST: {
					try {
						// Blocks the UI thread for one second before the captured file is
						// refreshed and used.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FileUtil.refreshImageFile(this, tempPhotoFile);

					if (tempPhotoFile != null) {
						// The full camera image goes to the crop screen. The 160px square result
						// returns under CUT_PICTURE_REQUEST.
						startPhotoZoom(Uri.fromFile(tempPhotoFile), 160);
					}
				}
				break;
				case SELECT_PICTURE_REQUEST: {
					Bitmap newPhoto;
					// 从相册选取
					Uri uri;
					String filePath;
					// Without extras, the picked image is located by URI, resolved to a file path,
					// decoded for preview and also sent to the crop screen.
					if (data.getExtras() == null) {
						uri = data.getData();
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						this.sendBroadcast(intent);
						filePath = FileUtil.getPath(this, uri);
						// An unresolvable path leaves the switch without changing the preview or
						// the logo.
						if (StringUtil.isBlank(filePath))
							break;
						newPhoto = BitmapFactory.decodeFile(filePath);// 预览图片
						startPhotoZoom(Uri.fromFile(new File(filePath)), 160);
					} else {
						// With extras, the picker has already returned a bitmap in "data". It is
						// saved to a file through ImagePicTools.
						newPhoto = (Bitmap) data.getExtras().get("data");
						filePath = ImagePicTools.saveMsgCamera(this, newPhoto, resultCode);
					}
					showPhoto(newPhoto);
					// The logo is set to the uncropped file here. A later crop result replaces it.
					mGroup.setLogo(new File(filePath));
				}
				break;
				case CUT_PICTURE_REQUEST: {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// "data" holds the cropped bitmap, because startPhotoZoom asks for
						// return-data.
						Bitmap newPhoto = bundle.getParcelable("data");
						showPhoto(newPhoto);
						String filePath = ImagePicTools.saveMsgCamera(this, newPhoto, resultCode);
						mGroup.setLogo(new File(filePath));
					}
				}
				break;
				case REQUEST_CODE_SELECT_REPEAT: {
					if (data.hasExtra("selectContact")) {
						Contacts contacts = (Contacts) data.getSerializableExtra("selectContact");
						// The chosen contact becomes a manager only if it is in neither the
						// receivers nor the ccs. isUser returns true when the id is absent.
						if (isUser(contacts.getId(), recContactsList) && isUser(contacts.getId(), ccContactsList)) {
							mtv.setText(contacts.getName());
							mtv.setTag(contacts.getId());
							// The contact is appended only when it is not already a manager, so a
							// repeat pick adds no second chip.
							if (isUser(contacts.getId(), maContactsList)) {
								maContactsList.add(contacts);
								addContactToGroup(contacts, maViewGroup, maContactsList);
							}
						} else {
							Util.sendToast(this, contacts.getName() + getString(R.string.group_user_alert1));
						}
					}
				}
				break;
				case REQUEST_CODE_ADD_MANAGER: {
					List<Contacts> newMaList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
					// Drops contacts who already are receivers or ccs. A null or empty selection
					// becomes an empty list, so updateManagers then clears every manager.
					newMaList = maContactsList(newMaList);
					updateManagers(newMaList);
				}
				break;
				case REQUEST_CODE_ADD_RECEVER: {
					List<Contacts> newRecList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
					// Same filtering for receivers, against managers and ccs.
					newRecList = reContactsList(newRecList);
					updateReceivers(newRecList);
				}
				break;
				case REQUEST_CODE_ADD_CC: {
					List<Contacts> newCcList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
					// Same filtering for ccs, against managers and receivers.
					newCcList = ccContactsList(newCcList);
					updateCcs(newCcList);
				}
				break;
				case REQUEST_CODE_ADD_PARENT:
					String name = data.getStringExtra("name");
					// The parent id is read as an int, and 0 when absent. A blank name shows the
					// "no parent" label again.
					mGroup.setParentId(data.getIntExtra("id", 0));
					if (name != null && name.length() > 0) {
						noparent.setVisibility(View.GONE);
					} else {
						noparent.setVisibility(View.VISIBLE);
					}
					parenttv.setText(name);
					break;
				default:
					break;
			}
	}


	// 重新获取联系人，并去重
	private List<Contacts> maContactsList(List<Contacts> newMaList) {
		// Keeps the selected contacts that are in neither recContactsList nor ccContactsList and
		// names the rest in one toast. For example, picking A (a receiver) and B keeps [B] and
		// toasts "A" plus the alert text.
		List<Contacts> newList = new ArrayList<Contacts>();
		if (newMaList != null && newMaList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : newMaList) {
				String id = contacts.getId();
				if (isUser(id, recContactsList) && isUser(id, ccContactsList)) {
					newList.add(contacts);
				} else {
					sb.append(",").append(contacts.getName());
				}
			}
			if (sb.length() > 1) {
				Util.sendToast(this, sb.substring(1) + getString(R.string.group_user_alert1));
			}
		}
		return newList;
	}

	private List<Contacts> reContactsList(List<Contacts> newRecList) {
		// Mirror of maContactsList for receivers. Contacts already listed as managers or ccs are
		// refused.
		List<Contacts> newList = new ArrayList<Contacts>();
		if (newRecList != null && newRecList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : newRecList) {
				String id = contacts.getId();
				if (isUser(id, maContactsList) && isUser(id, ccContactsList)) {
					newList.add(contacts);
				} else {
					sb.append(",").append(contacts.getName());
				}
			}
			if (sb.length() > 1) {
				Util.sendToast(this, sb.substring(1) + getString(R.string.group_user_alert1));
			}
		}
		return newList;
	}

	private List<Contacts> ccContactsList(List<Contacts> newCcList) {
		// Mirror of maContactsList for ccs. Contacts already listed as managers or receivers are
		// refused.
		List<Contacts> newList = new ArrayList<Contacts>();
		if (newCcList != null && newCcList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : newCcList) {
				String id = contacts.getId();
				if (isUser(id, maContactsList) && isUser(id, recContactsList)) {
					newList.add(contacts);
				} else {
					sb.append(",").append(contacts.getName());
				}
			}
			if (sb.length() > 1) {
				Util.sendToast(this, sb.substring(1) + getString(R.string.group_user_alert1));
			}
		}
		return newList;
	}

	// 人员不在列表中时返回true
	private boolean isUser(String id, List<Contacts> userList) {
		// Starts at true, so a null or empty list counts as not containing the id. The id itself
		// must not be null.
		boolean result = true;
		if (userList != null && userList.size() > 0) {
			for (Contacts contacts : userList) {
				if (id.equals(contacts.getId())) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	// 图片调用方法
	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop activity for a square crop of size x size pixels. The bitmap comes
		// back in the result extras under CUT_PICTURE_REQUEST.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PICTURE_REQUEST);
	}

	private void showPhoto(Bitmap bitmap) {
		// Replaces the text placeholder with the image view and shows the bitmap rounded.
		photoiv.setVisibility(View.VISIBLE);
		logotv.setVisibility(View.GONE);

		photoiv.setImageBitmap(ImageTool.getRoundedBlodBitmap(bitmap));
	}

	// 选择照片
	private void popupNewPhotoWindow() {
		String keyList[] = { getString(R.string.personal_photo_popup_new_button_caption),
				getString(R.string.personal_photo_popup_select_button_caption) };
		new AlertDialog.Builder(this).setItems(keyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				switch (which) {
					// 从拍照获取
					case 0:
						// The camera writes the full image into tempPhotoFile. The
						// NEW_PICTURE_REQUEST branch then reads it back from that field.
						tempPhotoFile = FileUtil.getTempPhotoFile();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));

						startActivityForResult(intent, NEW_PICTURE_REQUEST);
						break;
					// 从相册选取
					case 1:
						// Opens an image chooser with the same 160px square crop extras. Whether a
						// bitmap or only a URI comes back decides the branch in
						// SELECT_PICTURE_REQUEST.
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						// crop为true是设置在开启的intent中设置显示的view可以剪裁
						intent.putExtra("crop", "true");
						// aspectX aspectY 是宽高的比例
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						// outputX,outputY 是剪裁图片的宽高
						intent.putExtra("outputX", 160);
						intent.putExtra("outputY", 160);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, SELECT_PICTURE_REQUEST);
						break;
					default:
						break;
				}

			}
		}).show();
	}

	// 状态选择
	private void popupNewStateWindow() {
		// The three options map to the state tags "1", "2" and "3", the same numbering initValues
		// uses to index the state array.
		String keyList[] = { getString(R.string.state_1), getString(R.string.state_2), getString(R.string.state_3) };
		new AlertDialog.Builder(this).setItems(keyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						statetv.setText(R.string.state_1);
						statetv.setTag("1");
						break;
					case 1:
						// 判断已结束班子是否可以结束状态修改
						if (group.isCanBeFinished()) {
							statetv.setText(R.string.state_2);
							statetv.setTag("2");
						} else
							Util.sendToast(UpdateGroupActivity.this, getString(R.string.group_cannot_finished));
						break;
					case 2:
						statetv.setText(R.string.state_3);
						statetv.setTag("3");
						break;
					default:
						break;
				}
			}
		}).show();
	}

	private void deleteWindow() {
		// Uses the app's own dialog widget. Only the confirm button starts deleteGroup, and the
		// cancel listener does nothing.
		new com.zallevan.offcieautomation.widget.AlertDialog(this).builder().setTitle(getString(R.string.alert_title_info))
				.setMsg(getString(R.string.group_delete_sign)).setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteGroup();
			}
		}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
	}
}
