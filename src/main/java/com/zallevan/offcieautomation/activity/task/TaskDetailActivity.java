/*
 * Shows one task's details and lets the user comment, reply to a commenter, delete comments, open
 * attachments, edit the task or delete it. onCreate reads the task, the group and the message flag
 * from the intent, wires the views, then fetches the full task from the server. The response
 * replaces taskReview, and service() redraws every view from it and rebuilds the comment fragment.
 * Adding or deleting a comment changes taskReview's comment list locally and calls service() again
 * instead of refetching. Fields id and rname hold the reply target shared by the list click, the
 * handler and the send button.
 */
package com.zallevan.offcieautomation.activity.task;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.offcieautomation.adapter.ReportTaskAttachmentAdapter;
import com.zallevan.offcieautomation.adapter.TaskDetailAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.Attachment;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.protocol.result.ReviewResult;
import com.zallevan.offcieautomation.protocol.result.TaskDetailResult;
import com.zallevan.offcieautomation.protocol.send.DailyById;
import com.zallevan.offcieautomation.protocol.send.DailyReview;
import com.zallevan.offcieautomation.protocol.send.DeleteObj;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.AttachmentCheck;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.ActionSheetDialog;
import com.zallevan.offcieautomation.widget.AlertDialog;
import com.zallevan.offcieautomation.widget.NoScrollListView;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 任务详情页面
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
	private TaskDetailAdapter adapter;
	/**
	 * Task being shown. It starts as the intent extra and is replaced by the server copy in
	 * requestResult; every render and request reads from it.
	 */
	private GroupTaskReview taskReview;
	private EditText contentEditText;
	private ImageView sendBtn;
	private TextView name, state, daystv, mtv, retv, content, hourstv,
			progresstv, review, timetv, attachtv, deletetv;
	private LinearLayout ly, reviewly;
	private RelativeLayout wp, attachly;
	private ReportTaskAttachmentAdapter attachAdapter;
	private NoScrollListView listView, attachlv;
	/**
	 * Reply target: id is the author id as text and rname the author name. Both empty means a
	 * plain comment on the task rather than a reply.
	 */
	private String id = "", rname = "";
	/**
	 * Team passed in the intent. service() overwrites its id and name, and it is forwarded to the
	 * edit screen.
	 */
	private GroupList group = null;
	private FragmentManager fManager;
	private FragmentTransaction fTransaction;
	private TaskCommentFragment commentFragment;
	private TaskReportFragment reportFragment;
	private RadioGroup radioGroup;
	private RadioButton rgRight, rgLeft;
	/**
	 * Set when the edit screen is opened so that onResume refetches the task on return; handler
	 * code 2 also clears it.
	 */
	private boolean isUpdate = false;
	// 是否点击消息进入页面
	private String msgFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// The task extra is required, because getTaskDetail reads its id right after init.
		taskReview = (GroupTaskReview) getIntent().getSerializableExtra("task");
		group = (GroupList) getIntent().getSerializableExtra("group");
		msgFlag = getIntent().getStringExtra("msgFlag");
		// init must run before initToolBar, which shows deletetv, and before any request callback
		// touches the views.
		init();
		initToolBar(getString(R.string.task_detail_title));
		// The screen is drawn by service() only once the server answers; until then the views keep
		// their layout defaults.
		getTaskDetail();
	}

	/**
	 * Shows the edit button and the delete label only when the stored user id equals the task
	 * author's id; with no author only the title and back listener are set. It runs twice, first
	 * with the intent task and then with the fetched one.
	 */
	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		if (taskReview.getAuthor() != null) {
			if (PrefName.getId() == taskReview.getAuthor().getUserDbId()) {
				ToolBar.right_text_btn.setText(R.string.edit);
				ToolBar.right_text_btn.setVisibility(View.VISIBLE);
				ToolBar.right_text_btn.setOnClickListener(this);
				deletetv.setVisibility(View.VISIBLE);
			}
			ToolBar.hideRightButton();
		}
	}

	private void init() {
		listView = (NoScrollListView) findViewById(R.id.task_detail_listview);
		name = (TextView) findViewById(R.id.task_detail_name);
		state = (TextView) findViewById(R.id.task_detail_state);
		daystv = (TextView) findViewById(R.id.task_detail_days);
		mtv = (TextView) findViewById(R.id.task_detail_m_tv);
		retv = (TextView) findViewById(R.id.task_detail_receiver_tv);
		content = (TextView) findViewById(R.id.task_detail_content);
		wp = (RelativeLayout) findViewById(R.id.task_detail_wp);
		hourstv = (TextView) findViewById(R.id.task_detail_workinghours);
		progresstv = (TextView) findViewById(R.id.task_detail_progress);
		ly = (LinearLayout) findViewById(R.id.task_detail_review_ly);
		reviewly = (LinearLayout) findViewById(R.id.work_moment_review_ly);
		contentEditText = (EditText) findViewById(R.id.daily_detail_input_edit);
		sendBtn = (ImageView) findViewById(R.id.daily_detail_send_btn);
		review = (TextView) findViewById(R.id.task_detail_review);
		timetv = (TextView) findViewById(R.id.task_detail_time);
		attachly = (RelativeLayout) findViewById(R.id.task_detail_attachment_ly);
		attachtv = (TextView) findViewById(R.id.task_detail_attachment_tv);
		attachlv = (NoScrollListView) findViewById(R.id.task_detail_attachment_lv);
		attachlv.setFocusable(false);
		attachAdapter = new ReportTaskAttachmentAdapter(TaskDetailActivity.this,
				handler);
		attachlv.setAdapter(attachAdapter);
		deletetv = (TextView) findViewById(R.id.task_detail_delete);
		adapter = new TaskDetailAdapter(this);
		listView.setAdapter(adapter);
		review.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		deletetv.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Tapping your own comment does nothing. Tapping someone else's makes that author
				// the reply target, formats their name into the hint and opens the input. Position
				// i is used directly as an index into taskReview's comments.
				if (PrefName.getId() != taskReview.getTaskComments().get(i).getAuthorId()) {
					id = taskReview.getTaskComments().get(i).getAuthorId() + "";
					rname = taskReview.getTaskComments().get(i).getAuthorname();
					String s = getString(R.string.work_moment_msg_review);
					s = String.format(s, rname);
					contentEditText.setHint(s);
					showPopWindow();
				}
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.task_f_rg);
		rgRight = (RadioButton) findViewById(R.id.task_right_report);
		rgLeft = (RadioButton) findViewById(R.id.task_left_comment);
		radioGroup.setOnCheckedChangeListener(viewTypeChange);
		// Kept for the transactions in setDefaultFragment and viewTypeChange.
		fManager = getFragmentManager();
	}

	/**
	 * The single render path, reached after the fetch and after each comment add or delete; it
	 * rewrites every field from taskReview.
	 */
	private void service() {
		if (taskReview != null) {
			name.setText(taskReview.getName());
			content.setText(taskReview.getDesc());
			mtv.setText(taskReview.getAuthor().getUsername());
			retv.setText(taskReview.getUsers());
			// The comment section shows only while the task has comments.
			if (taskReview.getTaskComments().isEmpty())
				ly.setVisibility(View.GONE);
			else
				ly.setVisibility(View.VISIBLE);
			String[] states = getResources().getStringArray(R.array.task_state);
			String surplus = getString(R.string.child_surplus_day);
			String delay = getString(R.string.child_delay_day);
			String day = getString(R.string.child_day);
			// Days may be negative, so only the magnitude is shown and the state picks the
			// remaining or overdue wording. Example: getDays() of -3 in state 3 gives the delay
			// text, then 3, then the day suffix.
			int d = Math.abs(taskReview.getDays());
			// Only states 1, 2, 3, 5 and 6 set colours and text. State 5 clears the day text, and
			// any other value leaves the previous colours and text in place.
			switch (taskReview.getState()) {
			case 1:
				state.setBackgroundColor(getResources().getColor(R.color.text_color_blue));
				daystv.setTextColor(getResources().getColor(R.color.text_color_blue));
				daystv.setText(surplus + d + day);
				break;
			case 2:
				state.setBackgroundColor(getResources().getColor(R.color.text_color_gary));
				daystv.setTextColor(getResources().getColor(R.color.text_color_gary));
				daystv.setText(getString(R.string.task_state_6));
				break;
			case 3:
				state.setBackgroundColor(getResources().getColor(R.color.text_color_red));
				daystv.setTextColor(getResources().getColor(R.color.text_color_red));
				daystv.setText(delay + d + day);
				break;
			case 5:
				state.setBackgroundColor(getResources().getColor(R.color.text_color_orange));
				daystv.setText("");
				break;
			case 6:
				state.setBackgroundColor(getResources().getColor(R.color.text_color_gary));
				daystv.setTextColor(getResources().getColor(R.color.text_color_red));
				daystv.setText(getString(R.string.task_state_7));
				break;
			default:
				break;
			}
			// State values start at 1, so state 3 reads states[2] of the task_state array. A value
			// of 0 or less leaves the label as it was.
			if (taskReview.getState() >= 1) {
				state.setText(states[taskReview.getState() - 1]);
			}
			hourstv.setText(taskReview.getWorking_hours() + getString(R.string.time_unit_hour));
			progresstv.setText(taskReview.getProgress() + "%");
			// Both times are passed as longs to TimeUtil.getDateStr and shown joined by the "to"
			// string.
			long startTime = taskReview.getStarttime();
			long endTime = taskReview.getEndtime();
			String start = TimeUtil.getDateStr(startTime);
			String end = TimeUtil.getDateStr(endTime);
			timetv.setText(start + getString(R.string.to) + end);
			// The attachment row appears only when there is at least one doc; a null or empty list
			// hides it. The count is passed as a string, so 2 docs fill the placeholder with "2".
			if (taskReview.getDocs() != null && taskReview.getDocs().size() > 0) {
				attachly.setVisibility(View.VISIBLE);
				String s = getString(R.string.task_attachment_count);
				s = String.format(s, taskReview.getDocs().size() + "");
				attachtv.setText(s);
				attachAdapter.setList(taskReview.getDocs());
				attachAdapter.notifyDataSetChanged();
			} else {
				attachly.setVisibility(View.GONE);
			}
			// The team id and name from the task are copied into group, which is passed to the
			// edit screen.
			group.setId(taskReview.getFkteamid());
			group.setName(taskReview.getTeamName());
			// Rebuilt on every render so that the comment fragment receives the current comment
			// list; it also resets the tabs to the comment side.
			setDefaultFragment();
		}
	}

	@Override
	public void onClick(View view) {
		// The bundle is filled only on the edit branch.
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.task_detail_review:
			// The review button clears the reply target, so the next send posts a top-level
			// comment.
			rname = "";
			id = "";
			contentEditText.setHint(rname);
			showPopWindow();
			break;
		case R.id.daily_detail_send_btn:
            // Text that is blank after trimming is rejected. The length check uses the untrimmed
            // text, so leading and trailing spaces count toward 255.
            if (StringUtil.isNotBlank(contentEditText.getText().toString().trim())) {
                //字数限制
                if (contentEditText.getText().toString().length() > 255) {
                    //字数不能大于 255
                    Util.sendToast(this, R.string.review_content_error);
                }else {
                    // id and rname hold the target chosen most recently; they are cleared only
                    // when the send succeeds.
                    addReview(id, rname);
                }
            } else {
            	//请输入评论内容
                Util.sendToast(this, getString(R.string.time_line_review_error));
            }
			break;
		case R.id.task_detail_delete:
			deleteWindow();
			break;
		case R.id.toolbar_right_button:
			// Makes onResume refetch the task when the user comes back from the edit screen.
			isUpdate = true;
			bundle.putSerializable("task", taskReview);
			bundle.putSerializable("group", group);
			JumpToActivity(UpdateTaskActivity.class, bundle);
			break;
		default:
			break;
		}
	}
	
	/**
	 * If the comment tab is not already checked, setChecked fires viewTypeChange, which commits
	 * its own replace before the one below.
	 */
	private void setDefaultFragment() {
		rgLeft.setChecked(true);
		fTransaction = fManager.beginTransaction();
		// A fresh fragment is made on each render, replacing any the tab listener reuses. The
		// setters run before commit, and the commit is applied asynchronously.
		commentFragment = new TaskCommentFragment();
		fTransaction.replace(R.id.task_detail_fragment_container, commentFragment);
		commentFragment.setToken(token);
		commentFragment.setLang(langString);
		commentFragment.setHandler(handler);
		commentFragment.setList(taskReview.getTaskComments());
		fTransaction.commit();
	}

	/**
	 * Sets commentFlag 1 on every fetch and sends the message flag only when it is present. The
	 * result arrives in requestResult, which renders the screen.
	 */
	private void getTaskDetail() {
		DailyById dailyById = new DailyById();
		dailyById.setCommentFlag(1);
		// The id is cast to int here, so a value past Integer.MAX_VALUE would wrap.
		dailyById.setTaskId((int) taskReview.getId());
		dailyById.setToken(token);
		dailyById.setLang(langString);
		if (StringUtil.isNotBlank(msgFlag)) {
			dailyById.setMsgFlag(msgFlag);
		}
		sendRequest(serverUrl + "/taskhelper/task/getTaskInfo", dailyById, "POST",
				ProtocolType.TASKDEATIL, requestResult);
		showProgBar(getString(R.string.loading_title));
	}

	/**
	 * Forces the keyboard open and shows the input bar. After a successful send only the keyboard
	 * is hidden, and the bar stays visible.
	 */
	private void showPopWindow() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		reviewly.setVisibility(View.VISIBLE);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}

	/**
	 * Builds the request from the current input text plus the reply target passed in; an empty id
	 * and name give a plain comment.
	 */
	private void addReview(String id, String name) {
		DailyReview review = new DailyReview();
		review.setContent(contentEditText.getText().toString());
		review.setLang(langString);
		review.setToken(token);
		review.setReplyuserid(id);
		review.setReplyusername(name);
		review.setTaskId((int) taskReview.getId());
		dailyReview(review);
	}

	/**
	 * 发表评论
	 * 
	 * @param addReview
	 */
	protected void dailyReview(final DailyReview addReview) {
		// On success the new comment is built locally from the id the server returns, the sent
		// text and the current user's stored profile. It is appended to a copy of the comment
		// list, and service() redraws the screen without a refetch.
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object obj) {
				id = "";
				rname = "";
				contentEditText.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
				ReviewResult r = (ReviewResult) obj;
				// The copy gets the new comment and then replaces the task's list through
				// setTaskComments.
				List<Comment> cs = new ArrayList<Comment>();
				cs.addAll(taskReview.getTaskComments());
				Comment c = new Comment();
				c.setId(r.getData().getResObj());
				c.setContent(addReview.getContent());
				// ldap_authorID
				c.setLdap_authorId(PrefName.getCurrUserId());
				c.setAuthorname(PrefName.getCurrUserName());
				c.setIcon(PrefName.getUserPhoto());
				c.setAuthorId(PrefName.getId());
				// 评论
				c.setType(1);
				// Reply fields are set only when non-blank, so a plain comment leaves them at
				// their defaults.
				if (StringUtil.isNotBlank(addReview.getReplyusername())) {
					c.setReplyusername(addReview.getReplyusername());
				}
				if (StringUtil.isNotBlank(addReview.getReplyuserid())) {
					c.setReplyuserid(addReview.getReplyuserid());
				}
				cs.add(c);
				taskReview.setTaskComments(cs);
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(TaskDetailActivity.this, failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(TaskDetailActivity.this, R.string.save_task_error);
				Util.print(error);
				hideProgBar();
			}
		};
		// The progress bar shows before the request, and each of the three callbacks hides it.
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/task/writeComment", addReview, "POST",
				ProtocolType.TASKREVIEW, addTaskResult);
	}
	
	/**
	 * Given to the attachment adapter and both fragments. Code 0 sets the reply target from a
	 * comment and opens the input, 1 offers to delete a comment, 2 clears isUpdate and 3 opens an
	 * attachment; other codes are ignored. Created with the activity, so it runs on the main
	 * thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Comment c = (Comment) msg.obj;
				id = c.getAuthorId() + "";
				rname = c.getAuthorname();
				String s = getString(R.string.work_moment_msg_review);
				s = String.format(s, rname);
				contentEditText.setHint(s);
				showPopWindow();
				break;
			case 1:
				Comment co = (Comment) msg.obj;
				showDelWindow(co.getId(), co.getAuthorId());
				break;
			case 2:
				isUpdate = false;
				break;
			case 3:
				Attachment attach = (Attachment) msg.obj;
				checkFile(attach);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The comment id goes into the work report comment field, which delReview's callback reads
	 * back to find the local comment.
	 */
	private void deleteReview(long commentId, long authorId) {
		DailyReview review = new DailyReview();
		review.setToken(token);
		review.setLang(langString);
		review.setWorkreportCommentId(commentId);
		review.setAuthorId(authorId);
		delReview(review);
	}
	
	private void delReview(final DailyReview delReview) {
		RequestResult delReviewResult = new RequestResult(){
			
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// Finds the deleted comment by its id cast to int and removes it from the list in
				// place. If none matches, the list stays unchanged but the screen is still
				// redrawn.
				Comment comment = taskReview.getCommet(taskReview.getTaskComments(), (int)delReview.getWorkreportCommentId());
				if (comment != null) {
					taskReview.getTaskComments().remove(comment);
				}
				service();
				hideProgBar();
			}
			
			@Override
			public void onFailure(CharSequence failure) {
				super.onFailure(failure);
				Util.sendToast(TaskDetailActivity.this, failure);
				hideProgBar();
			}
			
			@Override
			public void OnErrorResult(CharSequence error) {
				super.OnErrorResult(error);
				Util.sendToast(TaskDetailActivity.this, R.string.del_commen_failed);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/task/deleteTaskComment", delReview, "POST",
				ProtocolType.ONETASK, delReviewResult);
	}
	
	/**
	 * Sent only from the confirm dialog. The result goes to delTaskResult, which closes the screen
	 * on success.
	 */
	private void deleteTask() {
		DeleteObj delTask = new DeleteObj();
		delTask.setTaskId(taskReview.getId());
		delTask.setToken(token);
		delTask.setLang(langString);
		sendRequest(PrefName.getServerUrl() + "/taskhelper/task/deleteTask", delTask, "POST",
				ProtocolType.ONETASK, delTaskResult);
		showProgBar(getString(R.string.send_message_progress));
	}
	
	private void deleteWindow() {
		// Confirm triggers deleteTask; the cancel listener runs no code.
		new AlertDialog(this).builder()
				.setTitle(getString(R.string.alert_title_info))
				.setMsg(getString(R.string.task_delete_sign))
				.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteTask();
					}
				}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * Handles the task fetch; getType returns the same protocol type the fetch request uses.
	 */
	RequestResult requestResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.TASKDEATIL;
		}

		@Override
		public void onSuccess(Object result) {
			super.onSuccess(result);
			TaskDetailResult r = (TaskDetailResult) result;
			// Replaces the intent task with the server copy, which every later read uses.
			taskReview = r.getData().getResObjs().getValue();
			// Run again on the fetched task: opened from a message, the passed task has no author.
			initToolBar(getString(R.string.task_detail_title));
			service();
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			// When the screen was opened from a message, a failed fetch shows a dialog whose
			// button finishes the activity; otherwise only the progress bar is hidden.
			if (StringUtil.isNotBlank(msgFlag)) {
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
	 * On success it shows a toast and closes the screen. On failure or error it only toasts, and
	 * the screen stays open.
	 */
	RequestResult delTaskResult = new RequestResult() {
		@Override
		public void onSuccess(Object o) {
			super.onSuccess(o);
			//删除成功
			Util.sendToast(TaskDetailActivity.this, getString(R.string.daily_delete_success));
			// finish() only schedules the close, so hideProgBar on the next line still runs.
			finish();
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			Util.sendToast(TaskDetailActivity.this, failure);
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			Util.sendToast(TaskDetailActivity.this, R.string.del_commen_failed);
			hideProgBar();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches once after a return from the edit screen. The flag is cleared first so that
		// later resumes skip the fetch.
		if (isUpdate) {
			isUpdate = false;
			getTaskDetail();
		}
	}

	/**
	 * Built with setCancelable(false) and a single button whose click finishes the activity.
	 */
	private void showMessageWindow(String msg) {
		new AlertDialog(this).builder()
				.setTitle(getString(R.string.alert_title_info)).setMsg(msg)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).show();
	}

	/**
	 * An action sheet with one red delete item; choosing it sends the delete for that comment id
	 * and author id.
	 */
	private void showDelWindow(final long commentId, final long authorId) {
		new ActionSheetDialog(this).builder()
				.setTitle(getString(R.string.review_content_delete)).setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.personal_message_delete), ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteReview(commentId, authorId);
							}
				}).show();
	}

	/**
	 * Swaps the container between the comment fragment and the report fragment, creating each once
	 * and then reusing it. The setters run on every switch, so the comment fragment always gets
	 * the current list, and each change commits a new transaction.
	 */
	private RadioGroup.OnCheckedChangeListener viewTypeChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			fTransaction = fManager.beginTransaction();
			switch (checkedId) {
			case R.id.task_left_comment:
				if (commentFragment == null) {
					commentFragment = new TaskCommentFragment();
				}
				fTransaction.replace(R.id.task_detail_fragment_container, commentFragment);
				commentFragment.setToken(token);
				commentFragment.setLang(langString);
				commentFragment.setHandler(handler);
				commentFragment.setList(taskReview.getTaskComments());
				break;
			case R.id.task_right_report:
				if (reportFragment == null) {
					reportFragment = new TaskReportFragment();
				}
				fTransaction.replace(R.id.task_detail_fragment_container, reportFragment);
				reportFragment.setToken(token);
				reportFragment.setLang(langString);
				reportFragment.setHandler(handler);
				// The report fragment receives only the task id, not a list.
				reportFragment.setTaskId(taskReview.getId());
				break;
			default:
				break;
			}
			fTransaction.commit();
		}
	};

	/**
	 * The URL is PrefName.getPort() concatenated directly with the attachment's url, with no
	 * separator added, and is handed to AttachmentCheck together with the attachment.
	 */
	private void checkFile(Attachment attach) {
		String url = PrefName.getPort() + attach.getUrl();
		AttachmentCheck aCheck = new AttachmentCheck(this);
		aCheck.attachmentIsExist(attach, url);
	}
}
