/*
 * Shows one group's details and lets the user switch the group's report messages on or off.
 * onCreate takes the group from the "group" extra when present (its id overrides "groupid"), binds
 * the views, builds the toolbar and POSTs getTeamById. The success callback replaces group, stores
 * teamReportMsg and isManager, rebuilds the toolbar and fills the views through service(). The
 * edit button sets isUpdate and opens UpdateGroupActivity, and onResume fetches the group again
 * when that flag is set. The message switch saves a preference and calls one of two server
 * endpoints, whose callback only hides the progress bar.
 */
package com.zallevan.offcieautomation.activity.group;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.protocol.result.GroupDetailResult;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.send.Groups;
import com.zallevan.offcieautomation.protocol.send.TaskGroup;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.widget.AlertDialog;
import com.zallevan.offcieautomation.widget.SlideSwitch;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

/**
 * 组详情
 */
public class GroupDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView parenttv;//组主
	private ImageView photo;//图标
	private TextView name;//主题
	private TextView content;//预期目标
	private TextView date;//起止日期
	private TextView state;//状态
	private TextView mtv;//负责人
	private TextView cctv;//抄送人
	private RelativeLayout attach;//附件
	private TextView attachtv;//附件
	private TextView starttv;
	private TextView endtv;

	private TextView ptv;//伙伴
	private SlideSwitch msgSwtich;

	/**
	 * Created in init() but not read anywhere else in this class.
	 */
	ContactDataUpdate contactDataUpdate;
	
	/**
	 * Starts as the intent's copy and is replaced by the server's copy on each successful detail
	 * fetch; service() dereferences it without a null check.
	 */
	private GroupList group;
	private int groupid;
	/**
	 * Report-message flag from the detail response; switchStatus() treats 1 as on and any other
	 * value as off.
	 */
	private int teamReportMsg;
	// 用户类型
	private int userType = 0;

	private String partner = "";
	private String ccs = "";

	/**
	 * Set when the edit screen is opened; onResume uses it to reload the details once.
	 */
	private boolean isUpdate = false;//是否更新过

	private boolean isManager = false;//是否管理员

private String msgFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		userType = getIntent().getIntExtra("userType", 0);
		group = (GroupList) getIntent().getSerializableExtra("group");
		groupid = getIntent().getIntExtra("groupid", 0);
		// When non-blank, this flag is sent with the detail request and makes a failed request
		// show a dialog that closes this screen.
		msgFlag=getIntent().getStringExtra("msgFlag");
		if (group != null) {
			groupid = group.getId();
		}
		init();
		initToolBar(getString(R.string.group_detail_title));
		getGroupDetail();
	}

	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		// Edit is offered to userType 1 or 5, or to a manager; isManager is false until the detail
		// response arrives.
		if (userType == 1 || userType == 5 || isManager) {
			ToolBar.right_text_btn.setText(R.string.edit);
			ToolBar.right_text_btn.setVisibility(View.VISIBLE);
			ToolBar.right_text_btn.setOnClickListener(this);
		} else {
			// Any other user gets no right-side actions.
			ToolBar.hideRightButton();
			ToolBar.hideRightTextButton();
		}
	}

	private void init() {
		contactDataUpdate=new ContactDataUpdate(this);
		parenttv = (TextView) findViewById(R.id.parent_name_tv);
		photo = (ImageView) findViewById(R.id.logo_photo);
		name = (TextView) findViewById(R.id.name_et);
		content = (TextView) findViewById(R.id.content_et);
		date = (TextView) findViewById(R.id.date_name_tv);
		state = (TextView) findViewById(R.id.state_name_tv);
		mtv = (TextView) findViewById(R.id.group_manager_name_tv);
		ptv = (TextView) findViewById(R.id.reciever_name_tv);
		cctv = (TextView) findViewById(R.id.cc_name_tv);
		msgSwtich = (SlideSwitch) findViewById(R.id.group_message_switch);
		msgSwtich.setOnSwitchChangedListener(messageSwitchChange);
		attach = (RelativeLayout) findViewById(R.id.group_attachment_ly);
		attach.setOnClickListener(this);
		attachtv = (TextView) findViewById(R.id.group_attachment_tv);
		starttv = (TextView) findViewById(R.id.start_value_tv);
		endtv = (TextView) findViewById(R.id.end_value_tv);

	}

	private void service() {
		// Fills every view from group, so it must run only after a successful detail fetch has set
		// group.
		parenttv.setText(group.getParentName());
		name.setText(group.getName());//主题
		content.setText(group.getTarget());//目标
		String[] states = getResources().getStringArray(R.array.group_state);
		// State is 1-based against the group_state array: state 1 shows the first entry and state
		// 2 the second.
		state.setText(states[group.getState()-1]);//状态
		String data = TimeUtil.getSimpleDateStr(group.getStartTime()) + getString(R.string.to)
				+ TimeUtil.getSimpleDateStr(group.getEndTime());
		date.setText(data);
		attachtv.setText(group.getFileCount() + "个");
		starttv.setText(TimeUtil.getDateWeek(group.getStartTime()));
		endtv.setText(TimeUtil.getDateWeek(group.getEndTime()));
		// The switch is set from teamReportMsg, not from the saved "groupDetailMessage"
		// preference.
		msgSwtich.setStatus(switchStatus(teamReportMsg));

		// Participants (user string 2) and cc users (user string 3) are set only when non-blank,
		// so a blank value leaves the layout's default text.
		if (StringUtil.isNotBlank(group.getUserString(2)))
			ptv.setText(group.getUserString(2));
		if (StringUtil.isNotBlank(group.getUserString(3)))
			cctv.setText(group.getUserString(3));
		mtv.setText(group.getAuthorName());
		if (StringUtil.isNotBlank(group.getLogo())) {// 有头像
			// The logo URL is the server URL cut at its last '/' plus the logo path, so a server
			// URL ending in /app/api gives a base ending in /app.
			ImageLoader.getInstance().displayImage(
					PrefName.getServerUrl().substring(
							0,
							PrefName.getServerUrl()
									.lastIndexOf("/"))
							+ group.getLogo(), photo,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							((ImageView) view)
									.setImageResource(R.drawable.nophoto);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							// The bitmap is scaled to 160x160 before it is rounded, so every logo
							// is drawn at the same size.
							bitmap = ImageTool
									.zoomBitmap(bitmap, 160, 160);
							((ImageView) view)
									.setImageBitmap(ImageTool
											.getRoundedBlodBitmap(bitmap));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.group_attachment_ly:// 附件
			bundle.putSerializable("group", group);
			JumpToActivity(GroupAttachmentActivity.class, bundle);
			break;
		case R.id.toolbar_right_button:
			// isUpdate is set before this screen finishes, and the edit screen gets both the group
			// and userType.
			isUpdate = true;
			bundle.putSerializable("group", group);
			bundle.putInt("userType", userType);
			JumpToActivity(UpdateGroupActivity.class, bundle);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 根据组ID获取组详情
	 */

	private void getGroupDetail() {
		// Builds the getTeamById request from groupid and the base class's token and language,
		// then shows the loading bar until a callback hides it.
		TaskGroup taskGroup = new TaskGroup();
		taskGroup.setTeamId(groupid);
		taskGroup.setToken(token);
		taskGroup.setLang(langString);
		if(StringUtil.isNotBlank(msgFlag))
			taskGroup.setMsgFlag(msgFlag);
		sendRequest(serverUrl
				+ "/taskhelper/team/getTeamById", taskGroup,
				"POST", ProtocolType.GROUPDETAIL, requestResult);
		showProgBar(getString(R.string.loading_title));
	}

	RequestResult requestResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPDETAIL;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			GroupDetailResult result = (GroupDetailResult) object;
			// All four values come from the same response object; canBeFinished is copied onto
			// group because it arrives beside the group info rather than inside it.
			group = result.getData().getResObj().getGroupInfo();
			teamReportMsg=result.getData().getResObj().getTeamReportMsg();
			group.setCanBeFinished(result.getData().getResObj().isCanBeFinished());
			isManager=result.getData().getResObj().isManager();
			// The toolbar is rebuilt only after isManager is set, so the edit button reflects the
			// manager flag.
			initToolBar(getString(R.string.group_detail_title));
			service();
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
// A failure shows the message window only when the screen was opened with msgFlag, and that window
// closes the screen.
if(StringUtil.isNotBlank(msgFlag)) {
	showMessageWindow(failure.toString());
}
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			hideProgBar();
		}
	};

	/**
	 * Shared by turnOnSwitch and turnOffSwitch; each outcome only hides the progress bar.
	 */
	RequestResult statusResult = new RequestResult() {
		
		
		@Override
		public ProtocolType getType() {
			return ProtocolType.ONETASK;
		}

		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			hideProgBar();
		}
	};
	
	private SlideSwitch.OnSwitchChangedListener messageSwitchChange = new SlideSwitch.OnSwitchChangedListener() {
		@Override
		public void onSwitchChanged(SlideSwitch obj, int status) {
			// Status 1 means on: the choice is saved under "groupDetailMessage" before the
			// matching request is sent.
			if (status == 1) {
				mSharedPreferences.edit()
						.putBoolean("groupDetailMessage", true)
						.commit();
				turnOnSwitch();
			} else {
				mSharedPreferences.edit()
						.putBoolean("groupDetailMessage", false)
						.commit();
				turnOffSwitch();
			}
		}
	};

	/**
	 * Turns the server's int flag into the switch state: 1 gives true, 0 and any other value give
	 * false.
	 */
	private boolean switchStatus(int status){
		switch (status) {
		case 1:
			return true;
		case 0:
			return false;
		default:
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the fetch, so each edit triggers exactly one reload.
		if (isUpdate) {
			isUpdate = false;
			getGroupDetail();
		}
	}

	private void showMessageWindow(String error) {
		// Not cancelable, so the user has to press the button, and pressing it closes this screen.
		new AlertDialog(this).builder().setTitle(getString(R.string.alert_title_info)).setMsg(error).setCancelable(false)
				.setNegativeButton(getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						return;
					}
				}).show();
	}

	/**
	 * Sends the group id with the token and language to turnOnReportMsg; turnOffSwitch builds the
	 * same request for turnOffReportMsg.
	 */
	private void turnOnSwitch(){
		Groups groupSend=new Groups();
		groupSend.setToken(token);
		groupSend.setLang(langString);
		groupSend.setTeamId(groupid);
		sendRequest(serverUrl
				+ "/taskhelper/userMsgCfg/turnOnReportMsg", groupSend,
				"POST", ProtocolType.ONETASK, statusResult);
		showProgBar(getString(R.string.loading_title));
	}

	private void turnOffSwitch(){
		Groups groupSend=new Groups();
		groupSend.setToken(token);
		groupSend.setLang(langString);
		groupSend.setTeamId(groupid);
		sendRequest(serverUrl
				+ "/taskhelper/userMsgCfg/turnOffReportMsg", groupSend,
				"POST", ProtocolType.ONETASK, statusResult);
		showProgBar(getString(R.string.loading_title));
	}
}
