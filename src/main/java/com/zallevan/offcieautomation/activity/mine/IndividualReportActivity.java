/*
 * Shows one user's work reports as a pull-to-refresh expandable list, with each report as a group
 * and its comments as children. It also lets the current user comment, reply, like, cancel a like
 * and delete their own comments. Pages fetched by getTimeLines reach lineList through
 * requestResult. service() then folds the report held in timeLine back into lineList, inserts date
 * header rows via dataLines into datas, and hands datas to the adapter. Comment, like and detail
 * taps arrive from the adapter as mHandler messages. Each successful write patches timeLine's
 * comments locally and calls service() instead of reloading.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zallevan.offcieautomation.activity.daily.DailyDetailActivity;
import com.zallevan.offcieautomation.adapter.TimeLinesWorkMomentAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.offcieautomation.protocol.result.ReviewResult;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.protocol.result.TimeLineResult;
import com.zallevan.offcieautomation.protocol.send.CancelReview;
import com.zallevan.offcieautomation.protocol.send.DailyReview;
import com.zallevan.offcieautomation.protocol.send.TimeLines;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.ActionSheetDialog;
import com.zallevan.offcieautomation.widget.NoDataView;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IndividualReportActivity extends BaseActivity implements
		View.OnClickListener {
	//工作圈信息列表
	private List<TimeLine> lineList = new ArrayList<TimeLine>();
	private PullToRefreshExpandableListView timeListview;
	private NoDataView noNewData;
	private boolean isLoad = false;	// 是否加载更多
	private TimeLinesWorkMomentAdapter adapter;
	/**
	 * Sent unchanged as the type filter of every timeline request; nothing in this class assigns
	 * it.
	 */
	private String type = "";
	// 日计划回复
	private TimeLine timeLine = null;
	private EditText contentEditText;
	private ImageView sendBtn;
	private LinearLayout rely;
	// 定位评论 
	private String id = "";
	/**
	 * Name of the comment author being replied to; together with id it forms the reply target of
	 * the next comment, and both are empty for a plain comment on the report.
	 */
	private String rname = "";
	private NoDataView noDataView;
	private LinearLayout timeheaderly;
	private TextView timeheadertv;
	/**
	 * Display rows built by dataLines from lineList, with a date header row before each run of
	 * same-day reports; adapter group positions and the floating date index into this list, not
	 * into lineList.
	 */
	private List<TimeLine> datas = new ArrayList<TimeLine>();
	private boolean isUpdate = false;	// 是否更新
	/**
	 * Whose reports are listed; sent as the author LDAP id of each timeline request.
	 */
	private String userId;
	private String userName;
	
	/**
	 * Request code for the detail screen; onActivityResult acts only on results that carry it.
	 */
	public static final int DAILY_DETAIL_CHANGE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_report);
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		initToolBar(userName);
		initView();
		// First page: offset 0 with 10 items, the same request a pull-down sends.
		getTimeLines(0, 10);
	}
	
	/**
	 * 初始
	 */
	protected void initToolBar(String title) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(title);
		// The back button is reached through a static field of ToolBar and routed to onClick,
		// which finishes the activity.
		ToolBar.left_btn.setOnClickListener(this);
	}
	
	private void initView() {
		noDataView = new NoDataView(this);
		
		timeheaderly = (LinearLayout) findViewById(R.id.individual_report_date_header_ly);
		timeheadertv = (TextView) findViewById(R.id.individual_report_date_header_tv);
		
		timeListview = (PullToRefreshExpandableListView) findViewById(R.id.individual_report_listview);
		
		timeListview.getRefreshableView().setGroupIndicator(null); // 取消图标
		// The adapter reports taps on a report's comment, like and detail controls as mHandler
		// messages 0, 1 and 2, each with the report in obj.
		adapter = new TimeLinesWorkMomentAdapter(this,mHandler,
				2);
		timeListview.getRefreshableView().setAdapter(adapter);
		timeListview.setOnRefreshListener(onRefreshListener);
		// BOTH enables pull-down to reload the first page and pull-up to load the next page, as
		// handled by onRefreshListener.
		timeListview.setMode(PullToRefreshBase.Mode.BOTH);
		
		rely = (LinearLayout) findViewById(R.id.individual_report_review_ly);
		contentEditText = (EditText) findViewById(R.id.individual_report_input_edit);
		sendBtn = (ImageView) findViewById(R.id.individual_report_send_btn);
		// Header added by requestResult when the newest loaded report is not from today.
		noNewData = new NoDataView(this);
		noNewData.setText(R.string.no_new_data);
		sendBtn.setOnClickListener(this);
		
		timeListview.getRefreshableView().setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Consuming group clicks stops the list from toggling groups, so the
						// expansion set by showchild stays.
						return true;
					}
				});
		timeListview.getRefreshableView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Tapping someone else's comment opens the input bar as a reply to that
						// author; tapping one whose author id equals the current user's offers
						// deletion instead.
						if (PrefName.getId() != datas.get(groupPosition)
								.getComments().get(childPosition).getAuthorId()) {
							String s = getResources().getString(
									R.string.work_moment_msg_review);
							rname = datas.get(groupPosition).getComments()
									.get(childPosition).getAuthorname();
							s = String.format(s,
									rname);
							if (StringUtil.isNotBlank(rname)) {
								contentEditText.setHint(s);
							}
							// Kept as text because the review request takes the reply user id as a
							// string.
							IndividualReportActivity.this.id = ""
									+ datas.get(groupPosition).getComments()
											.get(childPosition).getAuthorId();
							// timeLine marks the report the reply is posted to and that service()
							// later merges back into lineList.
							timeLine = datas.get(groupPosition);
							showPopWindow();
						} else {
							timeLine = datas.get(groupPosition);
							// A delete ends with the list's merge, which clears timeLine: the
							// comment bar closes.
							rely.setVisibility(View.GONE);
							showDelWindow(datas.get(groupPosition)
									.getComments().get(childPosition).getId(),
									datas.get(groupPosition).getComments()
											.get(childPosition).getAuthorId());
						}
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toolbar_left_back_btn:
        	finish();
			break;
        case R.id.individual_report_send_btn:
        	// Blank or whitespace-only input is refused with a toast; the 255 limit is measured on
        	// the untrimmed text, so surrounding spaces count.
        	if (StringUtil.isNotBlank(contentEditText.getText().toString().trim())) {
	 			if (contentEditText.getText().toString().length() > 255) {
	 				Util.sendToast(this, getString(R.string.review_content_error));
	 				break;
	 			}
	 			// id and rname are the reply target set by a comment tap, or empty after the
	 			// adapter's comment control was tapped.
	 			addReview(timeLine.getFkWorkreportId(), id, rname);
	 		} else {
	 			Util.sendToast(this, getString(R.string.time_line_review_error));
	 		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重新排列
	 */
	private void service() {
		// Merge step: the entry whose timelineId matches timeLine is replaced by timeLine, so
		// local comment edits show up; timeLine is then cleared so the same object is not merged
		// again.
		if (timeLine != null && lineList != null && lineList.size() > 0) {
			List<TimeLine> lines = new ArrayList<TimeLine>();
			for (TimeLine line : lineList) {
				if (line.getTimelineId() == timeLine.getTimelineId()) {
					lines.add(timeLine);
				} else {
					lines.add(line);
				}
			}
			lineList.clear();
			timeLine = null;
			lineList = lines;
		}
		// datas is rebuilt from lineList on every call, so header rows never pile up.
		datas.clear();
		datas = dataLines(lineList);
		// 通知适配器刷新
		try {
			// The empty-state header is removed first so repeated calls add it at most once; it
			// comes back only when there are no rows.
			timeListview.getRefreshableView().removeHeaderView(noDataView);
			if (datas.isEmpty()) {
				timeListview.getRefreshableView().addHeaderView(noDataView);
			}
			// Re-registers the scroll listener so the floating date reads from the current datas.
			initTimeHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.setList(datas);
		adapter.notifyDataSetChanged();
		// Groups are expanded after the adapter has the new rows, so expandGroup positions match
		// datas.
		showchild(datas);
	}
	
	/**
	 * 时间轴
	 */
	private void initTimeHeader() {
		/**
		 * 列表滚动的时候,动态判断当前位置的时间轴
		 */
		timeListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// Position 0 is the top of the list, where the floating date is hidden.
					if (firstVisibleItem > 0) {
						ExpandableListView listView = (ExpandableListView) view;

						// The row at the top edge is mapped to its packed position and then to its
						// group, whose creation time becomes the floating date; for a comment row
						// this is the date of its report.
						int npos = view.pointToPosition(0, 0);
						if (npos != AdapterView.INVALID_POSITION) {
							long pos = listView.getExpandableListPosition(npos);

							int groupPos = ExpandableListView
									.getPackedPositionGroup(pos);

							timeheaderly.setVisibility(View.VISIBLE);
							TimeLine tl = datas.get(groupPos);
							timeheadertv.setText(TimeUtil.getDateWithTime(
									tl.getReport_createtime()).toString());
						}
					} else {
						timeheaderly.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Lookup failures are printed and ignored so scrolling goes on.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener2<ExpandableListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

		// 下拉
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ExpandableListView> refreshView) {
			getTimeLines(0, 10);
		}

		// 上拉
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ExpandableListView> refreshView) {
			loadNextPageData();
		}
	};
	
	/**
	 * 加载更多
	 */
	private void loadNextPageData() {
		// The next page starts after the last loaded report; with nothing loaded, or a creation
		// time of 0, no request is sent.
		long createTime = 0;
		if (lineList != null && lineList.size() > 0) {
			createTime = lineList.get(lineList.size() - 1)
					.getReport_createtime();
		}

		if (createTime > 0) {
			// Tells the response handler to append the page instead of replacing the list; every
			// callback of the request resets it.
			isLoad = true;
			getTimeLines(
					lineList.get(lineList.size() - 1)
							.getTimelineId(), 20);
		} else {
			Util.sendToast(IndividualReportActivity.this,
					R.string.work_moment_data_alert);
			// No request runs on this path, so the pull-up indicator must be stopped here.
			timeListview.onRefreshComplete();
		}
	}
	
	/**
	 * 展开二级菜单
	 * 
	 * @param datas
	 */
	private void showchild(List<TimeLine> datas) {
		// Only groups that have comments are expanded; header rows and uncommented reports stay
		// collapsed.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getComments() != null
					&& datas.get(i).getComments().size() > 0) {
				timeListview.getRefreshableView().expandGroup(i);
			}
		}
	}
	
	/**
	 * 获取工作脉络
	 */
	private void getTimeLines(long offsetId, int length) {		
		// offsetId 0 asks for the newest reports; a timeline id asks for the page after that
		// report, as loadNextPageData sends.
		TimeLines timeLines = new TimeLines();		
		timeLines.setAuthorUserLdapId(userId);
		timeLines.setOffsetId(offsetId);	//	起始位置
		timeLines.setLength(length);	// 返回的条数
		timeLines.setLang(langString);
		timeLines.setToken(token);
		timeLines.setType(type);		
		sendRequest(serverUrl + "/taskhelper/timeline/showTimelineByTime", timeLines,
				"POST", ProtocolType.TIMELINES, requestResult);
		// Each callback of requestResult hides this progress bar again.
		showProgBar(getString(R.string.loading_title));
	}
	
	RequestResult requestResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.TIMELINES;
		}

		@Override
		public void onSuccess(Object result) {
			super.onSuccess(result);
			TimeLineResult timeLineResult = (TimeLineResult) result;
			// This local datas shadows the field; here it holds only the page just received.
			List<TimeLine> datas = timeLineResult.getData().getResObjs();

			// 判断是否是加载更多
			if (isLoad) {
				isLoad = false;
				if (null != datas && datas.size() > 0) {
					// Appending keeps pages in arrival order, so the last item stays the offset
					// for the next pull-up.
					lineList.addAll(datas);
				} else {
					Util.sendToast(IndividualReportActivity.this,
							getString(R.string.work_moment_data_alert));
				}
			} else {
				lineList.clear();
				// A response with no list leaves lineList empty.
				if (datas != null) {
					lineList = datas;
				}
			}
			timeListview.getRefreshableView()
					.removeHeaderView(noNewData);
			// Example: if the newest report's date string differs from today's, say it was written
			// yesterday, the no-new-data header is shown above the list.
			if (lineList != null && lineList.size() > 0) {
				long tl = lineList.get(0).getReport_createtime();
				String dataTime = TimeUtil.getDateStr(tl);
				Calendar cal = Calendar.getInstance();
				String todayTime = TimeUtil.getDateStr(cal);
				if (!todayTime.equals(dataTime)) {
					try {
						timeListview
								.getRefreshableView()
								.removeHeaderView(noNewData);
						timeListview
								.getRefreshableView().addHeaderView(noNewData);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			hideProgBar();
			timeListview.onRefreshComplete(); // 下拉框停止
			// Called last, after the spinner and pull state are reset, so the rows are rebuilt
			// from the final lineList. A fresh list takes no local copy; timeLine stays the report
			// that an open comment bar or a running request acts on.
			TimeLine line = timeLine;
			timeLine = null;
			service();
			timeLine = line;
		}

		@Override
		public void onFailure(CharSequence result) {
			super.onFailure(result);
			// isLoad is reset on failure too, so the next response replaces the list instead of
			// appending.
			isLoad = false;
			Util.sendToast(IndividualReportActivity.this, R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete(); // 下拉框停止
		}

		@Override
		public void OnErrorResult(CharSequence result) {
			super.OnErrorResult(result);
			isLoad = false;
			Util.sendToast(IndividualReportActivity.this, R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete(); // 下拉框停止
		}
	};
	
	/**
	 * 改变列表格式
	 * 
	 * @param lines
	 * @return
	 */
	private List<TimeLine> dataLines(List<TimeLine> lines) {
		// Example: reports created on day A, day A, then day B give header A, report 1, report 2,
		// header B, report 3.
		List<TimeLine> timeLineList = new ArrayList<TimeLine>();
		if (lines != null && lines.size() > 0) {
			String date = "";
			for (TimeLine line : lines) {
				String dateStr = TimeUtil.getSimpleDateStr(line
						.getReport_createtime());
				// date starts empty, so the first report always gets a header; a header is added
				// whenever the date differs from the previous report's, so same-day reports that
				// are not adjacent get separate headers.
				if (StringUtil.isBlank(date) || !date.equals(dateStr)) {
					date = dateStr;
					TimeLine line1 = new TimeLine();
					// Type -1 marks a header row, which carries only the creation time of the
					// first report of its run.
					line1.setType(-1);
					line1.setReport_createtime(line.getReport_createtime());
					timeLineList.add(line1);
				}
				timeLineList.add(line);
			}
		}
		return timeLineList;
	}
	
	/**
	 * 显示软键盘
	 */
	private void showPopWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, then shows the input bar and focuses the field so typing
		// lands there.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		rely.setVisibility(View.VISIBLE);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}
	
	/**
	 * 删除评论
	 */
	private void showDelWindow(final long commentId, final long authorId) {
		// Only the red delete item sends a request; cancelling or tapping outside dismisses with
		// no change.
		new ActionSheetDialog(this).builder()
				.setTitle(getString(R.string.review_content_delete))
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.personal_message_delete),
						ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteReview(commentId, authorId);
							}
						}).show();
	}
	
	/**
	 * taskId is the report the comment is attached to; id and name may be empty for a plain
	 * comment.
	 */
	private void addReview(int taskId, String id, String name) {
		DailyReview review = new DailyReview();
		review.setContent(contentEditText.getText().toString());
		review.setLang(langString);
		review.setToken(token);
		review.setReplyuserid(id);
		review.setReplyusername(name);
		review.setWorkreportId(taskId);
		dailyReview(review);
	}
	
	protected void dailyReview(final DailyReview addReview) {
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				ReviewResult reviewResult = (ReviewResult) result;
				// After a posted comment the input and reply target are reset and the bar and
				// keyboard are hidden, so the next comment starts as a plain one.
				contentEditText.setText("");
				rname = "";
				IndividualReportActivity.this.id = "";
				rely.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEditText.getWindowToken(),
						0);
				// Builds a new comment list from the current one plus a local Comment carrying the
				// id returned by the server, so the row appears without a reload; service() then
				// merges timeLine into lineList.
				List<Comment> comments = new ArrayList<Comment>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				comment.setId(reviewResult.getData().getResObj());
				comment.setContent(addReview.getContent());
				comment.setAuthorname(PrefName.getCurrUserName());
				comment.setAuthorId(PrefName.getId());
				comment.setType(1);
				comment.setLdap_authorId(PrefName.getCurrUserId());
				// Reply fields are copied only when set, so a plain comment carries none.
				if (StringUtil.isNotBlank(addReview.getReplyusername())) {
					comment.setReplyusername(addReview.getReplyusername());
				}
				if (StringUtil.isNotBlank(addReview.getReplyuserid())) {
					comment.setReplyuserid(addReview.getReplyuserid());
				}
				comments.add(comment);
				timeLine.setWorkreportComments(comments);
				service();
				
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence result) {
				Util.sendToast(IndividualReportActivity.this, result);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence result) {
				Util.sendToast(IndividualReportActivity.this, result);
				Util.print(result);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/workreport/writeComment", addReview,
				"POST", ProtocolType.TASKREVIEW, addTaskResult);
	}
	
	/**
	 * 删除操作
	 * 
	 * @param commentId
	 * @param authorId
	 */
	private void deleteReview(long commentId, long authorId) {
		// The comment is identified by its id and author id; no report id is sent.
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
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// The comment id is narrowed to int for the lookup; if no match is found the rows
				// are still rebuilt, unchanged.
				Comment comment = timeLine
						.getCommet(timeLine.getWorkreportComments(),
								(int) delReview.getWorkreportCommentId());
				if (comment != null) {
					timeLine.getWorkreportComments().remove(comment);
				}
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence result) {
				super.onFailure(result);
				Util.sendToast(IndividualReportActivity.this, result);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence result) {
				super.OnErrorResult(result);
				Util.sendToast(IndividualReportActivity.this,
						R.string.del_commen_failed);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/workreport/deleteWorkreportComment", delReview,
				"POST", ProtocolType.ONETASK, delReviewResult);
	}
	
	// 点赞评论
	private boolean isClick = true;
	
	/**
	 * 点赞
	 */
	private void agreeReview() {
		// When isLoginUser returns true for the report's comments, a cancel is sent for the id
		// isAgreeReview returns, and nothing is sent if that is -1; otherwise a new like is posted
		// for the report.
		if (timeLine.isLoginUser(timeLine.getWorkreportComments())) {

			if (timeLine.isAgreeReview(timeLine.getWorkreportComments()) != -1) {
				cancel(timeLine.isAgreeReview(timeLine
						.getWorkreportComments()));
			}
		} else {
			// A like is sent as a review with empty content and empty reply fields.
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
	
	protected void dailyAgreeReview(final DailyReview addReview) {
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				// The new like becomes a type 2 comment with the server-returned id and the
				// current user as author, and no content.
				ReviewResult reviewResult = (ReviewResult) result;
				List<Comment> comments = new ArrayList<Comment>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				comment.setId(reviewResult.getData().getResObj());
				comment.setType(2);
				comment.setAuthorId(PrefName.getId());
				comment.setAuthorname(PrefName.getCurrUserName());
				comments.add(comment);
				timeLine.setWorkreportComments(comments);
				// Every callback sets isClick back to true, which lets mHandler accept the next
				// like tap.
				isClick = true;
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence result) {
				Util.sendToast(IndividualReportActivity.this, result);
				isClick = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence result) {
				Util.sendToast(IndividualReportActivity.this, result);
				Util.print(result);
				isClick = true;
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/workreport/agreeComment", addReview,
				"POST", ProtocolType.AGREEVIEW, addTaskResult);
	}
	
	private void cancel(int id) {
		CancelReview cancel = new CancelReview();
		cancel.setId(id);
		// Type 3 is sent together with the id of the like to cancel.
		cancel.setType(3);
		cancel.setToken(token);
		cancel.setLang(langString);
		cancelReview(cancel);
	}
	
	protected void cancelReview(final CancelReview delReview) {
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				// Removes the cancelled like locally by its id before the rows are rebuilt.
				Comment comment = timeLine
						.getCommet(timeLine.getWorkreportComments(),
								delReview.getId());
				if (comment != null) {
					timeLine.getWorkreportComments().remove(comment);
				}
				isClick = true;
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence result) {
				Util.sendToast(IndividualReportActivity.this, result);
				isClick = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence result) {
				Util.sendToast(IndividualReportActivity.this,
						R.string.save_task_error);
				Util.print(result);
				isClick = true;
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/timeline/cancelPraiseOrComment", delReview,
				"POST", ProtocolType.CALREVIEW, addTaskResult);
	}
	
	/**
	 * 操作完成后返回，刷新数据
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				timeLine = (TimeLine) msg.obj;
				// A tap on the report's own comment control clears any reply target, so the next
				// comment is a plain one on the report.
				rname = "";
				id = "";
				contentEditText.setHint(rname);
				showPopWindow();
				break;
			// 点赞
			case 1:
				timeLine = (TimeLine) msg.obj;
				// A like ends with the list's merge, which clears timeLine: the comment bar closes.
				rely.setVisibility(View.GONE);
				// isClick drops repeated like taps until the running like or cancel request has
				// answered.
				if (isClick) {
					isClick = false;
					agreeReview();
				}

				break;
			// 跳转到详情
			case 2:
				timeLine = (TimeLine) msg.obj;
				Intent intent = new Intent();
				intent.setClass(IndividualReportActivity.this,
						DailyDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				// The detail screen gets the whole report and can return an edited copy to
				// onActivityResult.
				bundle.putSerializable("timeLine", timeLine);
				intent.putExtras(bundle);
				startActivityForResult(intent, DAILY_DETAIL_CHANGE);
				// isUpdate makes onResume reload the first page after returning, unless
				// onActivityResult sets it to false. The comment bar closes with timeLine cleared.
				timeLine = null;
				rely.setVisibility(View.GONE);
				isUpdate = true;
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On any other result isUpdate stays true, and onResume reloads the first page.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case DAILY_DETAIL_CHANGE:
			// Example: a result with refresh false and an edited timeLine merges that report
			// locally with no reload; a missing refresh extra counts as true, so onResume, which
			// Android runs after this method, also reloads.
			isUpdate = data.getBooleanExtra("refresh", true);
			timeLine = (TimeLine) data.getSerializableExtra("timeLine");
			service();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isUpdate is cleared before the request so a later resume does not reload again.
		if (isUpdate) {
			isUpdate = false;
			getTimeLines(0, 10);
		}
	}
}
