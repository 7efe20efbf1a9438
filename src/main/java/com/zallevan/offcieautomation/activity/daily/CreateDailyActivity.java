/*
 * Screen for composing a daily work report: the text, date, group, task, type, importance,
 * progress, hours, receivers and images. Most choices are held as tags on text views and copied
 * into the DailyPro only when save is pressed, which then posts it to the server. Images go
 * through the static BimpTools lists: a background thread in loading() decodes each path in turn
 * and posts message 1 to the handler, which rebuilds the grid on the main thread. The static msg
 * keeps the typed text while the user is away picking an image. All these shared values are reset
 * on success and on either back exit.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectOneActivity;
import com.zallevan.offcieautomation.baidumap.LocManage;
import com.zallevan.offcieautomation.baidumap.LocManage.GotLocCallBack;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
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
import com.zallevan.offcieautomation.widget.GridviewBase.IHandleGridView;
import com.zallevan.offcieautomation.widget.MessageViewGroup;
import com.zallevan.offcieautomation.widget.SlideSwitch;
import com.zallevan.offcieautomation.widget.SlideSwitch.OnSwitchChangedListener;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * ClassName: CreateDailyActivity </br> Description: 创建日志界面 </br>
 * 
 */
public class CreateDailyActivity extends BaseActivity implements
		OnClickListener, IHandleGridView {

	/**
	 * 新增图片
	 */
	public static final int NEW_PICTURE_REQUEST = 30;

	/**
	 * Rows for the image grid, one map per decoded bitmap with an empty caption; rebuilt from
	 * BimpTools.bmp by initData and delImage.
	 */
	private ArrayList<HashMap<String, Object>> data;

	private GridViewBaseAdapter adapter;

	/**
	 * Content text kept across a trip to the camera or gallery: written by addImage, restored and
	 * cleared in onResume, and cleared on success and on exit. Being static, it outlives this
	 * activity instance.
	 */
	static String msg = "";

	/** 工作组选择 **/
	public static final int REQUEST_CODE_SELECT_REPEAT = 10;
	/** 新增接收人 **/
	public static final int REQUEST_CODE_ADD_RECEVER = 20;

	private LayoutInflater mInflater;

	/** 请求日志类型 */
	public static final int REQUEST_CODE_SELECT_TYPE = 40;

	/** 请求报告任务 */
	public static final int REQUEST_CODE_SELECT_TASK = 50;

	public static final String EXT_ADDED_TASK = "addedTask";

	private LocManage mLocManage;

	private DailyPro dailyPro;
	private EditText contentEditText;
	private MessageViewGroup recViewGroup;

	private GroupList grouplist;
	/**
	 * Current receivers. The contact picker gets this list, updateReceivers replaces its contents,
	 * tapping a name chip removes an entry, and save joins the ids into ccUsers.
	 */
	private List<Contacts> recContactsList = new ArrayList<Contacts>();
	private GridviewBase gridView;
	/**
	 * Comma-joined receiver ids, refreshed by updateReceivers.
	 */
	private String recIds;
	private RelativeLayout recGroupContainer;
	private RelativeLayout grouply;
	private RelativeLayout typely;
	private TextView tasktv;
	private RelativeLayout taskly;
	private TextView datetv;
	private TextView grouptv;
	private TextView typetv;
	private SlideSwitch importantsw;
	private TextView progresstv;
	private SeekBar progresssb;
	private EditText hourset;
	/**
	 * Created in initViews on the main thread; the loader thread posts what == 1 here after each
	 * decode and when it finishes.
	 */
	Handler handler;
	/**
	 * Camera output file, set when "new photo" is chosen, read when NEW_PICTURE_REQUEST returns,
	 * and deleted after a successful save.
	 */
	private File tempPhotoFile = null;
	/**
	 * Guards against a double save: onClick sets it false before atempSaveTask, and every path
	 * that does not finish the activity sets it true again.
	 */
	private boolean clickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_daily);
		// Optional preset group from the launching intent; may be null, in which case the group
		// starts empty.
		grouplist = (GroupList) this.getIntent().getSerializableExtra("group");
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initToolBar(getString(R.string.daily_title));
		initViews();
		// initViews must come first because initValues writes into the views it finds. dailyPro
		// must be assigned before getLocation, because the location callback writes into it.
		initValues(dailyPro = getDefaultTask());
		getLocation();
	}

	/**
	 * function: 初始化上方工具栏
	 * 
	 * @param title
	 */
	protected void initToolBar(String title) {
		// The ToolBar buttons are static fields, so they are wired after the toolbar is built for
		// this activity.
		new ToolBar(this).setToolbarCentreText(title);

		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setText(R.string.save);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	/**
	 * function: 初始化界面控件
	 */
	private void initViews() {
		contentEditText = (EditText) findViewById(R.id.daily_image_text);
		recViewGroup = new MessageViewGroup(this);
		recGroupContainer = (RelativeLayout) this
				.findViewById(R.id.reciever_group_container);
		recGroupContainer.addView(recViewGroup);

		// 新增接受人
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
		progresstv = (TextView) findViewById(R.id.progress_number_tv);

		datetv.setOnClickListener(this);
		grouply.setOnClickListener(this);
		typely.setOnClickListener(this);
		taskly.setOnClickListener(this);

		grouptv.setOnClickListener(this);

		importantsw.setOnSwitchChangedListener(importantSwitchChange);
		progresssb.setOnSeekBarChangeListener(progressSeekBarChange);

		// Message 1 rebuilds the grid rows and the grid itself; initView makes a new adapter each
		// time, so the notify below goes to that new adapter.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					initData();
					initView();
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * function: 初始化控件值
	 * 
	 * @param dailyPro
	 */
	protected void initValues(DailyPro dailyPro) {
		if (dailyPro != null) {
			// The date tag holds epoch millis as a Long; setTime and atempSaveTask cast it back to
			// Long.
			datetv.setText(TimeUtil.getDateWeek(dailyPro.getUpdateTime()));
			datetv.setTag(dailyPro.getUpdateTime());
			if (grouplist != null) {
				grouptv.setText(grouplist.getName());
				// The group tag holds the group id; save reads it as teamId, and the task picker
				// needs it.
				grouptv.setTag(grouplist.getId());
			}
		}
	}

	/**
	 * function: 获取默认保存任务
	 */
	private DailyPro getDefaultTask() {
		DailyPro task = new DailyPro();
		task.setUpdateTime(getDefaultStartTime().getTimeInMillis());
		return task;
	}

	/**
	 * function: 获取位置信息
	 */
	private void getLocation() {
		mLocManage = MyApplication.getLocManage();
		mLocManage.getLocation(gotLocCallBack);
	}

	/**
	 * function: 获取位置回调函数
	 */
	private GotLocCallBack gotLocCallBack = new GotLocCallBack() {

		@Override
		public void onGotLocalAddress(double lat, double lng, String address) {
			if (StringUtil.isNotBlank(address)) {
				// Stored as "lat,lng,address", e.g. 31.2, 121.5 and "Main St" give
				// "31.2,121.5,Main St". Nothing is stored when the address is blank.
				dailyPro.setLocation(lat + "," + lng + "," + address);
			}
		}

		@Override
		public void onGotLoc(double lat, double lng) {

		}
	};

	/**
	 * function: 校验并保存日志
	 */
	private void atempSaveTask() {
		// Task and group ids come from the view tags, with "" when unset. The type tag must hold a
		// numeric string before this point, since it is parsed as an int.
		dailyPro.setTaskId(tasktv.getTag() != null ? tasktv.getTag().toString() : "");
		dailyPro.setTeamId(grouptv.getTag() != null ? grouptv.getTag().toString() : "");
		dailyPro.setType(Integer.parseInt(typetv.getTag().toString()));
		// The date comes from the tag, not the shown text, so it keeps the exact millis picked in
		// setTime.
		long date = (Long) datetv.getTag();
		dailyPro.setUpdateTime(date);

		String dailyContent = contentEditText.getText().toString();
		// Blank content (after trimming) is rejected first; both rejections re-enable the save
		// button.
		if (StringUtil.isBlank(dailyContent.trim())) {
			Util.sendToast(this, R.string.task_content_null_error);
			clickable = true;
		} else if (dailyContent.length() > 3000) {
			Util.sendToast(this, R.string.daily_content_error);
			clickable = true;
		} else {
			dailyPro.setContent(dailyContent);
			dailyPro.setCcUsers(updateIds(recContactsList));

			// Both values fall back to 0. If the progress text fails to parse, the hours line is
			// never reached, so hours also stays 0 even when it is valid.
			long hours = 0;
			int pro = 0;
			try {
				pro = Integer.parseInt(progresstv.getText().toString());
				hours = Long.parseLong(hourset.getText().toString());
			} catch (Exception e) {}

			// A value outside 0..99999 aborts the save with no message. If the hours text does not
			// parse, hours stays 0.
			if (hours < 0L || hours > 99999L) {
				clickable = true;
				return;
			}
			dailyPro.setWorking_hours(hours);
			dailyPro.setProgress(pro);
			dailyPro.setToken(token);
			dailyPro.setLang(langString);

			// 拼接图片路径
			StringBuffer sb = new StringBuffer();
			// paths填充数据
			for (int i = 0; i < BimpTools.paths.size(); i++) {
				sb.append(",").append(BimpTools.paths.get(i));
			}
			// Paths are joined with a leading comma and the first one is dropped, e.g.
			// ["a.jpg","b.jpg"] gives "a.jpg,b.jpg". With no paths the file is left unset.
			if (sb.length() > 1) {
				dailyPro.setFile(sb.substring(1));
			}
			saveDaily(dailyPro);
			showProgBar(getString(R.string.send_message_progress));
		}
	}

	/**
	 * function: 将任务保存到服务器
	 * 
	 * @param addDaily
	 */
	protected void saveDaily(DailyPro addDaily) {
		// Only onSuccess finishes the screen; both failure callbacks show a toast, re-enable save
		// and hide the progress bar.
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object obj) {

				// 删除暂存文件
				if (tempPhotoFile != null) {
					// Success clears the shared image lists and the kept text so the next report
					// starts empty.
					tempPhotoFile.delete();
				}
				BimpTools.paths.clear();
				BimpTools.bmp.clear();
				BimpTools.decodedCount = 0;
				BimpTools.act_bool = true;
				msg = "";
				Util.sendToast(CreateDailyActivity.this, R.string.save_task_successful);
				finish();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(CreateDailyActivity.this, failure);
				clickable = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(CreateDailyActivity.this, R.string.save_task_error);
				clickable = true;
				Util.print(error);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		// The save endpoint is built from the configured server URL, and the DailyPro is sent as
		// the request body.
		String url = PrefName.getServerUrl() + "/taskhelper/workreport/save";
		sendRequest(url, addDaily, "morefile", ProtocolType.ADDDAILY, addTaskResult);
	}

	/**
	 * function: 获取日志日期的天数
	 */
	private String getMonthRepDay() {
		Calendar calendar = (Calendar) datetv.getTag();
		return "" + calendar.get(Calendar.DATE);
	}

	/**
	 * function: 获取选中联系人的ID
	 * 
	 * @param contactsList
	 */
	private String getNames(List<Contacts> contactsList) {
		// Joins ids with ";" and drops the last separator, e.g. ids 3 and 7 give "3;7". An empty
		// list gives "".
		if (contactsList == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (Contacts contacts : contactsList) {
			sb.append(contacts.getId()).append(";");
		}
		return sb.length() < 2 ? sb.toString() : sb.substring(0,
				sb.length() - 1);
	}

	/******************************************************************************
	 * function: 功能相关 function:
	 *****************************************************************************/
	/**
	 * function: 点击事件
	 */
	@Override
	public void onClick(View v) {
		// One bundle is shared by every case; only the branches that open a picker fill it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			// Leaving clears the shared picker state and the kept text so the next daily starts
			// with no images and no text.
			BimpTools.paths.clear();
			BimpTools.bmp.clear();
			BimpTools.decodedCount = 0;
			BimpTools.act_bool = true;
			msg = "";
			finish();
			break;
		case R.id.daily_type_ly:
			JumpToActivityForResult(DailyTypeActivity.class, null,
					REQUEST_CODE_SELECT_TYPE);
			break;
		case R.id.daily_group_ly:
			// The flag value "4" goes to the group picker as it stands.
			bundle.putString("flag", "4");
			JumpToActivityForResult(GroupSelectOneActivity.class, bundle,
					REQUEST_CODE_SELECT_REPEAT);
			break;
		case R.id.group_name_tv:
			// Tapping the group name clears the group and also the task, since a task is chosen
			// within a group.
			grouptv.setText("");
			grouptv.setTag("");
			tasktv.setText("");
			tasktv.setTag("");
			break;
		case R.id.daily_task_ly:
			// A task can only be picked after a group is set; the tag is "" after the group is
			// cleared.
			if (grouptv.getTag() == null || "".equals(grouptv.getTag())) {
				Util.sendToast(this,getString(R.string.daily_group_alert));
				break;
			}
			// The tag may be an Integer or a String, so it goes through toString before parsing.
			int tag = Integer.parseInt(grouptv.getTag().toString());
			bundle.putInt("teamId", tag);
			JumpToActivityForResult(DailyTaskActivity.class, bundle,
					REQUEST_CODE_SELECT_TASK);
			break;
		case R.id.add_receiver_iv:
			// The current receivers go to the picker under "selectContactsList", the same key the
			// result is read from.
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
				clickable = false;
				atempSaveTask();
			}
			break;
		}
	}

	/**
	 * Opens the date-time picker at the millis held in the view's tag, so the tag must already
	 * hold a Long.
	 */
	private void setTime(final TextView view) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((Long) view.getTag());

		DateTimePickerDialog dialog = new DateTimePickerDialog(true, this, calendar,
				new DateTimePickerDialog.ValueSetCallback() {

					@Override
					public void setValue(Calendar calendar) {
						// Text and tag are updated together, so the shown date and the saved
						// millis stay the same.
						view.setText(TimeUtil.getDateWeek(calendar.getTimeInMillis()));
						view.setTag(calendar.getTimeInMillis());
					}
				});
		dialog.show();
	}

	/**
	 * 获取开始默认时间
	 */
	private Calendar getDefaultStartTime() {
		return Calendar.getInstance();
	}

	/**
	 * 获取结束默认时间
	 */
	private Calendar getDefaultEndTime() {
		// Current time plus one hour, e.g. 23:30 rolls over to 00:30 of the next day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		return calendar;
	}

	/**
	 * function: 返回数据 function:
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing, because only RESULT_OK is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_REPEAT:
				String name = data.getStringExtra("name");
				// A missing id falls back to 0.
				int id = data.getIntExtra("id", 0);
				String idTag = grouptv.getTag() != null ? grouptv.getTag().toString() : "";
				// Tags are compared as strings because the tag may be an Integer or "". For
				// example, an old tag of 5 and a new id of 12 clear the task, while choosing 5
				// again keeps it.
				if (!idTag.equals(id + "")) {
					tasktv.setTag("");
					tasktv.setText("");
				}
				grouptv.setTag(id);
				grouptv.setText(name);
				break;
			case REQUEST_CODE_ADD_RECEVER:
				List<Contacts> newRecList = (List<Contacts>) data
						.getSerializableExtra("selectContactsList");
				List<Contacts> newList = new ArrayList<Contacts>();
				if (newRecList != null && newRecList.size() > 0) {
					for (Contacts contacts : newRecList) {
						// The current user is dropped from the receivers.
						if (contacts.getId().equals(PrefName.getCurrUserId()))
							continue;
						newList.add(contacts);
					}
				}

				// An empty selection still replaces the list, which removes every receiver.
				updateReceivers(newList);
				break;
			case REQUEST_CODE_SELECT_TASK:
				String taskname = data.getStringExtra("name");
				// The task tag is an Integer; save turns it into a string.
				tasktv.setTag(data.getIntExtra("id", 0));
				tasktv.setText(taskname);
				break;
			case REQUEST_CODE_SELECT_TYPE:
				String type = data.getStringExtra("type");
				String typeId = data.getStringExtra("id");
				typetv.setText(type);
				// The type tag is the id string that save parses as an int.
				typetv.setTag(typeId);
				break;
			// 新增图片
			case NEW_PICTURE_REQUEST:
				try {
					// If no temp file was set, nothing is added.
					if (tempPhotoFile != null) {
						Bitmap cameraBitmap = BimpTools
								.revitionImageSize(tempPhotoFile.getPath());
						ImagePicTools.saveCamera(this, cameraBitmap, resultCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}
	}

	/**
	 * function: 更新接受人
	 * 
	 * @param newRecList
	 */
	private void updateReceivers(List<Contacts> newRecList) {
		// Null leaves the receivers unchanged; otherwise the list is cleared and refilled, and the
		// name chips are rebuilt from it.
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
	 * function: 更新ID
	 * 
	 * @param contactList
	 */
	private String updateIds(List<Contacts> contactList) {
		String ids = "";
		// Comma-joined ids, e.g. 3 and 7 give ",3,7" and then "3,7". A null or empty list gives
		// "".
		if (contactList != null && contactList.size() != 0) {
			StringBuffer sb = new StringBuffer();
			for (Contacts contacts : contactList) {
				sb.append(",").append(contacts.getId());
			}
			ids = sb.substring(1);
		}
		return ids;
	}

	/**
	 * function: 添加联系人到组中
	 * 
	 * @param contacts
	 * @param viewGroup
	 * @param contactsList
	 */
	private void addContactToGroup(final Contacts contacts,
			final MessageViewGroup viewGroup, final List<Contacts> contactsList) {
		// Each receiver gets a name chip; tapping it removes the first contact with the same id
		// from the list, then removes the chip.
		final TextView nameView = (TextView) mInflater.inflate(
				R.layout.task_name_view, null);
		nameView.setText(contacts.getName());
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loop stops right after the removal, so the list is not iterated again after
				// it has changed.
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
	}

	/**
	 * function: 开关改变监听器
	 */
	private OnSwitchChangedListener importantSwitchChange = new OnSwitchChangedListener() {
		@Override
		public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
			// Status 1 marks the report important (1); any other status stores 0.
			if (status == 1) {
				dailyPro.setImportant((short) 1);
			} else {
				dailyPro.setImportant((short) 0);
			}
		}
	};

	/**
	 * function: 滚动条改变
	 */
	private OnSeekBarChangeListener progressSeekBarChange = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The text mirrors the bar's value, and save parses it back as the progress.
			progresstv.setText(String.valueOf(seekBar.getProgress()));
		}
	};

	/***************************************************
	 * function: 相册相关 function:
	 **************************************************/

	/**
	 * function: 初始化data数据，用于初始化显示界面
	 */
	private void initData() {
		// A new list on each call, built in bmp order, so row i shows bitmap i.
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < BimpTools.bmp.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(GridviewBase.IMAGE, BimpTools.bmp.get(i));
			map.put(GridviewBase.TEXT, "");
			data.add(map);
		}
	}

	/**
	 * function: 当它从挂起状态恢复为激活状态时被调用 ，也就是所谓的已经显示到前台时
	 */
	@Override
	protected void onResume() {
		// Decodes the images added meanwhile: the first time, on return from the gallery, and on
		// return from the camera (its result comes before onResume).
		loading();
		// Restores text saved by addImage and places the cursor at its end, once: text typed
		// after it is not overwritten on a later resume.
		if (StringUtil.isNotBlank(msg)) {
			contentEditText.setText(msg);
			contentEditText.setSelection(msg.length());
			msg = "";
		}
		super.onResume();
	}

	/**
	 * function: gridview初始化
	 */
	private void initView() {
		// The grid is given the add and delete icons and 9 as its image size, and this activity
		// handles its add and delete events.
		gridView = (AllGridViewBase) findViewById(R.id.daily_gridview);
		adapter = new GridViewBaseAdapter(this, true);
		gridView.setAddImage(R.drawable.ico_plusphoto);
		gridView.setDelImage(R.drawable.ico_deletephoto);
		gridView.setImageSize(9);
		gridView.setAction(true);
		gridView.initData(false, data, adapter);
		gridView.setHandleGridView(this);
	}

	/**
	 * function: 加载更多图片
	 */
	public void loading() {
		// Runs off the main thread on the shared static lists; it only touches the UI through
		// handler messages, one after each decoded image, so the grid fills in step by step.
		new Thread(new Runnable() {
			public void run() {
				// Each pass decodes the path at index decodedCount, appends it to bmp and then
				// advances decodedCount, so bmp[i] always pairs with paths[i]; a path that does not
				// decode is dropped from paths. The loop ends when every path left has a bitmap.
				while (true) {
					// When every path has a bitmap it posts once more and stops; with no paths it
					// posts at once.
					if (BimpTools.decodedCount == BimpTools.paths.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					} else {
						try {
							String path = BimpTools.paths.get(BimpTools.decodedCount);
							System.out.println(path);
							Bitmap bm = BimpTools.revitionImageSize(path);
							BimpTools.bmp.add(bm);
							// The saved bitmap is named after the path's file name without its
							// extension, e.g. "/sdcard/x/photo1.jpg" gives "photo1"; a name with no
							// extension is kept whole.
							String fileName = path.substring(
									path.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");
							FileUtil.saveBitmap(bm, fileName,
									CreateDailyActivity.this);
							BimpTools.decodedCount += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							// A path that does not decode is dropped, so the loop goes on.
							if (BimpTools.decodedCount < BimpTools.paths.size()) {
								// The index stays the same after the removal, so the next pass
								// tries the path that moved into this slot.
								BimpTools.paths.remove(BimpTools.decodedCount);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * function: 监听器监听返回事件 function:
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event still goes to super, so the default back handling runs after the reset.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back-key exit resets the shared image state and the kept text the same way as the
			// toolbar back button.
			BimpTools.paths.clear();
			BimpTools.bmp.clear();
			BimpTools.decodedCount = 0;
			BimpTools.act_bool = true;
			msg = "";
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * function: 添加图片 function:
	 */
	@Override
	public void addImage() {
		// Only non-blank text is kept, so an empty field does not clear an older kept value.
		if (StringUtil.isNotBlank(contentEditText.getText().toString())) {
			msg = contentEditText.getText().toString();
		}
		PhotoWindow(this);
	}

	/**
	 * function: GridView添加删除事件
	 */
	@Override
	public void delImage(int position) {
		// The same position is removed from bmp and paths, and decodedCount drops by one, so it
		// keeps equal to paths.size() and the loader does not redecode or skip a path.
		BimpTools.bmp.remove(position);
		BimpTools.paths.remove(position);
		BimpTools.decodedCount--;
		// The rows are rebuilt from bmp the same way as in initData, and then the adapter is told
		// to refresh.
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
	public void queryImage(int position) {

	}

	/**
	 * function: 相册弹出框
	 * 
	 * @param activity
	 */
	public void PhotoWindow(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(
				new String[] { activity.getString(R.string.popup_new_button_caption),
						activity.getString(R.string.popup_select_button_caption) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						switch (which) {
						// 新建
						case 0:
							// The camera writes to this temp file, and onActivityResult reads it
							// back under NEW_PICTURE_REQUEST.
							tempPhotoFile = FileUtil.getTempPhotoFile();
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempPhotoFile));
							startActivityForResult(intent, NEW_PICTURE_REQUEST);
							break;
						// 从相册
						case 1:
							// The gallery is opened with startActivity, so no result comes back
							// here; new images are picked up when onResume runs loading().
							intent.setClass(activity, ImagePicActivity.class);
							intent.setFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
							break;
						}

					}
				}).show();
	}

}
