/*
 * Shows the work-report timeline for the users and teams the current user follows, and lets the
 * user comment on, reply to, like, unlike and delete comments on those reports. onResume calls
 * getTimeLines, which reads the stored attention ids and posts them to the server. requestResult
 * then stores the reply in lineList, and service rebuilds the grouped display list datas and hands
 * it to the adapter. Rows report taps through mHandler, which sets timeLine to the report being
 * acted on. Each write request edits that object's comments and then calls service, which splices
 * it back into lineList and clears timeLine.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zallevan.offcieautomation.attention.AttentionDataUpdate;
import com.zallevan.offcieautomation.attention.AttentionObj;
import com.zallevan.offcieautomation.base.BaseFragment;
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
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AttentionTimeLines extends BaseFragment {

	private View rootView;
	private NoDataView noDataView, noNewData;
	private LinearLayout timeheaderly;
	private TextView timeheadertv;
	private PullToRefreshExpandableListView timeListview;
	/**
	 * Reports as the server returned them, with no date header rows; service builds datas from
	 * this list.
	 */
	private List<TimeLine> lineList = new ArrayList<TimeLine>();
	private boolean isLoad = false;
	private LinearLayout rely;
	private EditText contentEditText;
	private ImageView sendBtn;
	/**
	 * The report the comment bar, like or delete acts on; service clears it once it has been
	 * merged into lineList.
	 */
	private TimeLine timeLine = null;
	/**
	 * Author id of the comment being replied to; it stays empty when the comment is on the report
	 * itself.
	 */
	private String id = "";
	private String rname = "";
	/**
	 * Display list with date header rows inserted; group positions from the list view and the
	 * child-click indices refer to this list, not to lineList.
	 */
	private List<TimeLine> datas = new ArrayList<TimeLine>();
	private boolean isUpdate = false;

	public static final int DAILY_DETAIL_CHANGE = 3;
	/**
	 * Comma-free id strings sent to the server; initParameters sets each to "-1" when nothing is
	 * followed.
	 */
	private String userIds = "";
	private String teamIds = "";

	private TimeLinesWorkMomentAdapter adapter;
	private AttentionDataUpdate attentionDataUpdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_attention_time_line,
				container, false);
		initView();
		return rootView;
	}

	private void initView() {
		noDataView = new NoDataView(getActivity());
		noNewData = new NoDataView(getActivity());
		noNewData.setText(R.string.no_new_data);
		timeheaderly = (LinearLayout) rootView
				.findViewById(R.id.attention_date_header_ly);
		timeheadertv = (TextView) rootView
				.findViewById(R.id.attention_date_header_tv);
		timeListview = (PullToRefreshExpandableListView) rootView
				.findViewById(R.id.attention_listview);
		//去掉group children默认打开的图标
		timeListview.getRefreshableView().setGroupIndicator(null);
		// The adapter is given mHandler so its rows can post the DAILY_* messages handled below.
		adapter = new TimeLinesWorkMomentAdapter(getActivity(), mHandler, 1);
		timeListview.getRefreshableView().setAdapter(adapter);
		timeListview.setOnRefreshListener(onRefreshListener);
		// Both pull directions are enabled, but a pull-up only ends the refresh animation (see
		// onPullUpToRefresh).
		timeListview.setMode(PullToRefreshBase.Mode.BOTH);

		rely = (LinearLayout) rootView.findViewById(R.id.time_line_review_ly);
		contentEditText = (EditText) rootView
				.findViewById(R.id.time_line_input_edit);
		sendBtn = (ImageView) rootView.findViewById(R.id.time_line_send_btn);

		setListener();
		// The list is first loaded by onResume; a second load here could answer after it.
	}

	private void setListener() {
		sendBtn.setOnClickListener(listener);
		timeListview.getRefreshableView().setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(
							ExpandableListView expandableListView, View view,
							int i, long l) {
						// Returning true swallows group taps, so groups expanded by showchild
						// cannot be collapsed by tapping them.
						return true;
					}
				});
		timeListview.getRefreshableView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							ExpandableListView expandableListView, View view,
							int groupPosition, int childPosition, long l) {
						// Comments by someone else open the reply bar; the user's own comments
						// open the delete sheet instead.
						if (PrefName.getId() != datas.get(groupPosition).getComments()
								.get(childPosition).getAuthorId()) {
							String s = getString(R.string.work_moment_msg_review);
							rname = datas.get(groupPosition).getComments().get(childPosition)
									.getAuthorname();
							// The reply hint is only applied when the author name is non-blank,
							// but id and timeLine are set either way.
							s = String.format(s, rname);
							if (StringUtil.isNotBlank(rname)) {
								contentEditText.setHint(s);
							}
							id = datas.get(groupPosition).getComments().get(childPosition)
									.getAuthorId() + "";
							timeLine = datas.get(groupPosition);
							showPopWindow();
						} else {
							timeLine = datas.get(groupPosition);
							// A delete ends with the list's merge, which clears timeLine: the
							// comment bar closes.
							rely.setVisibility(View.GONE);
							showDelWindow(
									datas.get(groupPosition).getComments().get(childPosition).getId(),
									datas.get(groupPosition).getComments().get(childPosition)
											.getAuthorId());
						}
						return true;
					}
				});
	}

	/**
	 * Splices the pending timeLine into lineList by matching timelineId, then rebuilds datas and
	 * refreshes the adapter, header views and expanded groups. When lineList is empty the splice
	 * is skipped and timeLine stays set.
	 */
	private void service() {
		if (timeLine != null && lineList != null && lineList.size() > 0) {
			// A new list is built rather than set in place, and timeLine, the edited object, takes
			// the slot of any entry with the same timelineId.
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
		datas.clear();
		datas = dataLines(lineList);
		try {
			// The empty-state header is removed first so that repeated calls never add it twice;
			// it is added back only when datas has no rows.
			timeListview.getRefreshableView().removeHeaderView(noDataView);
			if (datas.isEmpty()) {
				timeListview.getRefreshableView().addHeaderView(noDataView);
			}
			// Re-installs the scroll listener on every rebuild so that it reads the current datas.
			initTimeHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.setList(datas);
		adapter.notifyDataSetChanged();
		// Expansion runs after notifyDataSetChanged so the group indices match the new list.
		showchild(datas);
	}

	/**
	 * 列表滚动时 分组吸顶
	 */
	private void initTimeHeader() {
		// Sticky date header: while the list is scrolled away from the top, the date of the group
		// under the top edge is shown in timeheaderly.
		timeListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisible,
					int i2, int i3) {
				try {
					if (firstVisible > 0) {

						ExpandableListView listView = (ExpandableListView) absListView;
						// pointToPosition(0, 0) gives the flat position of the row at the top-left
						// corner; it is then converted into a packed group/child position so the
						// group index can be read from it.
						int npos = absListView.pointToPosition(0, 0);
						if (npos != AdapterView.INVALID_POSITION) {
							long pos = listView
									.getExpandableListPosition(npos);
							int groupPos = ExpandableListView
									.getPackedPositionGroup(pos);
							timeheaderly.setVisibility(View.VISIBLE);
							TimeLine tl = datas.get(groupPos);
							timeheadertv.setText(TimeUtil.getDateWithTime(
									tl.getReport_createtime()).toString());
						}
					} else {
						// At the very top the in-list date row is itself visible, so the floating
						// header is hidden.
						timeheaderly.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * group submenu 显示
	 * 
	 * @param datas
	 */
	private void showchild(List<TimeLine> datas) {
		// Only groups that have at least one comment are expanded; groups with no comments, and
		// the date header rows, stay collapsed.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getComments() != null
					&& datas.get(i).getComments().size() > 0) {
				timeListview.getRefreshableView().expandGroup(i);
			}
		}
	}

	/**
	 * Loads the stored attention settings on every fetch, so changes to what the user follows take
	 * effect on the next refresh. It also picks the empty-state text: no_data when attention
	 * settings exist, no_attention_data when they do not.
	 */
	private void initParameters() {
		attentionDataUpdate = new AttentionDataUpdate(getActivity());
		AttentionObj obj = attentionDataUpdate.getUserAttention();
		if (obj != null) {
			noDataView.setText(R.string.no_data);
			if (StringUtil.isNotBlank(obj.getUserIds())) {
				userIds = obj.getUserIds();
			} else {
				// "-1" stands in for an empty id list in the request; a blank value is never sent.
				userIds = "-1";
			}
			if (StringUtil.isNotBlank(obj.getTeamIds())) {
				teamIds = obj.getTeamIds();
			} else {
				teamIds = "-1";
			}
		} else {
			noDataView.setText(R.string.no_attention_data);
			userIds = "-1";
			teamIds = "-1";
		}
	}

	/**
	 * 获取时间轴列表
	 */
	private void getTimeLines() {
		// Parameters are rebuilt before each request, so userIds and teamIds always reflect the
		// latest stored attention.
		initParameters();
		TimeLines timeLines = new TimeLines();
		timeLines.setLang(langString);
		timeLines.setToken(token);
		timeLines.setUserIds(userIds);
		timeLines.setTeamIds(teamIds);
		sendRequest(serverUrl + "/taskhelper/timeline/getLastReports",
				timeLines, "POST", ProtocolType.TIMELINES, requestResult);
		// The progress bar is closed by hideProgBar in onSuccess, onFailure or OnErrorResult of
		// requestResult.
		showProgBar(getString(R.string.loading_title));
	}

	private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			getTimeLines();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Pull-up loads nothing more; completing at once stops the footer spinner.
			timeListview.onRefreshComplete();
		}
	};

	RequestResult requestResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.TIMELINES;
		}

		@Override
		public void onSuccess(Object data) {
			super.onSuccess(data);
			TimeLineResult result = (TimeLineResult) data;
			// This local datas shadows the field of the same name; it holds only the server's
			// reports, without date header rows.
			List<TimeLine> datas = result.getData().getResObjs();
			// When isLoad is set, results are appended to lineList; otherwise they replace it, and an
			// answer with no list leaves lineList empty.
			if (isLoad) {
				isLoad = false;
				if (datas != null && datas.size() > 0) {
					lineList.addAll(datas);
				} else {
					Util.sendToast(getActivity(),
							getString(R.string.work_moment_data_alert));
				}
			} else {
				lineList.clear();
				if (datas != null) {
					lineList = datas;
				}
			}
			// The "no new data" header is dropped before each check so it reflects only the latest
			// reply.
			timeListview.getRefreshableView()
					.removeHeaderView(noNewData);
			if (lineList != null && lineList.size() > 0) {
				// The first report is taken as the newest. If its day differs from today's date
				// string, the "no new data" header is shown; for example, when the newest report
				// is from yesterday, the header appears above the list.
				long tl = lineList.get(0).getReport_createtime();
				String dataTime = TimeUtil.getDateStr(tl);
				Calendar cal = Calendar.getInstance();
				String todayTime = TimeUtil.getDateStr(cal);
				if (!todayTime.equals(dataTime)) {
					try {
						timeListview.getRefreshableView()
								.removeHeaderView(noNewData);
						timeListview.getRefreshableView()
								.addHeaderView(noNewData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			hideProgBar();
			// The refresh animation ends before service runs, whether the request was a pull-down
			// or the onResume load.
			timeListview.onRefreshComplete();
			// A fresh list takes no local copy; timeLine stays the report that an open comment bar
			// or a running request acts on.
			TimeLine line = timeLine;
			timeLine = null;
			service();
			timeLine = line;

		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			Util.sendToast(getActivity(), R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			Util.sendToast(getActivity(), R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete();
		}
	};

	/**
	 * 同一天只显示一次日期
	 * 
	 * @param lines
	 * @return
	 */
	private List<TimeLine> dataLines(List<TimeLine> lines) {
		// Builds the display list by putting a header TimeLine before each run of reports from one
		// day. For example, reports dated A, A, B give [header A, r1, r2, header B, r3]. The check
		// compares only with the previous report's day, so same-day reports are grouped only when
		// they are adjacent.
		List<TimeLine> timeLineList = new ArrayList<TimeLine>();
		if (lines != null && lines.size() > 0) {
			String date = "";
			for (TimeLine line : lines) {
				String dateStr = TimeUtil.getSimpleDateStr(line
						.getReport_createtime());
				if (StringUtil.isBlank(date) || !date.equals(dateStr)) {
					date = dateStr;
					TimeLine line1 = new TimeLine();
					// Type -1 marks a synthetic header row, which carries only the createtime of
					// the first report of its day.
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
	 * Opens the comment bar with the soft keyboard and focuses the input; timeLine, id and rname
	 * must already be set by the caller.
	 */
	private void showPopWindow() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state rather than forcing it open.
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		rely.setVisibility(View.VISIBLE);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}

	/**
	 * Shows a one-item action sheet; picking the red delete entry sends the delete request for
	 * that comment id and author id.
	 */
	private void showDelWindow(final long commentId, final long authorId) {
		new ActionSheetDialog(getActivity())
				.builder()
				.setTitle(getString(R.string.review_content_delete))
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.personal_message_delete),
						ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteReview(commentId, authorId);
							}
						}).show();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.time_line_send_btn:
				// Whitespace-only input is rejected. The 255-character limit is then checked on
				// the untrimmed text, so surrounding spaces count toward it.
				if (StringUtil.isNotBlank(contentEditText.getText().toString()
						.trim())) {
					if (contentEditText.getText().toString().length() > 255) {
						Util.sendToast(getActivity(),
								getString(R.string.review_content_error));
					} else {
						// Posts against timeLine's work report, using the reply target left by the
						// child-click or DAILY_REVIEW_CHANGE path; empty id and rname mean a plain
						// comment.
						addReview(timeLine.getFkWorkreportId(), id, rname);
					}
				} else {
					Util.sendToast(getActivity(),
							getString(R.string.time_line_review_error));
					return;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Packs the input text and the reply target into a DailyReview; the taskId argument becomes
	 * the work report id.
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

	/**
	 * 添加评论
	 * 
	 * @param addReview
	 */
	protected void dailyReview(final DailyReview addReview) {
		// On success the reply is applied locally rather than by reloading the list. The bar is
		// reset and closed, and a type 1 comment carrying the server-assigned id is appended to
		// timeLine. service then merges that report back into lineList.
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object o) {
				ReviewResult result = (ReviewResult) o;
				contentEditText.setText("");
				rname = "";
				id = "";
				rely.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEditText.getWindowToken(),
						0);
				// The comments are copied into a new list before the append, and that list is then
				// set on timeLine.
				List<Comment> comments = new ArrayList<Comment>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				comment.setId(result.getData().getResObj());
				comment.setContent(addReview.getContent());
				comment.setAuthorname(PrefName.getCurrUserName());
				comment.setAuthorId(PrefName.getId());
				comment.setType(1);
				comment.setLdap_authorId(PrefName.getCurrUserId());
				// Reply fields are filled only when non-blank, so a comment on the report itself
				// carries no reply target.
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
			public void onFailure(CharSequence failure) {
				Util.sendToast(getActivity(), failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(getActivity(), error);
				Util.print(error);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/workreport/writeComment", addReview, "POST",
				ProtocolType.TASKREVIEW, addTaskResult);
	}

	/**
	 * 删除评论
	 * 
	 * @param commentId
	 * @param authorId
	 */
	private void deleteReview(long commentId, long authorId) {
		// The delete request identifies the comment by its id and by its author's id.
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
			public void onSuccess(Object o) {
				super.onSuccess(o);
				// After the server confirms, the comment with the sent id is looked up in timeLine
				// and removed if found. service then redraws the list and clears timeLine.
				Comment comment = timeLine.getCommet(
						timeLine.getWorkreportComments(),
						(int) delReview.getWorkreportCommentId());
				if (null != comment)
					timeLine.getWorkreportComments().remove(comment);
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				super.onFailure(failure);
				Util.sendToast(getActivity(), failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				super.OnErrorResult(error);
				Util.sendToast(getActivity(), R.string.del_commen_failed);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/workreport/deleteWorkreportComment", delReview,
				"POST", ProtocolType.ONETASK, delReviewResult);
	}

	/**
	 * Set to false when a like tap is handled and back to true when like or unlike ends, so further
	 * like taps are ignored while one is running.
	 */
	private boolean isClick = true;

	/**
	 * 点赞 取消点赞
	 */
	private void agreeReview() {
		// When isLoginUser reports a match in the comments, the id from isAgreeReview, unless it
		// is -1, is sent to cancel as an unlike. Otherwise a new like is posted.
		if (timeLine.isLoginUser(timeLine.getWorkreportComments())) {
			if (timeLine.isAgreeReview(timeLine.getWorkreportComments()) != -1) {
				cancel(timeLine.isAgreeReview(timeLine.getWorkreportComments()));
			}
		} else {
			// A like is sent through the same DailyReview object as a comment, with empty content
			// and empty reply fields.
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

	/**
	 * 点赞
	 * 
	 * @param addReview
	 */
	protected void dailyAgreeReview(final DailyReview addReview) {
		// On success a type 2 entry authored by the current user is appended to a copy of
		// timeLine's comments. isClick is re-enabled and the list is redrawn.
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object o) {
				ReviewResult result = (ReviewResult) o;
				List<Comment> comments = new ArrayList<Comment>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				comment.setId(result.getData().getResObj());
				comment.setType(2);
				comment.setAuthorId(PrefName.getId());
				comment.setAuthorname(PrefName.getCurrUserName());
				comments.add(comment);
				timeLine.setWorkreportComments(comments);
				isClick = true;
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(getActivity(), failure);
				isClick = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(getActivity(), error);
				Util.print(error);
				isClick = true;
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl()
				+ "/taskhelper/workreport/agreeComment", addReview, "POST",
				ProtocolType.AGREEVIEW, addTaskResult);
	}

	/**
	 * 取消点赞
	 * 
	 * @param id
	 */
	private void cancel(int id) {
		CancelReview cancel = new CancelReview();
		cancel.setId(id);
		cancel.setType(3);
		cancel.setToken(token);
		cancel.setLang(langString);
		cancelReview(cancel);
	}

	/**
	 * 取消点赞
	 * 
	 * @param delReview
	 */
	protected void cancelReview(final CancelReview delReview) {
		RequestResult addTaskResult = new RequestResult() {
			@Override
			public void onSuccess(Object o) {
				// The entry whose id was sent is removed locally only after the server confirms
				// the unlike.
				Comment comment = timeLine.getCommet(
						timeLine.getWorkreportComments(), delReview.getId());
				if (null != comment)
					timeLine.getWorkreportComments().remove(comment);
				isClick = true;
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				Util.sendToast(getActivity(), failure);
				isClick = true;
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.sendToast(getActivity(), R.string.save_task_error);
				Util.print(error);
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
	 * Message codes posted by the adapter through mHandler. DAILY_HEAD_CHANGE has the same value
	 * as DAILY_DETAIL_CHANGE, but that one is a request code, so the two do not meet.
	 */
	private static final int DAILY_REVIEW_CHANGE = 0;
	private static final int DAILY_AGREE_CHANGE = 1;
	private static final int DAILY_READ_CHANGE = 2;
	private static final int DAILY_HEAD_CHANGE = 3;

	/**
	 * Every branch first takes msg.obj as the TimeLine the row refers to.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DAILY_REVIEW_CHANGE:
				timeLine = (TimeLine) msg.obj;
				// A comment on the report itself clears any earlier reply target and its hint
				// before the bar opens.
				rname = "";
				id = "";
				contentEditText.setHint(rname);
				showPopWindow();
				break;
			case DAILY_AGREE_CHANGE:
				timeLine = (TimeLine) msg.obj;
				// A like ends with the list's merge, which clears timeLine: the comment bar closes.
				rely.setVisibility(View.GONE);
				// A tap is ignored while isClick is false, so only one like or unlike request is
				// handled at a time.
				if (isClick) {
					isClick = false;
					agreeReview();
				}
				break;
			case DAILY_READ_CHANGE:
				timeLine = (TimeLine) msg.obj;
				Intent intent = new Intent();
				// The detail screen gets the report as a Serializable extra, and its result comes
				// back under request code DAILY_DETAIL_CHANGE.
				intent.setClass(getActivity(), DailyDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("timeLine", timeLine);
				intent.putExtras(bundle);
				startActivityForResult(intent, DAILY_DETAIL_CHANGE);
				// Cleared after the report is handed to the detail screen, so the refresh on
				// return does not splice this object back into the list; the comment bar, which
				// would act on it, closes too.
				timeLine = null;
				rely.setVisibility(View.GONE);
				isUpdate = true;
				break;
			case DAILY_HEAD_CHANGE:
				timeLine = (TimeLine) msg.obj;
				// Opens the report author's personal report page via clickPhoto.
				clickPhoto(timeLine.getUserid(), timeLine.getAuthorname());
				break;
			default:
				break;
			}

		}

	};

	/**
	 * timeLine is cleared and the comment bar closed before leaving, so the reload in onResume on
	 * return works on a fresh list.
	 */
	private void clickPhoto(String userId, String userName) {
		isUpdate = true;
		timeLine = null;
		rely.setVisibility(View.GONE);
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("userName", userName);
		JumpToActivity(IndividualReportActivity.class, bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timeline is fetched again on every resume, including on return from the detail or
		// personal report screens.
		getTimeLines();
	}
}
