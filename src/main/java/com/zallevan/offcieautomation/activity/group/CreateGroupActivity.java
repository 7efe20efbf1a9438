/*
 * Drives a form that builds a new group and posts it to the server. onCreate fills a GroupSend
 * with defaults: start now, end one day later, and the current user as author. It then wires the
 * views and shows those values. Pickers started from onClick answer through onActivityResult,
 * which filters and stores managers, receivers and cc contacts, the parent group and a logo image.
 * The three contact lists and mGroup are shared by the chips, the pickers and the save step.
 * Saving validates the form, copies the fields into mGroup and sends it; the save button is
 * enabled again only when the request fails.
 */
package com.zallevan.offcieautomation.activity.group;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.contact.ContactSelectOneActivity;
import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.daily.ImagePicTools;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.model.Contacts;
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
import java.util.Iterator;
import java.util.List;

public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes 1 to 3 run the logo flow (camera capture or gallery pick, then a square crop),
	 * and onActivityResult answers each of them.
	 */
	private static final int NEW_PICTURE_REQUEST = 1;
	private static final int SELECT_PICTURE_REQUEST = 2;
	private static final int CUT_PICTURE_REQUEST = 3;
	/** 选择管理者请求码 */
	public static final int REQUEST_CODE_SELECT_REPEAT = 10;
	/** 添加汇报目标请求码 */
	public static final int REQUEST_CODE_ADD_RECEVER = 20;
	/** 添加抄送请求码 */
	public static final int REQUEST_CODE_ADD_CC = 30;
	/** 添加管理请求码 */
	public static final int REQUEST_CODE_ADD_MANAGER = 40;
	/** 添加父组织请求码 */
	private static final int REQUEST_CODE_ADD_PARENT = 50;

	/**
	 * Set only when the camera option is chosen. The capture result crops this file, and a
	 * successful save deletes it.
	 */
	private File tempPhotoFile = null;
	private RelativeLayout ccGroupContainer;
	private EditText name;
	private EditText content;
	/**
	 * Each time view's tag holds the chosen time in milliseconds as a Long. setTime and the save
	 * step cast it back, so the tag must be set before either of them runs.
	 */
	private TextView startTimeView;// 起始时间
	private TextView endTimeView;// 结束时间
	private LayoutInflater mInflater;

	private TextView mtv;
	private TextView noparent;
	private TextView parenttv;
	private TextView logotv;
	/**
	 * Picker results are filtered so that a contact chosen through one picker is not already in
	 * another role's list. Each list object is cleared and refilled rather than replaced, because
	 * chip click listeners keep a reference to it.
	 */
	private List<Contacts> recContactsList = new ArrayList<Contacts>();
	private List<Contacts> ccContactsList = new ArrayList<Contacts>();
	private List<Contacts> maContactsList = new ArrayList<Contacts>();
	private MessageViewGroup ccViewGroup;
	private RelativeLayout recGroupContainer;
	private RelativeLayout maGroupContainer;
	/**
	 * ccIds, maIds and recIds hold semicolon-joined ids from updateIds. The save step builds its
	 * own comma-joined strings with getNames.
	 */
	private String ccIds;
	private RelativeLayout photoly;
	private RelativeLayout parently;
	private RelativeLayout managerly;
	private MessageViewGroup maViewGroup;
	private MessageViewGroup recViewGroup;
	/**
	 * The group being built. It is created in onCreate, updated by the parent and logo results,
	 * and filled with the form fields on save.
	 */
	private GroupSend mGroup;
	private String maIds;
	private String recIds;
	protected ContactDataUpdate contactDataUpdate;
	private ImageView photoiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// contactDataUpdate must exist before initValues resolves ids, and init must find the
		// views before initValues writes into them, so this order matters.
		contactDataUpdate = new ContactDataUpdate(this);
		initToolBar(getString(R.string.create_group_title));
		mGroup = getDefault();
		init();
		initValues(mGroup);

	}

	/**
	 * Points the toolbar's static back button and right button at this activity's onClick, and
	 * turns the right button into the visible save action.
	 */
	protected void initToolBar(String title) {
		ToolBar tb = new ToolBar(this);
		tb.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.save);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	/**
	 * Each MessageViewGroup is made in code and added into its container from the layout; the
	 * chips for that role go into it. The add icons open the multi-pick for their role.
	 */
	private void init() {
		parently = (RelativeLayout) findViewById(R.id.parent_group_ly);
		photoly = (RelativeLayout) findViewById(R.id.logo_ly);
		managerly = (RelativeLayout) findViewById(R.id.group_manager_ly);
		maViewGroup = new MessageViewGroup(CreateGroupActivity.this);
		recViewGroup = new MessageViewGroup(CreateGroupActivity.this);
		ccViewGroup = new MessageViewGroup(CreateGroupActivity.this);
		maGroupContainer = (RelativeLayout) findViewById(R.id.manager_group_container);
		recGroupContainer = (RelativeLayout) findViewById(R.id.reciever_group_container);
		ccGroupContainer = (RelativeLayout) findViewById(R.id.cc_group_container);
		maGroupContainer.addView(maViewGroup);
		recGroupContainer.addView(recViewGroup);
		ccGroupContainer.addView(ccViewGroup);
		findViewById(R.id.add_manager_iv).setOnClickListener(this);
		findViewById(R.id.add_receiver_iv).setOnClickListener(this);
		findViewById(R.id.add_cc_iv).setOnClickListener(this);
		noparent = (TextView) this.findViewById(R.id.parent_group_null);
		parenttv = (TextView) this.findViewById(R.id.parent_group_name);
		name = (EditText) this.findViewById(R.id.name_et);
		content = (EditText) this.findViewById(R.id.content_et);
		mtv = (TextView) this.findViewById(R.id.group_manager_name_tv);
		logotv = (TextView) this.findViewById(R.id.logo_tv);
		photoiv = (ImageView) this.findViewById(R.id.logo_photo);
		startTimeView = (TextView) this.findViewById(R.id.start_value_tv);
		endTimeView = (TextView) this.findViewById(R.id.end_value_tv);

		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		photoly.setOnClickListener(this);
		managerly.setOnClickListener(this);
		parently.setOnClickListener(this);
		parenttv.setOnClickListener(this);
	}

	/**
	 * Resolves the group's partner ids and author to contacts for the receiver and manager chips.
	 * It shows start and end through TimeUtil.getDateWeek and keeps the raw times in the view
	 * tags. A null group changes nothing.
	 */
	protected void initValues(GroupSend group) {
		if (group != null) {
			List<Contacts> reconts = contactDataUpdate.getContactsListByIds(group.getPartners());
			updateReceivers(reconts);
			List<Contacts> macontacts = contactDataUpdate.getContactsListByIds(group.getAuthor());
			updateMangers(macontacts);
			name.setText(group.getName());
			content.setText(group.getTarget());

			String start = TimeUtil.getDateWeek(group.getStartTime());
			String end = TimeUtil.getDateWeek(group.getEndTime());
			startTimeView.setText(start);
			startTimeView.setTag(group.getStartTime());
			endTimeView.setText(end);
			endTimeView.setTag(group.getEndTime());

			// If looking up the author's name throws, the manager label falls back to the
			// signed-in user's name and id.
			try {
				mtv.setText(contactDataUpdate.getContacts(group.getAuthor()).getName());
				mtv.setTag(group.getAuthor());
			} catch (Exception e) {
				mtv.setText(PrefName.getCurrUserName());
				mtv.setTag(PrefName.getCurrUserId());
			}
		}
	}

	/**
	 * The checks run in order, and the first failure shows a toast and returns: blank name, name
	 * over 20 characters, name equal to the shown parent name, target over 1000 characters, no
	 * managers, no receivers. For example, name "Sales" under parent "Sales" stops at the third
	 * check.
	 */
	private void atempSaveGroup() {

		String namestr = name.getText().toString();
		if (StringUtil.isBlank(namestr)) {
			Util.sendToast(this, R.string.task_name_null_error);
			return;
		} else if (namestr.length() > 20) {
			Util.sendToast(this, R.string.group_name_error);
			return;
		}
		String parentstr = parenttv.getText().toString();
		if (namestr.equals(parentstr)) {
			Util.sendToast(this, R.string.parent_group_name_error);
			return;
		}
		String targetstr = content.getText().toString();
		if (targetstr.length() > 1000) {
			Util.sendToast(this, R.string.group_target_error);
			return;
		}
		String managerstr=getNames(maContactsList);
		if (StringUtil.isBlank(managerstr)) {
			Util.sendToast(this, R.string.group_manager_null_error);
			return;
		}
		
		String recivers=getNames(recContactsList);
		if (StringUtil.isBlank(recivers)) {
			Util.sendToast(this, R.string.group_receiver_null_error);
			return;
		}
		// Name, target and author go into mGroup before the time check, so they stay set even when
		// that check fails.
		mGroup.setName(name.getText().toString());
		mGroup.setTarget(content.getText().toString());
		mGroup.setAuthor(managerstr);
		String cc=getNames(ccContactsList);

		// Unboxing assumes both tags hold a Long. If the end is before the start, a toast shows
		// and nothing is sent; equal times pass.
		long startTime = (Long) startTimeView.getTag();
		long endTime = (Long) endTimeView.getTag();
		if (endTime < startTime) {
			Util.sendToast(this, R.string.meeting_cycle_alert);
		} else {
			mGroup.setStartTime(startTime);
			mGroup.setEndTime(endTime);
			mGroup.setCcs(cc);
			mGroup.setPartners(recivers);
			mGroup.setLang(langString);
			mGroup.setToken(token);
			// The save button is disabled while the request is out, so another tap cannot send the
			// group again; a failure enables it again.
			ToolBar.right_text_btn.setEnabled(false);
			saveGroup(mGroup);
			showProgBar(getString(R.string.send_message_progress));
		}

	}

	/**
	 * On success it shows a toast, deletes any camera temp file and finishes. Both failure paths
	 * enable save again and hide the progress bar: onFailure shows the error text it receives, and
	 * OnErrorResult shows a fixed message and prints the raw error.
	 */
	protected void saveGroup(GroupSend addGroup) {
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				Util.sendToast(CreateGroupActivity.this, R.string.save_task_successful);
				if (tempPhotoFile != null) {
					tempPhotoFile.delete();
				}
				finish();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence error) {
				Util.sendToast(CreateGroupActivity.this, error);
				ToolBar.right_text_btn.setEnabled(true);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(CreateGroupActivity.this, R.string.save_task_error);
				Util.print(error);
				ToolBar.right_text_btn.setEnabled(true);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		// Posts the group to the createTeam path under the configured server URL, with the
		// ADDGROUP protocol type.
		sendRequest(PrefName.getServerUrl() + "/taskhelper/team/createTeam", addGroup, "file",
				ProtocolType.ADDGROUP, addTaskResult);
	}

	/**
	 * Joins the ids with commas and trims the trailing comma: ids "7" and "9" build "7,9," and
	 * return "7,9". A null or empty list gives "", which the save step treats as blank.
	 */
	private String getNames(List<Contacts> contactsList) {
		StringBuffer sb = new StringBuffer();
		if(contactsList==null){
			return "";
		}else{
			for(Contacts contacts:contactsList){
				sb.append(contacts.getId()).append(",");
			}
			return sb.length()<2?sb.toString():sb.substring(0, sb.length()-1);
		}
	}

	/**
	 * The default group starts now, ends 24 hours later by the calendar, and has the current
	 * user's id as author.
	 */
	private GroupSend getDefault() {
		GroupSend group = new GroupSend();
		group.setStartTime(getDefaultStartTime().getTimeInMillis());
		group.setEndTime(getDefaultEndTime().getTimeInMillis());
		group.setAuthor(userLongid);
		return group;
	}

	private Calendar getDefaultStartTime() {
		return Calendar.getInstance();
	}

	/**
	 * 初始化结束日期
	 */
	private Calendar getDefaultEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar;
	}

	/**
	 * Opens the picker at the time in the view's tag. On confirm, the view shows the date through
	 * getDateWeek, and the tag takes the value from TimeUtil.getDateLong, which is what save
	 * reads.
	 */
	private void setTime(final TextView view) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((Long) view.getTag());
		new DateTimePickerDialog(this, calendar, true, new DateTimePickerDialog.ValueSetCallback() {

			@Override
			public void setValue(Calendar calendar) {
				view.setText(TimeUtil.getDateWeek(calendar.getTimeInMillis()));
				view.setTag(TimeUtil.getDateLong(calendar.getTimeInMillis()));
			}
		}).show();
	}

	/**
	 * Dispatches on the view id. Each multi-pick sends the current role list under
	 * "selectContactsList", and its result comes back with the matching request code.
	 */
	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				this.finish();
				break;
			case R.id.add_receiver_iv:
				data.putSerializable("selectContactsList", (Serializable) recContactsList);
				JumpToActivityForResult(ContactSelectTabActivity.class, data, REQUEST_CODE_ADD_RECEVER);
				break;
			case R.id.start_value_tv:
				setTime(startTimeView);
				break;
			case R.id.parent_group_ly:
				data.putBoolean("parent", true);
				JumpToActivityForResult(GroupListActivity.class, data, REQUEST_CODE_ADD_PARENT);
				break;
			case R.id.parent_group_name:
				// Tapping the shown parent name clears the parent: the id goes to 0 and the "no
				// parent" label shows again.
				mGroup.setParentId(0);
				parenttv.setText("");
				noparent.setVisibility(View.VISIBLE);
				break;
			case R.id.logo_ly:
				popupNewPhotoWindow();
				break;
			case R.id.group_manager_ly:
				// The single manager pick takes no extras and answers under
				// REQUEST_CODE_SELECT_REPEAT.
				JumpToActivityForResult(ContactSelectOneActivity.class, null, REQUEST_CODE_SELECT_REPEAT);
				break;
			case R.id.add_manager_iv:
				data.putSerializable("selectContactsList", (Serializable) maContactsList);
				JumpToActivityForResult(ContactSelectTabActivity.class, data, REQUEST_CODE_ADD_MANAGER);
				break;
			case R.id.add_cc_iv:
				data.putSerializable("selectContactsList", (Serializable) ccContactsList);
				JumpToActivityForResult(ContactSelectTabActivity.class, data, REQUEST_CODE_ADD_CC);
				break;
			case R.id.end_value_tv:
				setTime(endTimeView);
				break;
			case R.id.toolbar_right_button:
				atempSaveGroup();
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces the cc list's contents, recomputes ccIds and rebuilds every chip. Null input leaves
	 * everything unchanged, and an empty list clears the role.
	 */
	private void updateCcs(List<Contacts> newCcList) {
		if (newCcList != null) {
			if (ccContactsList == null) {
				ccContactsList = new ArrayList<Contacts>();
			} else {
				ccContactsList.clear();
			}
			ccContactsList.addAll(newCcList);
			ccIds = updateIds(ccContactsList);
			ccViewGroup.removeAllViews();
			for (Contacts contacts : ccContactsList) {
				addContactToGroup(contacts, ccViewGroup, ccContactsList);
			}
		}
	}

	/**
	 * Does the same for receivers: a null list changes nothing, while an empty one removes every
	 * receiver and chip.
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
			for (Contacts contacts : recContactsList) {
				addContactToGroup(contacts, recViewGroup, recContactsList);
			}
		}
	}

	/**
	 * Does the same for managers, keeping the same list object that existing chip listeners hold.
	 */
	private void updateMangers(List<Contacts> newMaList) {
		if (newMaList != null) {
			if (maContactsList == null) {
				maContactsList = new ArrayList<Contacts>();
			} else {
				maContactsList.clear();
			}
			maContactsList.addAll(newMaList);
			maIds = updateIds(maContactsList);
			maViewGroup.removeAllViews();
			for (Contacts contacts : maContactsList) {
				addContactToGroup(contacts, maViewGroup, maContactsList);
			}
		}
	}

	/**
	 * Prefixes every id with ";" and drops the first character: ids 3 and 5 build ";3;5" and
	 * return "3;5". A null or empty list gives "".
	 */
	private String updateIds(List<Contacts> contactList) {
		String ids = "";
		if (contactList != null && contactList.size() != 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : contactList) {
				sb.append(";").append(contacts.getId());
			}
			ids = sb.substring(1);
		}
		return ids;
	}

	/**
	 * Inflates one name chip for a contact. Tapping the chip removes that contact from the given
	 * role list and the chip from its view group.
	 */
	private void addContactToGroup(final Contacts contacts, final MessageViewGroup viewGroup, final List<Contacts> contactsList) {
		final TextView nameView = (TextView) mInflater.inflate(R.layout.task_name_view, null);
		nameView.setText(contacts.getName());
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Iterator<Contacts> it = contactsList.iterator();
				while (it.hasNext()) {
					Contacts cont = it.next();
					// Only the first contact with a matching id is removed. The loop stops right
					// after list.remove, because the iterator must not be used after the list
					// changed that way.
					if (cont.getId().equals(contacts.getId())) {
						contactsList.remove(cont);
						break;
					}
				}
				viewGroup.removeView(nameView);
			}
		});
		viewGroup.addView(nameView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK answers are handled, so a cancelled picker or camera leaves the form as
		// it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_ADD_RECEVER:
					@SuppressWarnings("unchecked")
					List<Contacts> newRecList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
					// The filtered list replaces the receivers wholly, so if every pick is
					// rejected the receiver list ends up empty. The cc and manager results below
					// work the same way.
					List<Contacts> con = reContactsList(newRecList);
					updateReceivers(con);

					break;
				case REQUEST_CODE_ADD_CC:
					@SuppressWarnings("unchecked")
					List<Contacts> newCcList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
					List<Contacts> list = ccContactsList(newCcList);
					updateCcs(list);
					break;
				case REQUEST_CODE_ADD_MANAGER:
					@SuppressWarnings("unchecked")
					List<Contacts> newMaList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
					List<Contacts> alist = maContactsList(newMaList);
					updateMangers(alist);
					break;
				case REQUEST_CODE_SELECT_REPEAT:
					// The single pick becomes the shown manager, and joins the managers saved, only if
					// that person is not already a receiver or cc.
					if (data.hasExtra("selectContact")) {
						Contacts contacts = (Contacts) data.getSerializableExtra("selectContact");
						if (isUser(contacts.getId(), recContactsList) && isUser(contacts.getId(), ccContactsList)) {
							mtv.setText(contacts.getName());
							mtv.setTag(contacts.getId());
							if (isUser(contacts.getId(), maContactsList)) {
								maContactsList.add(contacts);
								addContactToGroup(contacts, maViewGroup, maContactsList);
							}
						} else {
							Util.sendToast(CreateGroupActivity.this, contacts.getName() + getString(R.string.group_user_alert1));
						}

					}
					break;
				case REQUEST_CODE_ADD_PARENT:
					String name = data.getStringExtra("name");
					// The parent id defaults to 0 when the extra is missing, and a missing or
					// empty name shows the "no parent" label.
					mGroup.setParentId(data.getIntExtra("id", 0));
					if (name != null && name.length() > 0) {
						noparent.setVisibility(View.GONE);
					} else {
						noparent.setVisibility(View.VISIBLE);
					}
					parenttv.setText(name);
					break;

				case NEW_PICTURE_REQUEST:
					try {
						// Waits one second on this thread, then refreshes the captured file
						// through FileUtil and opens the 160-pixel crop on it.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FileUtil.refreshImageFile(this, tempPhotoFile);
					if (tempPhotoFile != null) {
						startPhotoZoom(Uri.fromFile(tempPhotoFile), 160);
					}
					break;

				case SELECT_PICTURE_REQUEST:
					String filePath = null;
					Bitmap newPhoto = null;
					// Without extras, the URI is resolved to a file path; a blank path stops
					// handling with no change, and otherwise the file is decoded for preview and
					// sent to the crop. With extras, the returned bitmap is saved and set as the
					// logo right away, without a crop.
					if (data.getExtras() == null) {
						Uri uri = data.getData();
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
						filePath = FileUtil.getPath(this, uri);
						if (StringUtil.isBlank(filePath)) {
							return;
						}
						newPhoto = BitmapFactory.decodeFile(filePath);
						startPhotoZoom(Uri.fromFile(new File(filePath)), 160);
					} else {
						newPhoto = (Bitmap) data.getExtras().get("data");
						filePath = ImagePicTools.saveMsgCamera(this, newPhoto, resultCode);
						mGroup.setLogo(new File(filePath));
					}
					showPhoto(newPhoto);
					break;
				case CUT_PICTURE_REQUEST:
					// The crop returns its bitmap in extras, because startPhotoZoom asks for
					// return-data. It is shown, saved through ImagePicTools, and the saved file
					// becomes the logo.
					Bundle extras = data.getExtras();
					if (extras != null) {
						// 获取到裁剪后的图像
						Bitmap photo = extras.getParcelable("data");
						showPhoto(photo);
						String msgCamera = ImagePicTools.saveMsgCamera(this, photo, resultCode);
						mGroup.setLogo(new File(msgCamera));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Asks the crop activity for a 1:1 image of size by size pixels, and for the bitmap back in
	 * the result so that CUT_PICTURE_REQUEST can read it.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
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

	/**
	 * 显示圆角的组织标志
	 * 
	 * @param bitmap
	 *            照片信息
	 */
	private void showPhoto(Bitmap bitmap) {
		// 1.设置头像到页面上
		photoiv.setVisibility(View.VISIBLE);
		// The placeholder text hides once an image shows. The rounding is for display only; the
		// saved logo comes from the bitmap before rounding.
		logotv.setVisibility(View.GONE);
		photoiv.setImageBitmap(ImageTool.getRoundedBlodBitmap(bitmap));
	}

	/**
	 * 弹出拍照或选择图片的对话框
	 */
	private void popupNewPhotoWindow() {
		// Offers two choices: item 0 takes a new photo and item 1 picks an existing image.
		new AlertDialog.Builder(this).setItems(
				new String[] {
						getString(R.string.personal_photo_popup_new_button_caption),
						getString(R.string.personal_photo_popup_select_button_caption) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent newPhotoIntent = new Intent();
						switch (which) {
							case 0:
								// The temp file is kept in the field so that the capture result
								// and a successful save can both reach it.
								tempPhotoFile = FileUtil.getTempPhotoFile();
								newPhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								newPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
								startActivityForResult(newPhotoIntent, NEW_PICTURE_REQUEST);
								break;
							case 1:
								// The gallery choice also asks for a 160-pixel square crop. The
								// result handler accepts either a bitmap in extras or a bare URI.
								newPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
								newPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
								newPhotoIntent.setType("image/*");
								newPhotoIntent.putExtra("crop", "true");
								newPhotoIntent.putExtra("aspectX", 1);
								newPhotoIntent.putExtra("aspectY", 1);
								newPhotoIntent.putExtra("outputX", 160);
								newPhotoIntent.putExtra("outputY", 160);
								newPhotoIntent.putExtra("return-data", true);
								startActivityForResult(newPhotoIntent, SELECT_PICTURE_REQUEST);
								break;
							default:
								break;
						}
					}
				}).show();
	}

	/**
	 * Keeps picked receivers who are neither managers nor ccs. Rejected names are comma-joined
	 * into one toast: picks A and B, with B already a manager, keep A and report "B".
	 */
	private List<Contacts> reContactsList(List<Contacts> newRecList) {
		List<Contacts> contactses = new ArrayList<Contacts>();
		if (newRecList != null && newRecList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts c : newRecList) {
				String id = c.getId();
				if (isUser(id, maContactsList) && isUser(id, ccContactsList)) {
					contactses.add(c);
				} else {
					sb.append(",").append(c.getName());
				}
			}
			if (sb.length() > 1) {
				Util.sendToast(CreateGroupActivity.this, sb.substring(1) + getString(R.string.group_user_alert1));
			}
		}
		return contactses;
	}

	/**
	 * Keeps picked ccs who are neither managers nor receivers, and reports the rest in one toast
	 * the same way.
	 */
	private List<Contacts> ccContactsList(List<Contacts> newCcList) {
		List<Contacts> contactses = new ArrayList<Contacts>();
		if (newCcList != null && newCcList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts c : newCcList) {
				String id = c.getId();
				if (isUser(id, maContactsList) && isUser(id, recContactsList)) {
					contactses.add(c);
				} else {
					sb.append(",").append(c.getName());
				}
			}
			if (sb.length() > 1) {
				Util.sendToast(CreateGroupActivity.this, sb.substring(1) + getString(R.string.group_user_alert1));
			}
		}
		return contactses;
	}

	/**
	 * Keeps picked managers who are neither receivers nor ccs, and reports the rest in one toast
	 * the same way.
	 */
	private List<Contacts> maContactsList(List<Contacts> newMaList) {
		List<Contacts> contactses = new ArrayList<Contacts>();
		if (newMaList != null && newMaList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts c : newMaList) {
				String id = c.getId();
				if (isUser(id, recContactsList) && isUser(id, ccContactsList)) {
					contactses.add(c);
				} else {
					sb.append(",").append(c.getName());
				}
			}
			if (sb.length() > 1) {
				Util.sendToast(CreateGroupActivity.this, sb.substring(1) + getString(R.string.group_user_alert1));
			}
		}
		return contactses;
	}

	/**
	 * Returns true when no contact in the list has this id; a null or empty list also gives true.
	 * The id must not be null, because equals is called on it.
	 */
	private boolean isUser(String id, List<Contacts> list) {
		boolean ret = true;
		if (list != null && list.size() > 0) {
			for (Contacts c : list) {
				if (id.equals(c.getId())) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

}
