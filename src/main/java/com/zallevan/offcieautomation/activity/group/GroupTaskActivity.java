/*
 * Shows one team: a header with its logo, name, state, date range and target, and three tabs
 * (tasks, reports, attachments) that swap fragments in one container. onCreate reads the team from
 * the intent and posts a load request. When that request succeeds, the response replaces the team
 * and task list, and service() fills the header and shows the task tab. Fragments talk back
 * through mHandler: message 0 opens the comment bar for a task id, and 1 and 2 set or clear
 * isUpdate, which onResume checks to reload the team. A sent comment is appended to its task in
 * the local list and the task tab is rebuilt, without a reload.
 */
package com.zallevan.offcieautomation.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.activity.daily.CreateDailyActivity;
import com.zallevan.offcieautomation.activity.task.CreateTaskActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReviewObj;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReviewResult;
import com.zallevan.offcieautomation.protocol.result.ReviewResult;
import com.zallevan.offcieautomation.protocol.send.DailyReview;
import com.zallevan.offcieautomation.protocol.send.TaskGroup;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTaskActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts as the "group" intent extra and is replaced by the team the server returns on every
	 * load; its id keys each reload.
	 */
	private GroupList group;
	/**
	 * Null until the first load succeeds, so anything that reads it must check for null first.
	 */
	private GroupTaskReviewObj reviewObj;
	private GroupTaskReview taskReview;
	/**
	 * Handed to the task fragment by reference. Each load puts the server's list here, so a
	 * fragment holding the old list sees new data only after service() injects it again.
	 */
	private List<GroupTaskReview> list = new ArrayList<GroupTaskReview>();
	// 参数
	private LinearLayout divly, reviewly;// 分享菜单
	private TextView datetv, contenttv, titletv, statetv;
	private ImageView photo;
	private RelativeLayout headerly;// 头部
	// 标签
	private RadioGroup radioGroup;// 分组
	private RadioButton rgLeft, rgMiddle, rgRight;// rg_left任务，rg_middle汇报，rg_right附件
	// Fragment
	private FragmentManager fManager;// 管理类
	private FragmentTransaction fTransaction;
	private GroupTaskFragment taskFragment;// 任务
	private GroupReportFragment reportFragment;// 汇报
	private GroupAttachmentFragment attachmentFragment;// 附件
	private String pager;// 从哪个页面跳转
	private EditText contentEditText;// 输入框
	private ImageView sendBtn;
	/**
	 * Reply target sent with each comment; both are reset to "" after a comment is sent
	 * successfully.
	 */
	private String id = "", rname = "";// 回复用户
	/**
	 * Task that the next comment belongs to. Message 0 sets it, and it is reset to 0 once the new
	 * comment has been added to that task.
	 */
	private int taskId = 0;
	/**
	 * When true, the next onResume reloads the team and clears this flag.
	 */
	private boolean isUpdate = false;// 页面是否跳转
	/**
	 * Key 1 present means the "only my tasks" filter is on. The same map is given to every task
	 * fragment instance, so the filter survives the fragment being rebuilt.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	// 0：弹出评论输入框，1：标记需要刷新，2：取消刷新
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// msg.obj must hold the task id as text; a value that is not a whole number throws
				// NumberFormatException here.
				taskId = Integer.parseInt(msg.obj.toString());
				showPopWindow();
				break;
			case 1:
				isUpdate = true;
				break;
			case 2:
				isUpdate = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_task);
		// The "group" extra is required, because group.getName() and group.getId() are used right
		// away.
		group = (GroupList) getIntent().getSerializableExtra("group");
		pager = getIntent().getStringExtra("pager");
		taskReview = new GroupTaskReview();
		initToolBar(group.getName());
		init();
		// The header and tabs stay unset until this request returns, because service() runs only
		// on success.
		getGroupTask(group.getId());
	}

	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		// A pager of "2" or "3" hides the create button. Any other value, null included, shows it,
		// because equals is called on the literal.
		if (!"2".equals(pager) && !"3".equals(pager)) {
			toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
			ToolBar.right_btn.setOnClickListener(this);
		}
	}

	private void init() {
		divly = (LinearLayout) findViewById(R.id.group_dialog_bg);
		reviewly = (LinearLayout) findViewById(R.id.work_moment_review_ly);
		// 输入内容布局
		contentEditText = (EditText) findViewById(R.id.daily_detail_input_edit);// 请输入评论!
		sendBtn = (ImageView) findViewById(R.id.daily_detail_send_btn);
		sendBtn.setOnClickListener(this);
		initHeader();
		// 修改Fragment
		radioGroup = (RadioGroup) findViewById(R.id.group_task_f_rg);
		rgLeft = (RadioButton) findViewById(R.id.group_task_left_task);
		rgMiddle = (RadioButton) findViewById(R.id.group_task_middle_report);
		rgRight = (RadioButton) findViewById(R.id.group_task_right_attachment);
		// 定义RadioGroup的状态改变事件
		radioGroup.setOnCheckedChangeListener(viewTypeChange);
		// 初始化Fragment管理类
		fManager = getFragmentManager();
	}

	/**
	 * Runs after each successful load and after each sent comment. It refills the header and
	 * rebuilds the task tab with the current list and team.
	 */
	private void service() {
		initHeaderValue(group);
		setDefaultFragment();
	}

	private void showchild() {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTaskComments() != null
					&& list.get(i).getTaskComments().size() > 0) {
			}
		}
	}

	// 初始化头部
	private void initHeader() {
		photo = (ImageView) findViewById(R.id.group_task_header_photo);
		titletv = (TextView) findViewById(R.id.group_task_header_name);
		statetv = (TextView) findViewById(R.id.group_task_header_state);
		contenttv = (TextView) findViewById(R.id.group_task_header_tv);
		datetv = (TextView) findViewById(R.id.group_task_header_date);
		contenttv.setMovementMethod(new ScrollingMovementMethod());
		headerly = (RelativeLayout) findViewById(R.id.group_task_header_ly);
		headerly.setOnClickListener(this);

	}

	private void initHeaderValue(GroupList group) {
		// 头像
		if (StringUtil.isNotBlank(group.getLogo())) {
			ImageLoader.getInstance().displayImage(
					PrefName.getServerUrl().substring(0,
							PrefName.getServerUrl().lastIndexOf("/"))
							+ group.getLogo(), photo, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.nophoto);

						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							// Scaled to 160 by 160 before rounding, so every logo is drawn at one
							// size.
							Bitmap bm2 = ImageTool.zoomBitmap(bitmap, 160, 160);
							((ImageView) view).setImageBitmap(ImageTool
									.getRoundedBlodBitmap(bm2));
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
		}
		titletv.setText(group.getName());
		String[] states = getResources().getStringArray(R.array.group_state);
		// State is a 1-based index into the group_state array: state 1 shows entry 0, and 0 or a
		// value past the array's length throws ArrayIndexOutOfBoundsException.
		statetv.setText(states[group.getState() - 1]);
		String data = TimeUtil.getSimpleDateStr(group.getStartTime()) + getString(R.string.to)
				+ TimeUtil.getSimpleDateStr(group.getEndTime());
		datetv.setText(data);
		if (StringUtil.isBlank(group.getTarget())) {
			contenttv.setText(R.string.group_target_null);
		} else {
			contenttv.setText(group.getTarget());
		}

	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.daily_detail_send_btn:
			// Blankness is tested on the trimmed text, but the 255 limit and the sent content use
			// the text as typed, so surrounding spaces count toward the limit.
			if (StringUtil.isNotBlank(contentEditText.getText().toString().trim())) {
				if (contentEditText.getText().toString().length() > 255) {
					Util.sendToast(this, R.string.review_content_error);
					return;
				}
				// taskId comes from the last message 0, and id and rname hold the reply target.
				addReview(taskId, id, rname);
			} else {
				// 请输入评论!
				Util.sendToast(this, getString(R.string.time_line_review_error));
			}
			break;
		case R.id.group_task_header_ly:
			// Returning from the detail screen reloads the team, because it may have been edited
			// there. Before the team has loaded, the detail screen learns the user's role itself.
			isUpdate = true;
			b.putSerializable("group", group);
			if (reviewObj != null)
				b.putInt("userType", reviewObj.getUserType());
			JumpToActivity(GroupDetailActivity.class, b);
			break;
		case R.id.toolbar_right_btn:
			// Set before the menu opens, so that returning from the task or daily creation screen
			// reloads the team.
			isUpdate = true;
			dialog(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Tab switch: each change opens a new transaction, replaces the container's content, and
	 * injects the current fields again, because list and group may have been replaced since the
	 * fragment was created.
	 */
	private RadioGroup.OnCheckedChangeListener viewTypeChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup rg, int checkedId) {
			fTransaction = fManager.beginTransaction();
			switch (checkedId) {
			case R.id.group_task_left_task:
				// Reuses the last task fragment if one exists. setDefaultFragment makes a new one
				// on each service() call, so this usually reuses the most recent one.
				if (taskFragment == null)
					taskFragment = new GroupTaskFragment();
				fTransaction.replace(R.id.group_task_fragment_container, taskFragment);
				// These setters run before the transaction is committed, so the values are in
				// place before a freshly added fragment builds its view.
				taskFragment.setToken(token);
				taskFragment.setLang(langString);
				taskFragment.setHandler(mHandler);
				taskFragment.setList(list);
				taskFragment.setGroup(group);
				taskFragment.setIsCheckMap(isCheckMap);
				break;
			case R.id.group_task_middle_report:
				if (reportFragment == null)
					reportFragment = new GroupReportFragment();
				fTransaction.replace(R.id.group_task_fragment_container, reportFragment);
				reportFragment.setToken(token);
				reportFragment.setLang(langString);
				reportFragment.setHandler(mHandler);
				reportFragment.setTeamId(group.getId());
				break;
			case R.id.group_task_right_attachment:
				if (attachmentFragment == null) {
					attachmentFragment = new GroupAttachmentFragment();
				}
				fTransaction.replace(R.id.group_task_fragment_container, attachmentFragment);
				attachmentFragment.setToken(token);
				attachmentFragment.setLang(langString);
				attachmentFragment.setTeamId(group.getId());
				break;

			default:
				break;
			}
			fTransaction.commit();
		}
	};

	// 默认显示第一个fragment
	private void setDefaultFragment() {
		// If this changes the checked button, viewTypeChange also commits a replace. The lines
		// below then always commit a new fragment, so the task tab ends up bound to the current
		// list and team.
		rgLeft.setChecked(true);
		fTransaction = fManager.beginTransaction();
		taskFragment = new GroupTaskFragment();
		fTransaction.replace(R.id.group_task_fragment_container, taskFragment);
		// 传递数据到头片段
		taskFragment.setToken(token);
		taskFragment.setLang(langString);
		taskFragment.setHandler(mHandler);
		taskFragment.setList(list);
		taskFragment.setGroup(group);
		taskFragment.setIsCheckMap(isCheckMap);
		fTransaction.commit();
	}

	private void getGroupTask(int teamId) {
		TaskGroup taskGroup = new TaskGroup();
		taskGroup.setTeamId(teamId);
		taskGroup.setLang(langString);
		taskGroup.setToken(token);
		// The reply is routed to requestResult, whose type is GROUPTASKLIST.
		sendRequest(serverUrl + "/taskhelper/team/getTeamAndTaskListByTeamId", taskGroup, "POST",
				ProtocolType.GROUPTASKLIST, requestResult);
		// Shown after the request is sent; each of the three callbacks hides it.
		showProgBar(getString(R.string.loading_title));
	}

	RequestResult requestResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.GROUPTASKLIST;
		}

		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			GroupTaskReviewResult result = (GroupTaskReviewResult) obj;

			// reviewObj, list and group are all replaced here. Fragments still hold the old
			// references until service() injects them again.
			reviewObj = result.getData().getResObj();
			list = reviewObj.getTaskList();
			group = reviewObj.getTeamVo();
			// 隐藏进度框和遮罩层
			hideProgBar();
			service();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			// 隐藏进度框和遮罩层
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			// 隐藏进度框和遮罩层
			hideProgBar();
		}

	};

	/**
	 * Opens the create menu as a dialog pinned to the top left, offset by the title height and as
	 * wide as the screen. Only the task and daily entries stay visible. divly is shown behind the
	 * dialog while it is open and hidden again on dismiss.
	 */
	public void dialog(Activity context) {
		final Dialog dialog = new Dialog(context, R.style.messagedialog);
		dialog.setContentView(R.layout.activity_work_time_line_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 此处可以设置dialog显示的位置
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		lp.x = 0; // 新位置X坐标
		lp.y = (int) context.getResources().getDimension(R.dimen.title_height); // 新位置Y坐标
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		lp.width = d.getWidth();
		LinearLayout gLayout = (LinearLayout) dialog.findViewById(R.id.time_dialog_writte);
		LinearLayout taskLayout = (LinearLayout) dialog.findViewById(R.id.time_dialog_photo);
		LinearLayout picLayout = (LinearLayout) dialog.findViewById(R.id.time_dialog_picture);
		// Hiding this entry leaves only the create-task and create-daily choices in the menu.
		gLayout.setVisibility(View.GONE);
		dialog.findViewById(R.id.time_dialog_iv).setVisibility(View.GONE);
		divly.setVisibility(View.VISIBLE);
		// 显示对话框
		dialog.show();
		gLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupTaskActivity.this.JumpToActivity(CreateGroupActivity.class);
				dialog.dismiss();
			}
		});

		taskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The team is passed on, so the new task or daily is created for this team.
				b.putSerializable("group", group);
				JumpToActivity(CreateTaskActivity.class, b);
				dialog.dismiss();
			}
		});

		picLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("group", group);
				JumpToActivity(CreateDailyActivity.class, b);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				divly.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before reloading, so each flagged return triggers exactly one reload.
		if (isUpdate) {
			isUpdate = false;
			getGroupTask(group.getId());
		}
	}

	/*************************** 评论 **********************************************/

	private void showPopWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard. Together with the visible bar and the focused edit box,
		// typing goes straight into the comment.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		reviewly.setVisibility(View.VISIBLE);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}

	private void addReview(int taskId, String id, String name) {
		DailyReview addReview = new DailyReview();
		addReview.setContent(contentEditText.getText().toString());
		addReview.setLang(langString);
		addReview.setToken(token);
		addReview.setReplyuserid(id);
		addReview.setReplyusername(name);
		addReview.setTaskId(taskId);
		dailyReview(addReview);
	}

	/**
	 * Posts the comment. On success it clears the input and reply target, hides the bar and
	 * keyboard, and builds a Comment from the returned id and the current user's details. It then
	 * adds that comment to its task and calls service(), so the comment shows without a reload.
	 */
	protected void dailyReview(final DailyReview addReview) {
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object obj) {
				contentEditText.setText("");
				rname = "";
				id = "";
				reviewly.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
				ReviewResult result = (ReviewResult) obj;
				Comment comment = new Comment();
				comment.setId(result.getData().getResObj());
				comment.setContent(addReview.getContent());
				comment.setLdap_authorId(PrefName.getCurrUserId());
				comment.setAuthorname(PrefName.getCurrUserName());
				comment.setAuthorId(PrefName.getId());
				comment.setType(1);
				// Reply fields are copied only when non-blank, so a comment that is not a reply
				// leaves them unset.
				if (StringUtil.isNotBlank(addReview.getReplyusername()))
					comment.setReplyusername(addReview.getReplyusername());
				if (StringUtil.isNotBlank(addReview.getReplyuserid()))
					comment.setReplyuserid(addReview.getReplyuserid());
				addCommentToTask(comment);
				service();
				// 隐藏进度框和遮罩层
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(GroupTaskActivity.this, failure);
				// 隐藏进度框和遮罩层
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(GroupTaskActivity.this, R.string.save_task_error);
				Util.print(error);
				// 隐藏进度框和遮罩层
				hideProgBar();
			}

		};
		showProgBar(getString(R.string.send_message_progress));

		sendRequest(PrefName.getServerUrl() + "/taskhelper/task/writeComment", addReview, "POST",
				ProtocolType.TASKREVIEW, addTaskResult);
	}

	/**
	 * Matches on the taskId field, not a parameter. After the first match taskId becomes 0, so
	 * later tasks in the loop match only if their id is 0. The matched task's comment list must be
	 * non-null.
	 */
	private void addCommentToTask(Comment comment) {
		for (GroupTaskReview taskReview : list) {
			if (taskId == taskReview.getId()) {
				taskReview.getTaskComments().add(comment);
				taskId = 0;
			}
		}
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
