/*
 * Edits an existing daily work report that arrives as a serialized TimeLine extra. initValues
 * fills the form from it, and the save button gathers the form into a DailyPro and posts it, with
 * any attached image paths, to the server's workreport update endpoint. Group, task, type and
 * receivers are picked in other activities and return through onActivityResult; view tags hold the
 * chosen ids, and the save reads those tags. Attached images live in static BimpTools lists shared
 * with the picker screens, and each onResume starts a thread that decodes new paths and messages
 * the main-thread handler to rebuild the grid. Because that state is static, it is cleared on a
 * successful save, on the back button and on the back key.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectOneActivity;
import com.zallevan.offcieautomation.baidumap.LocManage;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.protocol.send.DailyPro;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.FileUtil;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.AllGridViewBase;
import com.zallevan.offcieautomation.widget.DateTimePickerDialog;
import com.zallevan.offcieautomation.widget.GridViewBaseAdapter;
import com.zallevan.offcieautomation.widget.GridviewBase;
import com.zallevan.offcieautomation.widget.MessageViewGroup;
import com.zallevan.offcieautomation.widget.SlideSwitch;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as click listener for the toolbar and form rows, and as the grid's callback for adding,
 * querying and deleting images.
 */
public class UpdateDailyActivity extends BaseActivity implements View.OnClickListener, GridviewBase.IHandleGridView {

	/**
	 * Request code for the camera capture started in PhotoWindow; onActivityResult decodes the
	 * captured file under this code.
	 */
	private static final int NEW_PICTURE_REQUEST = 30;

	/**
	 * 请求选择部门请求码
	 */
	private static final int REQUEST_CODE_SELECT_REPEAT = 10;
	/**
	 * 请求增加接收人请求码
	 */
	private static final int REQUEST_CODE_ADD_RECEVER = 20;
	/**
	 * 请求选择事务类型请求码
	 */
	private static final int REQUEST_CODE_SELECT_TYPE = 40;
	/**
	 * 请求选择任务请求码
	 */
	private static final int REQUEST_CODE_SELECT_TASK = 50;
	/**
	 * 所有组件
	 */
	private EditText contentEditText;
	/**
	 * Rows that open the group, type and task pickers from onClick.
	 */
	private RelativeLayout grouply, typely, taskly;
	/**
	 * The save reads tags, not texts: datetv holds the report time as a Long, grouptv and tasktv
	 * hold the group and task ids, and typetv holds the type id.
	 */
	private TextView datetv, grouptv, typetv, tasktv, progresstv;
	private SlideSwitch importantsw;
	private EditText hourset;
	/**
	 * Its listener copies each value into progresstv, and the save parses progresstv.
	 */
	private SeekBar progresssb;

	/**
	 * 接收人列表
	 */
	private List<Contacts> recContactsList = new ArrayList<Contacts>();
	/**
	 * 接收人包裹视图
	 */
	private MessageViewGroup recViewGroup;
	/**
	 * 接受组上层容器
	 */
	private RelativeLayout recGroupContainer;
	/**
	 * 任务实体
	 */
	private DailyPro dailyPro;
	/**
	 * 接收人ID
	 */
	private String recIds;

	private GridviewBase gridView;

	/**
	 * Replaced with a new adapter each time the handler rebuilds the grid.
	 */
	private GridViewBaseAdapter adapter;
	private LayoutInflater mInflater;

	protected ContactDataUpdate contactDataUpdate;
	private GroupList grouplist;

	/**
	 * Set only when the group tag is non-null at save time; null or "" makes the category "2", any
	 * other value makes it "1".
	 */
	private String groupId;
	private TimeLine timeLine;// 详情实体
	/**
	 * One map per bitmap in BimpTools.bmp, with an empty text. initData replaces it with a new
	 * list, and delImage refills it in place.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * 定位工具类
	 */
	private LocManage mLocManage;

	/**
	 * The order matters: initViews creates the views and the handler used later, and dailyPro must
	 * exist before initValues sets its update time and before the location callback writes into
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_daily);

		// initValues reads this without a null check, so the screen needs the "timeLine" extra.
		timeLine = (TimeLine) getIntent().getSerializableExtra("timeLine");

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置标题
		initToolBar(getString(R.string.update_daily_title));

		initViews();
		dailyPro = new DailyPro();
		initValues();
		getLocation();
	}

	/**
	 * The back and save buttons are static fields of ToolBar, wired after the instance is built;
	 * both report to this activity's onClick.
	 */
	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.save);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	private void initViews() {
		// 获取控件引用
		contentEditText = (EditText) findViewById(R.id.daily_image_text);
		recViewGroup = new MessageViewGroup(this);
		recGroupContainer = (RelativeLayout) findViewById(R.id.reciever_group_container);
		recGroupContainer.addView(recViewGroup);
		findViewById(R.id.add_receiver_iv).setOnClickListener(this);
		grouply = (RelativeLayout) findViewById(R.id.daily_group_ly);
		typely = (RelativeLayout) findViewById(R.id.daily_type_ly);
		taskly = (RelativeLayout) findViewById(R.id.daily_task_ly);
		datetv = (TextView) findViewById(R.id.start_value_tv);
		grouptv = (TextView) findViewById(R.id.group_name_tv);
		typetv = (TextView) findViewById(R.id.type_name_tv);
		tasktv = (TextView) findViewById(R.id.task_name_tv);
		importantsw = (SlideSwitch) findViewById(R.id.important_sw);
		hourset = (EditText) findViewById(R.id.workinghours_et);
		progresssb = (SeekBar) findViewById(R.id.progress_seekbar);
		progresstv = (TextView) findViewById(R.id.progress_number_tv);// 百分点

		datetv.setOnClickListener(this);
		grouply.setOnClickListener(this);
		grouptv.setOnClickListener(this);
		typely.setOnClickListener(this);
		taskly.setOnClickListener(this);
		importantsw.setOnSwitchChangedListener(importantSwitchChange);

		progresssb.setOnSeekBarChangeListener(progressSeekBarChange);

		// Created in onCreate, so it already exists when onResume's loading thread posts to it.
		// Message 1 rebuilds the data list and the grid, then refreshes the adapter.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					initData();
					initView();
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Binds the grid to the current data list through a new adapter, with the add and delete icons
	 * and an image size of 9. It runs on every message 1 and relies on initData having just built
	 * data.
	 */
	private void initView() {
		gridView = (AllGridViewBase) findViewById(R.id.daily_gridview);
		adapter = new GridViewBaseAdapter(this, true);
		gridView.setAddImage(R.drawable.ico_plusphoto);
		gridView.setDelImage(R.drawable.ico_deletephoto);
		gridView.setImageSize(9);
		gridView.setAction(true);
		gridView.initData(false, data, adapter);
		gridView.setHandleGridView(this);
	}

	private void initData() {
		if (timeLine != null)
			timeLine.getWorkreportImgs();
			
		// Mirrors every decoded bitmap now in BimpTools.bmp.
		data = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < BimpTools.bmp.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(GridviewBase.IMAGE, BimpTools.bmp.get(i));
				map.put(GridviewBase.TEXT, "");
				data.add(map);
			}
	}

	/**
	 * 初始化控件值
	 */
	protected void initValues() {
		// Only importance 1 turns the switch on.
		importantsw.setChecked(getImportantState(timeLine.getImportant()));
		// 设置开始时间
		dailyPro.setUpdateTime(timeLine.getInserttime());
		datetv.setText(TimeUtil.getDateWeek(timeLine.getInserttime()));
		// The millis are stored as a Long, which setTime and atempSaveTask cast back.
		datetv.setTag(Long.valueOf(dailyPro.getUpdateTime()));
		contentEditText.setText(timeLine.getContent());

		String[] types = getResources().getStringArray(R.array.daily_state);
		// daily_state is one-based: state 1 shows the first entry and state 3 the third.
		typetv.setText(types[timeLine.getDailyState() - 1]);
		typetv.setTag(Integer.valueOf(timeLine.getDailyState()));
		grouptv.setText(timeLine.getTitle());
		tasktv.setText(timeLine.getTitle2());

		// -1 means no task or group. The tag then stays null, the save sends no id for it, and the
		// task row asks for a group first.
		if (timeLine.getFkTaskId() != -1) {
			tasktv.setTag(Integer.valueOf(timeLine.getFkTaskId()));
		}
		if (timeLine.getFkTemaId() != -1) {
			grouptv.setTag(Integer.valueOf(timeLine.getFkTemaId()));
		}

		// Receivers are resolved from the stored id string and shown through updateReceivers.
		if (StringUtil.isNotBlank(timeLine.getUsersId())) {
			ContactDataUpdate contactDataUpdate = new ContactDataUpdate(this);
			List<Contacts> defaultRecs = contactDataUpdate
					.getContactsListByIds(timeLine.getUsersId());
			updateReceivers(defaultRecs);
		}

		// Zero hours shows the hint instead of "0"; an empty field later fails to parse and is
		// saved as 0 hours.
		if (timeLine.getWorking_hours() == 0) {
			hourset.setHint("请输入工时");
		} else {
			hourset.setText(timeLine.getWorking_hours() + "");
		}

		progresssb.setProgress(timeLine.getProgress());
	}

	/**
	 * 获取重要状态
	 * 
	 * @return 是否重要
	 */
	private boolean getImportantState(int imp) {
		// Only 1 gives true; 0 and any other value give false.
		boolean state = false;
		switch (imp) {
		case 0:
			state = false;
			break;
		case 1:
			state = true;
			break;
		default:
			break;
		}
		return state;
	}

	/**
	 * 获取地理位置(经纬度和位置信息)
	 */
	private void getLocation() {
		// Only the address callback writes to dailyPro. A save that happens before it arrives, or
		// when the address is blank, carries no location.
		mLocManage = MyApplication.getLocManage();
		mLocManage.getLocation(gotLocCallBack);
	}

	/**
	 * 位置回调函数
	 */
	private LocManage.GotLocCallBack gotLocCallBack = new LocManage.GotLocCallBack() {
		@Override
		public void onGotLoc(double latitude, double longitude) {

		}

		@Override
		public void onGotLocalAddress(double latitude, double longitude,
				String address) {
			if (StringUtil.isNotBlank(address)) {
				// Stored as "latitude,longitude,address" in one string.
				dailyPro
						.setLocation(latitude + "," + longitude + "," + address);
			}

		}
	};

	/**
	 * 暂存任务
	 */
	private void atempSaveTask() {
		// A tag may be an Integer or a String, and toString covers both.
		if (tasktv.getTag() != null) {
			dailyPro.setTaskId(tasktv.getTag().toString());
		}
		// After a tap on the group name the tag is "", so groupId becomes "", team id "" is sent,
		// and the category is "2".
		if (grouptv.getTag() != null) {
			groupId = grouptv.getTag().toString();
			dailyPro.setTeamId(groupId);
		}
		dailyPro.setCategory(groupId == null || "".equals(groupId) ? "2" : "1");
		// The tag is an Integer from initValues or a String from the type picker; both parse.
		dailyPro.setType(Integer.parseInt(typetv.getTag().toString()));
		long date = (Long) datetv.getTag();
		dailyPro.setUpdateTime(date);
		String dailyContent = contentEditText.getText().toString();
		// 非空判断
		if (StringUtil.isBlank(dailyContent.trim())) {
			// Each rejection sets clickable back to true so the user can correct the form and save
			// again.
			Util.sendToast(this, R.string.task_content_null_error);
			clickable = true;
		} else if (contentEditText.getText().toString().length() > 3000) {
			Util.sendToast(this, R.string.daily_content_error);
			clickable = true;
		} else {
			dailyPro.setContent(dailyContent);
			// Receiver ids are rebuilt from the current list, so chips removed by tapping are left
			// out.
			dailyPro.setCcUsers(updateIds(recContactsList));
			dailyPro.setWorkreportId(timeLine.getFkWorkreportId() + "");
			long hours = 0;
			int pro = 0;
			// Both parses share one try block, progress first, so an hours field that does not
			// parse (for example when it is empty) leaves hours at 0 and keeps the progress.
			try {
				pro = Integer.parseInt(progresstv.getText().toString());
				hours = Long.parseLong(hourset.getText().toString());
			} catch (Exception e) {
			}
			// 工时超出范围时不保存
			if (hours < 0 || hours > 99999) {
				// Accepted range is 0 to 99999 inclusive; nothing is shown to the user, and only
				// the save button is re-enabled.
				clickable = true;
				return;
			}
			dailyPro.setWorking_hours(hours);
			dailyPro.setProgress(pro);

			dailyPro.setToken(token);
			dailyPro.setLang(langString);

			// Each path gets a leading comma, and the first character is then dropped:
			// ["/a.jpg","/b.jpg"] gives ",/a.jpg,/b.jpg" and then "/a.jpg,/b.jpg". With no images
			// the file field is left unset.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < BimpTools.paths.size(); i++) {
				sb.append(",").append(BimpTools.paths.get(i));
			}
			if (sb.length() > 1) {
				dailyPro.setFile(sb.substring(1));
			}
			saveDaily(dailyPro);
			showProgBar(getString(R.string.send_message_progress));
		}
	}

	/**
	 * Posts addDaily to the update endpoint using the "morefile" mode and ProtocolType.ADDDAILY.
	 * Success clears the shared image state and closes the screen; failure and error show a toast
	 * and re-enable save.
	 */
	protected void saveDaily(DailyPro addDaily) {

		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				// 删除图片
				if (tempPhotoFile != null)
					tempPhotoFile.delete();

				// The picked-image lists, counter and flag, and the kept text, are static and shared.
				// They are reset here, on the back button and on the back key, so the next screen
				// starts with no images and its own text.
				BimpTools.paths.clear();
				BimpTools.bmp.clear();
				BimpTools.decodedCount = 0;
				BimpTools.act_bool = true;
				msg = "";
				Util.sendToast(UpdateDailyActivity.this,
						R.string.save_task_successful);
				UpdateDailyActivity.this.finish();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(UpdateDailyActivity.this, failure);
				clickable = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(UpdateDailyActivity.this,
						R.string.save_task_error);
				// The user sees a generic message while the error text goes to the log.
				Util.print(error);
				clickable = true;
				hideProgBar();
			}
		};

		showProgBar(getString(R.string.send_message_progress));
		sendRequest(
				PrefName.getServerUrl() + "/taskhelper/workreport/update",
				addDaily, "morefile", ProtocolType.ADDDAILY, addTaskResult);
	}

	@Override
	public void onClick(View v) {
		// One bundle is shared by every case; only the picker cases fill it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			// Same reset of shared image state and kept text as after a successful save.
			BimpTools.paths.clear();
			BimpTools.bmp.clear();
			BimpTools.decodedCount = 0;
			BimpTools.act_bool = true;
			msg = "";
			finish();
			break;
		case R.id.daily_type_ly:// 跳转至事务类型选择界面
			JumpToActivityForResult(DailyTypeActivity.class, null,
					REQUEST_CODE_SELECT_TYPE);
			break;

		case R.id.daily_group_ly:// 跳转至部门选择界面
			// Passes flag "4" to the group picker as it stands.
			bundle.putString("flag", "4");
			JumpToActivityForResult(GroupSelectOneActivity.class, bundle,
					REQUEST_CODE_SELECT_REPEAT);
			break;

		case R.id.group_name_tv:
			// 清空任务数据
			grouptv.setText("");
			// Clears both group and task. The tags become "" rather than null, which the task row
			// and the save treat as no group.
			grouptv.setTag("");
			tasktv.setText("");
			tasktv.setTag("");
			break;
		case R.id.daily_task_ly:// 判断部门是否为空，不为空进入选择任务，为空提示先选择部门
			// The group tag may be an Integer id or a String of digits.
			if (grouptv.getTag() != null && !"".equals(grouptv.getTag())) {
				int tag = Integer.parseInt(grouptv.getTag().toString());
				bundle.putInt("teamId", tag);

				JumpToActivityForResult(DailyTaskActivity.class, bundle,
						REQUEST_CODE_SELECT_TASK);
			} else {
				Util.sendToast(this, getString(R.string.daily_group_alert));
			}
			break;

		case R.id.add_receiver_iv:// 跳转至选择联系人界面
			// Current receivers are sent under "selectContactsList", the same key the result is
			// read from.
			bundle.putSerializable("selectContactsList",
					(Serializable) recContactsList);
			JumpToActivityForResult(ContactSelectTabActivity.class, bundle,
					REQUEST_CODE_ADD_RECEVER);
			break;

		case R.id.start_value_tv:
			setTime(datetv);
			break;

		case R.id.toolbar_right_button:
			if (clickable) {
				// Cleared before the save, so a second tap sends nothing until a failure path sets
				// it back.
				clickable = false;
				atempSaveTask();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置时间
	 * 
	 * @param view
	 */
	private void setTime(final TextView view) {
		// The dialog starts at the time in the view's Long tag. On confirm, both the text and the
		// tag are replaced, and the save reads the tag.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((Long) view.getTag());
		DateTimePickerDialog pickerDialog = new DateTimePickerDialog(true,
				this, calendar, new DateTimePickerDialog.ValueSetCallback() {
					@Override
					public void setValue(Calendar calendar) {
						view.setText(TimeUtil.getDateWeek(calendar
								.getTimeInMillis()));
						view.setTag(calendar.getTimeInMillis());
					}
				});
		pickerDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_REPEAT:// 获取部门信息
				String name = data.getStringExtra("name");
				int id = data.getIntExtra("id", 0);
				String tg = grouptv.getTag() != null ? grouptv.getTag()
						.toString() : "";
				// 判断选择的部门是否未改变
				if (!tg.equals("" + id)) {
					tasktv.setTag("");
					tasktv.setText("");
				}
				grouptv.setTag(id);
				grouptv.setText(name);
				break;
			case NEW_PICTURE_REQUEST:
				// The captured temp file is decoded and passed to ImagePicTools.saveCamera; the
				// onResume that follows runs loading for any new paths.
				if (tempPhotoFile != null)
					try {
						Bitmap bitmap = BimpTools
								.revitionImageSize(tempPhotoFile.getPath());
						ImagePicTools.saveCamera(this, bitmap, resultCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			case REQUEST_CODE_ADD_RECEVER:// 获取联系人信息
				@SuppressWarnings("unchecked")
				List<Contacts> newRecList = (List<Contacts>) data
						.getSerializableExtra("selectContactsList");

				List<Contacts> newList = new ArrayList<Contacts>();
				// A null or empty result leaves newList empty, which clears every receiver.
				if (newRecList != null && newRecList.size() > 0) {
					for (Contacts contacts : newRecList) {
						// The current user is never kept as a receiver.
						if (!contacts.getId().equals(PrefName.getCurrUserId())) {
							newList.add(contacts);
						}
					}
				}
				updateReceivers(newList);
				break;
			case REQUEST_CODE_SELECT_TASK:// 获取任务信息
				String taskname = data.getStringExtra("name");
				// The task id is stored as an Integer tag.
				tasktv.setTag(data.getIntExtra("id", 0));
				tasktv.setText(taskname);
				break;
			case REQUEST_CODE_SELECT_TYPE:// 获取日程类型信息
				String type = data.getStringExtra("type");
				String typeId = data.getStringExtra("id");
				typetv.setText(type);
				// The type id arrives here as a String, unlike the Integer set in initValues.
				typetv.setTag(typeId);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更新接受人列表
	 * 
	 * @param newRecList
	 */
	private void updateReceivers(List<Contacts> newRecList) {
		// Null leaves the receivers unchanged. Otherwise the list is cleared and refilled in
		// place, the ids are recomputed and every chip is rebuilt.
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
	 * 选择所有的联系人ID字符串组合
	 * 
	 * @return
	 */
	private String updateIds(List<Contacts> contactList) {
		// Returns "" for a null or empty list; ids "3" and "7" give ",3,7", then "3,7".
		String contactsIds = "";
		if (contactList != null && contactList.size() != 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : contactList) {
				sb.append(",").append(contacts.getId());
			}
			contactsIds = sb.substring(1);
		}
		return contactsIds;
	}

	/**
	 * 增加单个联系人到包裹视图中
	 * 
	 * @param contacts
	 */
	private void addContactToGroup(final Contacts contacts,
			final MessageViewGroup viewGroup,
			final List<Contacts> contactsList) {

		final TextView nameView = (TextView) mInflater.inflate(
				R.layout.task_name_view, null);

		nameView.setText(contacts.getName());

		// Tapping a chip removes that contact from the list and removes the chip itself.
		nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (Contacts cont : contactsList) {
					if (cont.getId().equals(contacts.getId())) {
						contactsList.remove(cont);
						// Stopping right after the remove avoids a ConcurrentModificationException
						// from the for-each loop; only the first contact with a matching id is
						// removed.
						break;
					}
				}
				viewGroup.removeView(nameView);
			}
		});
		viewGroup.addView(nameView);
	}

	/**
	 * Static, so text typed before opening the photo picker can be put back by onResume; it is
	 * cleared when restored, after a successful save and on leaving.
	 */
	static String msg = "";

	@Override
	public void addImage() {
		// Blank text is not stored, so any earlier saved text stays.
		if (StringUtil.isNotBlank(contentEditText.getText().toString()))
			msg = contentEditText.getText().toString();
		PhotoWindow(this);
	}

	@Override
	public void queryImage(int position) {

	}

	/**
	 * The same position is removed from bmp and paths, and decodedCount is decremented, so that
	 * it still equals the size of paths. Otherwise a later loading() run would decode paths again.
	 */
	@Override
	public void delImage(int position) {
		BimpTools.bmp.remove(position);
		BimpTools.paths.remove(position);
		BimpTools.decodedCount--;
		// Rebuilt from the remaining bitmaps so grid positions match BimpTools indexes again.
		data.clear();
		for (int i = 0; i < BimpTools.bmp.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(GridviewBase.IMAGE, BimpTools.bmp.get(i));
			map.put(GridviewBase.TEXT, "");
			data.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Decodes the images added meanwhile: the first time, on return from the gallery, and on
		// return from the camera (its result comes before onResume).
		loading();
		// Restores text saved in addImage and puts the cursor at the end, once: text typed after
		// it is not overwritten on a later resume.
		if (StringUtil.isNotBlank(msg)) {
			contentEditText.setText(msg);
			contentEditText.setSelection(msg.length());
			msg = "";
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same reset as the back button; the default handling then runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BimpTools.paths.clear();
			BimpTools.bmp.clear();
			BimpTools.decodedCount = 0;
			BimpTools.act_bool = true;
			msg = "";
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs off the main thread. Decodes each path in BimpTools.paths from index
	 * BimpTools.decodedCount onward and posts message 1 after each one, so the grid fills in as
	 * images load; a path that does not decode is dropped from paths. It posts message 1 once more
	 * and stops when decodedCount equals the size of paths.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					// Also true at once when no path is pending, so the first resume still builds
					// the grid.
					if (BimpTools.decodedCount == BimpTools.paths.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					} else {
						try {
							String path = BimpTools.paths
									.get(BimpTools.decodedCount);
							System.out.println(path);
							Bitmap bm = BimpTools.revitionImageSize(path);
							BimpTools.bmp.add(bm);
							// The name is the last path segment minus its final extension:
							// "/x/a.b.jpg" gives "a.b.jpg", then "a.b".
							String fileName = path.substring(
									path.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");
							// The decoded bitmap is also written out by FileUtil.saveBitmap under
							// that name.
							FileUtil.saveBitmap(bm, fileName,UpdateDailyActivity.this);
							BimpTools.decodedCount++;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							// A path that does not decode is dropped, so the loop goes on.
							if (BimpTools.decodedCount < BimpTools.paths.size()) {
								BimpTools.paths.remove(BimpTools.decodedCount);
							}
						}
					}
				}
			}
		}).start();
	}

	private Handler handler;// 图片刷新handler

	/** 弹出添加照片按钮 */
	public void PhotoWindow(final Activity activity) {
		// Offers two choices: take a new photo or pick existing images.
		new AlertDialog.Builder(activity)
				.setItems(
						new String[] {
								activity.getString(R.string.popup_new_button_caption),
								activity.getString(R.string.popup_select_button_caption) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								switch (which) {
								case 0:
									// The camera writes into a new temp file, which
									// onActivityResult reads and a successful save deletes.
									tempPhotoFile = FileUtil.getTempPhotoFile();
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(tempPhotoFile));
									startActivityForResult(intent,
											NEW_PICTURE_REQUEST);
									break;

								case 1:
									// The picker is started without a result; its images come back
									// through BimpTools.paths and the next onResume's loading.
									intent.setClass(activity, ImagePicActivity.class);
									intent.setFlags(
											Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.setFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.startActivity(intent);
									break;
								}
							}
						}).show();
	}

	/**
	 * 照片临时文件
	 */
	private File tempPhotoFile = null;

	/**
	 * Guards the save button against sending twice; each failure path sets it back to true.
	 */
	private boolean clickable = true;

	/**
	 * 重要事件改变监听
	 */
	private SlideSwitch.OnSwitchChangedListener importantSwitchChange = new SlideSwitch.OnSwitchChangedListener() {
		@Override
		public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
			// Status 1 marks the report important (1); any other status gives 0.
			if (status == 1) {
				dailyPro.setImportant((short) 1);
			} else {
				dailyPro.setImportant((short) 0);
			}
		}
	};

	/**
	 * 进度条监听
	 */
	private SeekBar.OnSeekBarChangeListener progressSeekBarChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 得到进度条的值
			progresstv.setText(String.valueOf(seekBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
