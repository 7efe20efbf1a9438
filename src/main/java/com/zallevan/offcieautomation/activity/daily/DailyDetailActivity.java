/*
 * Shows one work report in detail and lets the signed-in user comment on it, reply to comments,
 * like or unlike it, delete their own comments, and edit or delete the report. onCreate reads a
 * TimeLine from the intent, binds the views and asks the server for the full record. The success
 * callback copies the response into that same TimeLine, rebuilds the toolbar with the server's
 * edit and delete permissions, and calls service() to redraw the screen from it. Each later action
 * sends a request, edits the TimeLine's comment list on success and calls service() again, so the
 * TimeLine is the state that the network callbacks and the screen share. Leaving hands the
 * TimeLine back to the caller as the result, or only a refresh flag after an edit.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.adapter.ReportTaskAttachmentAdapter;
import com.zallevan.offcieautomation.adapter.TaskDetailAdapter;
import com.zallevan.offcieautomation.adapter.TimeLinetImageAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.protocol.result.Attachment;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.offcieautomation.protocol.result.DailyDetail;
import com.zallevan.offcieautomation.protocol.result.DailyResult;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.ReviewResult;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.protocol.send.CancelReview;
import com.zallevan.offcieautomation.protocol.send.DailyById;
import com.zallevan.offcieautomation.protocol.send.DailyReview;
import com.zallevan.offcieautomation.protocol.send.DeleteObj;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.AttachmentCheck;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.ActionSheetDialog;
import com.zallevan.offcieautomation.widget.AlertDialog;
import com.zallevan.offcieautomation.widget.MyGridView;
import com.zallevan.offcieautomation.widget.NoScrollListView;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily Detail
 * 
 */
public class DailyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reply target: the author id of the tapped comment as text, or empty when the comment goes to
	 * the report itself. addReview reads it; a successful send clears it, and so does the
	 * report-level reply button.
	 */
	private String id = "";
	/**
	 * Display name paired with id. It fills the input hint and is sent as the reply user name.
	 */
	private String name = "";

	private ImageView photo;
	private TextView typetv;
	private ImageView reiv;
	private TextView nametv;
	private TextView timetv;
	private TextView titletv;
	private TextView title1tv;
	private ImageView importantiv;
	private TextView contenttv;
	private TextView hourstv;
	private TextView progresstv;
	private TextView likestv;
	private TaskDetailAdapter adapter;
	private LinearLayout title1ly, titlely;

	private MyGridView gridView;
	private TextView attachtv;

	/**
	 * Report model taken from the intent. Every request reads its workreport id, and every success
	 * handler changes it before redrawing.
	 */
	private TimeLine timeLine;
	private RelativeLayout wply, likely;
	private LinearLayout wrely;
	private ImageView sendBtn;
	private EditText contentEditText;
	private NoScrollListView listView;
	private TextView liketv;
	private LinearLayout rely;
	private TextView retv;
	private GroupList group;
	private TextView insertTime;
	private NoScrollListView attachlv;
	private ReportTaskAttachmentAdapter attachAdapter;

	private ContactDataUpdate contactDataUpdate;
	private RelativeLayout attachly;
	/**
	 * Server-given permission, false until the detail request succeeds. Because of this, the first
	 * initToolBar call from onCreate offers neither edit nor delete.
	 */
	private boolean isAllowToUpdate = false;
	/**
	 * Optional intent extra. When it is not blank it is forwarded with the detail request, and a
	 * failed load then shows a dialog that closes the screen.
	 */
	private String msgFlag;
	private TextView deltv;
	private boolean isAllowToDelete = false;
	/**
	 * Guard against repeated taps on the like button. It is cleared when a like or unlike starts
	 * and set true again in each callback of those two requests.
	 */
	private boolean isClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_detail);
		// The caller must supply this extra, because initToolBar and getDailyDerail dereference it
		// without a null check.
		timeLine = (TimeLine) getIntent().getSerializableExtra("timeLine");
		msgFlag = getIntent().getStringExtra("msgFlag");
		init();
		initToolBar(getString(R.string.daily_detail_title));
		// The first render waits for this request, since service() is only reached from its
		// success callback.
		getDailyDerail();
	}

	/**
	 * Called twice: once from onCreate with the permissions still false, and again after the
	 * detail arrives. Edit and delete both require that the signed-in user's id equals the report
	 * author.
	 */
	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		ToolBar.left_btn.setOnClickListener(this);
		if (PrefName.getId() == timeLine.getAuthor() && isAllowToUpdate) {
			ToolBar.right_text_btn.setText(R.string.edit);
			ToolBar.right_text_btn.setVisibility(View.VISIBLE);
			ToolBar.right_text_btn.setOnClickListener(this);
		}
		if(PrefName.getId() == timeLine.getAuthor() && isAllowToDelete){
			deltv.setVisibility(View.VISIBLE);
		}else{
			deltv.setVisibility(View.GONE);
		}
		ToolBar.hideRightButton();
	}

	/**
	 * Looks up every view and wires the adapters and listeners. It must run before any request
	 * callback, because those callbacks write into these views.
	 */
	private void init() {
		contactDataUpdate = new ContactDataUpdate(this);
		photo = (ImageView) findViewById(R.id.daily_detail_photo);
		typetv = (TextView) findViewById(R.id.daily_detail_type);
		reiv = (ImageView) findViewById(R.id.daily_detail_iv);
		nametv = (TextView) findViewById(R.id.daily_detail_name);
		timetv = (TextView) findViewById(R.id.daily_detail_time);
		titlely = (LinearLayout) findViewById(R.id.daily_detail_group_ly);
		titletv = (TextView) findViewById(R.id.daily_detail_title);
		title1ly = (LinearLayout) findViewById(R.id.daily_detail_task_ly);
		title1tv = (TextView) findViewById(R.id.daily_detail_title1);
		importantiv = (ImageView) findViewById(R.id.daily_detail_important);
		contenttv = (TextView) findViewById(R.id.daily_detail_content);
		contenttv.setTextIsSelectable(true);
		contenttv.setOnLongClickListener(onLongClick);
		wply = (RelativeLayout) findViewById(R.id.daily_detail_wp);
		hourstv = (TextView) findViewById(R.id.daily_detail_workinghours);
		progresstv = (TextView) findViewById(R.id.daily_detail_progress);
		likestv = (TextView) findViewById(R.id.daily_detail_likes);
		gridView = (MyGridView) findViewById(R.id.daily_detail_gridview);
		listView = (NoScrollListView) findViewById(R.id.daily_detail_listview);
		rely = (LinearLayout) findViewById(R.id.daily_detail_review_ly);
		likely = (RelativeLayout) findViewById(R.id.daily_detail_like_ly);
		liketv = (TextView) findViewById(R.id.daily_detail_like);
		contentEditText = (EditText) findViewById(R.id.daily_detail_input_edit);
		sendBtn = (ImageView) findViewById(R.id.daily_detail_send_btn);
		retv = (TextView) findViewById(R.id.daily_detail_review);
		wrely = (LinearLayout) findViewById(R.id.work_moment_review_ly);
		insertTime = (TextView) findViewById(R.id.daily_detail_inserttime);
		attachly = (RelativeLayout) findViewById(R.id.daily_detail_attachment_ly);
		attachtv = (TextView) findViewById(R.id.daily_detail_attachment_tv);
		attachlv = (NoScrollListView) findViewById(R.id.daily_detail_attachment_lv);

		// The attachment adapter gets the handler, so a tapped attachment reaches handleMessage as
		// message 3.
		attachAdapter = new ReportTaskAttachmentAdapter(this, handler);
		attachlv.setAdapter(attachAdapter);
		deltv = (TextView) findViewById(R.id.daily_detail_delete);
		deltv.setOnClickListener(this);
		adapter = new TaskDetailAdapter(DailyDetailActivity.this);
		listView.setAdapter(adapter);
		sendBtn.setOnClickListener(this);
		liketv.setOnClickListener(this);
		retv.setOnClickListener(this);
		// Tapping another person's comment turns the input into a reply to them. Tapping your own
		// comment, or one whose author id is 0, offers to delete it instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				id = timeLine.getComments().get(position).getAuthorId() + "";
				// With a signed-in id of 42, a comment by author 17 opens the reply input with 17
				// as the target. A comment by author 42 falls to the delete sheet.
				if (PrefName.getId() != Integer.parseInt(id)
						&& !"0".equals(id)) {
					name = timeLine.getComments().get(position).getAuthorname();
					String hint = getString(R.string.work_moment_msg_review);
					hint = String.format(hint, name);
					contentEditText.setHint(hint);
					showPopWindow();
				} else {
					// Clears the reply target so that a later send is not addressed to this
					// comment.
					id = "";
					name = "";
					showDelWindow(timeLine.getComments().get(position).getId(),
							PrefName.getId());
				}
			}
		});
	}

	/**
	 * Redraws every section from timeLine and shows or hides each one according to whether its
	 * data is present. It is safe to call repeatedly after each local change to the comment list.
	 */
	private void service() {
		if (timeLine != null) {
			nametv.setText(timeLine.getAuthorname());
			if (StringUtil.isNotBlank(timeLine.getTitle())) {
				titlely.setVisibility(View.VISIBLE);
				titletv.setText(timeLine.getTitle());
			} else {
				titlely.setVisibility(View.GONE);
			}
			if (StringUtil.isNotBlank(timeLine.getTitle2())) {
				title1ly.setVisibility(View.VISIBLE);
				title1tv.setText(timeLine.getTitle2());
			} else {
				title1ly.setVisibility(View.GONE);
			}
			if (timeLine.getImportant() == 1) {
				importantiv.setVisibility(View.VISIBLE);
			} else {
				importantiv.setVisibility(View.GONE);
			}
			String[] dailyType = getResources().getStringArray(
					R.array.daily_state);
			// workreportType is a 1-based index into daily_state: type 2 shows dailyType[1]. A
			// type of 0 or less leaves the previous text in place.
			if (timeLine.getWorkreportType() > 0) {
				typetv.setText(dailyType[timeLine.getWorkreportType() - 1]);
			}
			timetv.setText(TimeUtil.getTimeStrByLong(timeLine
					.getReport_createtime()));

			contenttv.setText(timeLine.getContent());

			insertTime.setText(TimeUtil.getMonthAndDay(timeLine.getInserttime())
					+ getString(R.string.report_as_follows));

			// The hours and progress row is hidden only when both values are zero. INVISIBLE keeps
			// the row's space in the layout.
			if (timeLine.getWorking_hours() == 0
					&& timeLine.getProgress() == 0) {
				wply.setVisibility(View.INVISIBLE);
			} else {
				wply.setVisibility(View.VISIBLE);
				hourstv.setText(timeLine.getWorking_hours()
						+ getString(R.string.time_unit_hour));
				progresstv.setText(timeLine.getProgress() + "%");
			}

			// The attachment section shows a count, for example 3 documents fill the count string
			// with "3", and hands the list to the attachment adapter.
			if (timeLine.getDocs() != null && timeLine.getDocs().size() > 0) {
				attachly.setVisibility(View.VISIBLE);
				String attachCountText = getString(R.string.task_attachment_count);
				attachCountText = String.format(attachCountText, timeLine
						.getDocs().size() + "");
				attachtv.setText(attachCountText);
				attachAdapter.setList(timeLine.getDocs());
				attachAdapter.notifyDataSetChanged();
			} else {
				attachly.setVisibility(View.GONE);
			}

			// The like row depends on there being a review string. Its button reads as read or
			// like according to timeLine.isLoginUser over the comment list.
			if (StringUtil.isNotBlank(timeLine.getReviewString())) {
				likely.setVisibility(View.VISIBLE);
				if (timeLine.isLoginUser(timeLine.getWorkreportComments())) {
					liketv.setText(getString(R.string.time_line_read));
				} else {
					liketv.setText(getString(R.string.time_line_like));
				}
				likestv.setText(timeLine.getReviewString());

				// The small review icon inside the like row appears only when comments exist as
				// well.
				if (timeLine.getComments() != null
						&& timeLine.getComments().size() > 0) {
					reiv.setVisibility(View.VISIBLE);
				} else {
					reiv.setVisibility(View.GONE);
				}
			} else {
				liketv.setText(getString(R.string.time_line_like));
				likely.setVisibility(View.GONE);
			}

			if (timeLine.getComments() != null
					&& timeLine.getComments().size() > 0) {
				rely.setVisibility(View.VISIBLE);
				adapter.setList(timeLine.getComments());
				adapter.notifyDataSetChanged();
			} else {
				rely.setVisibility(View.GONE);
			}
			if (timeLine.getWorkreportImgs() != null
					&& timeLine.getWorkreportImgs().size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				TimeLinetImageAdapter adapter = new TimeLinetImageAdapter(
						DailyDetailActivity.this, timeLine.getWorkreportImgs(), handler);
				adapter.setFlag(true);
				// The URL array is sized once for the current image list and filled again on each
				// tap.
				final String[] urlimages = new String[timeLine
						.getWorkreportImgs().size()];
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long itemId) {
						Intent intent = new Intent(DailyDetailActivity.this,
								ImagePagerActivity.class);
						for (int i = 0; i < timeLine.getWorkreportImgs()
								.size(); i++) {
							// The full URL is the server URL cut before its last "/", followed by
							// the image path. A server URL ending in a trailing segment such as
							// /api loses that segment before the path is appended.
							urlimages[i] = PrefName.getServerUrl().substring(0,
									PrefName.getServerUrl().lastIndexOf("/"))
									+ timeLine.getWorkreportImgs().get(i)
											.getImgUrl();
						}
						intent.putExtra("image_urls", urlimages);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
			} else {
				gridView.setVisibility(View.GONE);
			}

			// A failed avatar load falls back to the nophoto drawable. A successful load is shown
			// through ImageTool.getRoundedBlodBitmap.
			ImageLoader.getInstance().displayImage(timeLine.getIcon(), photo,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.nophoto);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap bitmap) {
							((ImageView) view).setImageBitmap(ImageTool
									.getRoundedBlodBitmap(bitmap));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
	}

	/**
	 * The bundle is used only by the edit branch.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.daily_detail_delete:
			delDailyWindow();
			break;
		case R.id.toolbar_left_back_btn:
			// Resets the BimpTools fields before leaving. The hardware back key and a successful
			// report delete do the same reset.
			BimpTools.paths.clear();
			BimpTools.bmp.clear();
			BimpTools.decodedCount = 0;
			BimpTools.act_bool = true;
			returnTimeLines(false);
			break;
		case R.id.daily_detail_send_btn:
			if (StringUtil.isNotBlank(contentEditText.getText().toString()
					.trim())) {
				// Blank or whitespace-only input gives one toast. Input over 255 characters,
				// counted before trimming, gives another toast, and nothing is sent.
				if (contentEditText.getText().toString().length() > 255) {
					Util.sendToast(DailyDetailActivity.this,
							R.string.review_content_error);
					return;
				}
				addReview(id, name);
			} else {
				Util.sendToast(DailyDetailActivity.this,
						getString(R.string.time_line_review_error));
			}
			break;
		case R.id.daily_detail_like:
			// 赞
			if (isClick) {
				// Set before the request so that taps made while the request runs are ignored.
				isClick = false;
				if (timeLine.isLoginUser(timeLine.getWorkreportComments())) {
					// If isAgreeReview returns anything other than -1, that value is passed to
					// cancel as the id to withdraw. If it returns -1, no request is sent.
					if (timeLine.isAgreeReview(timeLine
							.getWorkreportComments()) != -1) {
						cancel(timeLine.isAgreeReview(timeLine
								.getWorkreportComments()));
					}

				} else {
					// A like is sent as a review with empty content and no reply target, through a
					// separate endpoint.
					DailyReview review = new DailyReview();
					review.setContent("");
					review.setLang(langString);
					review.setToken(token);
					review.setReplyuserid("");
					review.setReplyusername("");
					review.setWorkreportId(timeLine.getFkWorkreportId());
					dailyAgreeReview(review);
				}
			}
			break;
		case R.id.daily_detail_review:
			// 评论 回复日志
			name = "";
			id = "";
			contentEditText.setHint(name);
			showPopWindow();
			break;
		case R.id.toolbar_right_button:
			// Edit opens UpdateDailyActivity with the TimeLine, then finishes this screen with
			// refresh set to true so that the caller reloads.
			bundle.putSerializable("timeLine", timeLine);
			JumpToActivity(UpdateDailyActivity.class, bundle);
			returnTimeLines(true);
			break;
		}
	}

	/**
	 * @param id
	 * @param name
	 *            添加评论 回复
	 */
	private void addReview(String id, String name) {
		// Builds the request from the current input text and the given reply target. An empty id
		// and name make it a comment on the report.
		DailyReview review = new DailyReview();
		review.setContent(contentEditText.getText().toString());
		review.setLang(langString);
		review.setToken(token);
		review.setReplyuserid(id);
		review.setReplyusername(name);
		review.setWorkreportId(timeLine.getFkWorkreportId());
		dailyReview(review);
	}

	/**
	 * @param addReview
	 *            评论日志/回复
	 */
	protected void dailyReview(final DailyReview addReview) {
		// On success the new comment is appended locally instead of fetching the detail again.
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
				// Clearing the target and the input here means a failed send keeps both, so the
				// user can retry.
				id = "";
				name = "";
				contentEditText.setText("");
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(contentEditText
						.getWindowToken(), 0);
				ReviewResult result = (ReviewResult) response;
				// Builds a new list copied from the old one plus the new entry, and sets it back
				// on timeLine.
				List<Comment> comments = new ArrayList<>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				// The server returns the new comment's id in resObj. Later delete lookups by id
				// depend on it.
				comment.setId(result.getData().getResObj());
				comment.setContent(addReview.getContent());
				// Type 1 marks a text comment. Likes added in dailyAgreeReview use type 2.
				comment.setType(1);
				comment.setAuthorId(PrefName.getId());
				comment.setLdap_authorId(PrefName.getCurrUserId());
				comment.setAuthorname(PrefName.getCurrUserName());
				comment.setIcon(PrefName.getUserPhoto());
				// Reply fields are copied only when they are not blank, so a comment on the report
				// carries no reply target.
				if (StringUtil.isNotBlank(addReview.getReplyusername())) {
					comment.setReplyusername(addReview.getReplyusername());
				}
				if (StringUtil.isNotBlank(addReview.getReplyuserid())) {
					comment.setReplyuserid(addReview.getReplyuserid());
				}
				comments.add(comment);
				timeLine.setWorkreportComments(comments);

				// After a successful comment, the edit and delete controls are hidden for the rest
				// of this screen's life.
				ToolBar.right_text_btn.setVisibility(View.GONE);
				deltv.setVisibility(View.GONE);
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(DailyDetailActivity.this, failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(DailyDetailActivity.this,
						R.string.save_task_error);
				Util.print(error);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
                        + "/taskhelper/workreport/writeComment",
				addReview, "POST", ProtocolType.ADDREVIEW, addTaskResult);

	}

	/**
	 * Sends the comment id together with the signed-in user's id, which comes from the list click
	 * handler, as the author.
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
		RequestResult delReviewResult = new RequestResult() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// Finds the deleted comment by id using getCommet and removes it from the existing
				// list. The long id is narrowed to int for the lookup.
				Comment comment = timeLine.getCommet(timeLine
						.getWorkreportComments(), (int) delReview
						.getWorkreportCommentId());
				// If no match is found the list stays unchanged, but the screen is still redrawn.
				if (comment != null) {
					timeLine.getWorkreportComments().remove(comment);
				}
				service();
				hideProgBar();

			}

			@Override
			public void onFailure(CharSequence failure) {
				super.onFailure(failure);
				Util.sendToast(DailyDetailActivity.this, failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				super.OnErrorResult(error);
				Util.sendToast(DailyDetailActivity.this, R.string.del_commen_failed);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/workreport/deleteWorkreportComment",
				delReview, "POST", ProtocolType.ONETASK,
				delReviewResult);
	}

	/**
	 * @param addReview 评论赞
	 */
	protected void dailyAgreeReview(DailyReview addReview) {
		// Mirrors dailyReview but records a type 2 entry with no content. Both success and failure
		// re-enable the like button.
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
				ReviewResult result = (ReviewResult) response;
				List<Comment> comments = new ArrayList<>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				comment.setId(result.getData().getResObj());
				comment.setType(2);
				comment.setAuthorId(PrefName.getId());
				comment.setAuthorname(PrefName.getCurrUserName());
				comments.add(comment);
				timeLine.setWorkreportComments(comments);

				// A like, like a comment, hides the edit and delete controls.
				ToolBar.right_text_btn.setVisibility(View.GONE);
				deltv.setVisibility(View.GONE);
				isClick = true;
				
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(DailyDetailActivity.this, failure);
				isClick = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(DailyDetailActivity.this,
						R.string.save_task_error);
				Util.print(error);
				isClick = true;
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
                        + "/taskhelper/workreport/agreeComment",
				addReview, "POST", ProtocolType.AGREEVIEW, addTaskResult);
	}

	/**
	 * @param id 取消赞
	 */
	private void cancel(int id) {
		// Wraps the id returned by isAgreeReview in a cancel request with type 3.
		CancelReview cancel = new CancelReview();
		cancel.setId(id);
		cancel.setType(3);
		cancel.setToken(token);
		cancel.setLang(langString);
		cancelReview(cancel);
	}

	/**
	 * @param delReview 取消赞
	 */
	protected void cancelReview(final CancelReview delReview) {
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
				// Removes the cancelled entry from the local list by the same id. If nothing
				// matches, only the redraw happens.
				Comment comment = timeLine.getCommet(timeLine
						.getWorkreportComments(), delReview.getId());
				if (comment != null) {
					timeLine.getWorkreportComments().remove(comment);
				}
				isClick = true;
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(DailyDetailActivity.this, failure);
				isClick = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(DailyDetailActivity.this,
						R.string.save_task_error);
				Util.print(error);
				isClick = true;
				hideProgBar();

			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
                        + "/taskhelper/timeline/cancelPraiseOrComment",
				delReview, "POST", ProtocolType.CALREVIEW, addTaskResult);
	}

	/**
	 * 获取日志详细信息
	 */
	private void getDailyDerail() {
		// Loads the full record and merges it into timeLine before anything is drawn.
		RequestResult getDailyResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
				DailyResult result = (DailyResult) response;
				DailyDetail data = result.getData().getResObj();
				int dailyState = data.getType();
				timeLine.setDailyState(dailyState);
				if (data.getUsersVo() != null) {
					timeLine.setTimelineUsers(data.getUsersVo());
				}
				// When the response has no task or team, the id is set to -1. Otherwise it is set
				// to that task's or team's id, and the name is stored as the second title or the
				// title.
				if (data.getTaskVo() != null) {
					timeLine.setFkTaskId(data.getTaskVo().getId());
					timeLine.setTitle2(data.getTaskVo().getName());
				} else {
					timeLine.setFkTaskId(-1);
				}
				if (data.getTeamVo() != null) {
					timeLine.setFkTemaId(data.getTeamVo().getId());
					timeLine.setTitle(data.getTeamVo().getName());
				} else {
					timeLine.setFkTemaId(-1);
				}
				
				// The server decides whether edit and delete may be offered.
				isAllowToUpdate = data.isAllowToUpdate();
				isAllowToDelete = data.isAllowToDelete();
				// Order matters here. saveTimeLine sets the author that initToolBar compares with
				// the signed-in id, and service() draws the saved fields.
				saveTimeLine(data);
				initToolBar(getString(R.string.daily_detail_title));
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				// The failure message is shown, as a dialog that closes the screen, only when the
				// screen was opened with msgFlag. Otherwise the failure is silent apart from
				// hiding the progress bar.
				if (StringUtil.isNotBlank(msgFlag)) {
					showMessageWindow(failure.toString());
				}
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(DailyDetailActivity.this, R.string.loading_failed);
				Util.print(error);
				hideProgBar();

			}
		};
		DailyById dailyById = new DailyById();
		dailyById.setCommentFlag(1);
		dailyById.setWorkreportId(timeLine.getFkWorkreportId());
		dailyById.setToken(token);
		dailyById.setLang(langString);
		if (StringUtil.isNotBlank(msgFlag)) {
			dailyById.setMsgFlag(msgFlag);
		}
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/workreport/getReportDetail",
				dailyById, "POST", ProtocolType.DAILYDETAIL, getDailyResult);

	}

	/**
	 * Overwrites the display fields of timeLine with the server copy. Among them, the server's
	 * update time becomes the insert time, and the comment list is replaced as a whole.
	 */
	private void saveTimeLine(DailyDetail data) {
		timeLine.setAuthorname(data.getAuthorname());
		timeLine.setAuthor(data.getAuthor());
		timeLine.setContent(data.getContent());
		timeLine.setWorkreportComments(data.getWorkreportComments());
		timeLine.setWorkreportImgs(data.getWorkreportImgs());
		timeLine.setIcon(data.getAuthor_head_img());
		timeLine.setInserttime(data.getUpdateTime());
		timeLine.setImportant(data.getImportant());
		timeLine.setWorking_hours(data.getWorking_hours());
		timeLine.setProgress(data.getProgress());
		timeLine.setWorkreportType(data.getType());
		timeLine.setReport_createtime(data.getCreatetime());
		timeLine.setDocs(data.getDocs());
	}
	
	/**
	 * Called only after the user confirms in delDailyWindow.
	 */
	private void delDaily(){
		DeleteObj delDaily = new DeleteObj();
		delDaily.setWorkreportId(timeLine.getFkWorkreportId());
		delDaily.setToken(token);
		delDaily.setLang(langString);
		sendRequest(PrefName.getServerUrl() + "/taskhelper/timeline/deleteWorkreprort", delDaily, "POST", ProtocolType.ONETASK, delDailyResult);
		showProgBar(getString(R.string.send_message_progress));
	}
	
	/**
	 * A successful delete shows a toast, resets the BimpTools fields and finishes without setting
	 * a result.
	 */
	private RequestResult delDailyResult = new RequestResult() {

		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);

			Util.sendToast(DailyDetailActivity.this,
					getString(R.string.daily_delete_success));
			BimpTools.paths.clear();
			BimpTools.bmp.clear();
			BimpTools.decodedCount = 0;
			BimpTools.act_bool = true;
			finish();
			hideProgBar();
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			Util.sendToast(DailyDetailActivity.this, failure);
			hideProgBar();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			Util.sendToast(DailyDetailActivity.this, R.string.del_commen_failed);
			hideProgBar();

		}
	};
	
	/**
	 * Asks for confirmation. Only the positive button triggers the delete; the negative button
	 * just closes the dialog.
	 */
	private void delDailyWindow() {

		new AlertDialog(DailyDetailActivity.this).builder()
				.setTitle(getString(R.string.alert_title_info))
				.setMsg(getString(R.string.daily_delete_sign))
				.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						delDaily();
					}
				}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				}).show();
	}

	/**
	 * 展示回复内容
	 */
	private void showPopWindow() {
		// Toggles the soft keyboard, shows the input row and moves focus into the text field.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		wrely.setVisibility(View.VISIBLE);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}

	/**
	 * The back key returns the current TimeLine with refresh set to false, then lets the default
	 * handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BimpTools.paths.clear();
			BimpTools.bmp.clear();
			BimpTools.decodedCount = 0;
			BimpTools.act_bool = true;
			returnTimeLines(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With refresh true, only the flag is returned. With refresh false, the locally changed
	 * TimeLine is returned so that the caller can update its entry without reloading.
	 */
	private void returnTimeLines(boolean refresh) {
		if (refresh) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("refresh", true);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("timeLine", timeLine);
			bundle.putBoolean("refresh", false);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The dialog cannot be dismissed, and its only button closes the activity.
	 */
	private void showMessageWindow(String error) {
		new AlertDialog(DailyDetailActivity.this).builder()
				.setTitle(getString(R.string.alert_title_info)).setMsg(error)
				.setCancelable(false).setNegativeButton(getString(R.string.sure), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				}).show();
	}

	/**
	 * Shows a one-item sheet; picking the item deletes the given comment.
	 */
	private void showDelWindow(final long commentId, final long authorId) {
		new ActionSheetDialog(DailyDetailActivity.this).builder()
				.setTitle(getString(R.string.review_content_delete))
				.setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.personal_message_delete),
						ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteReview(commentId, authorId);
							}
						}).show();		
	}

	/**
	 * Handles only message 3, whose payload is an Attachment, and checks that file. Both the
	 * attachment adapter and the image adapter receive this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				Attachment attach = (Attachment) msg.obj;
				checkFile(attach);
				break;
			}
		}
	};

	private void checkFile(Attachment attach) {
		// The attachment URL is the configured port prefix followed by the attachment's own path.
		String url = PrefName.getPort() + attach.getUrl();
		AttachmentCheck aCheck = new AttachmentCheck(DailyDetailActivity.this);
		aCheck.attachmentIsExist(attach, url);
	}
	/**
	 * A long press on the report text opens the copy menu. Returning false leaves the event
	 * unconsumed.
	 */
	View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			popupControllerWindow(v);
			return false;
		}
	};

	/**
	 * Shows a single-item list whose only item, at index 0, copies the text.
	 */
	private void popupControllerWindow(View v) {
		new android.app.AlertDialog.Builder(this)
				.setItems(
						new String[] { getString(R.string.daily_content_copy) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									copyContent();
									break;
								}
							}
						}).show();
	}

	@SuppressLint("NewApi")
	private void copyContent() {
		ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String text;
		text = contenttv.getText().toString();
		ClipData myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
		Util.sendToast(this, R.string.daily_content_copy_ok);
	}
}
