/*
 * Shows the work reports requested for the current user id as a pull-to-refresh expandable list
 * whose groups are reports and date separator rows and whose children are comments. Users can
 * comment, reply, delete their own comments, like or unlike, and open a report's detail screen.
 * getTimeLines posts a page request, and requestResult replaces or appends lineList. service()
 * then merges any locally edited report, rebuilds datas with dataLines and hands it to the
 * adapter. Comment and like requests edit the shared timeLine in their success callbacks and call
 * service() to put it back into the list, while the adapter reports row actions through mHandler.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zallevan.offcieautomation.activity.daily.DailyDetailActivity;
import com.zallevan.offcieautomation.adapter.TimeLinesWorkMomentAdapter;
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

/**
 * @ClassName: MyReport
 */
public class MyReport extends BaseFragment {

	/**
	 * The comment input bar: the text field, its send button and the layout rely that holds them,
	 * shown by showPopWindow and hidden after a send, like, delete or opening the detail screen.
	 */
	private EditText contentEditText;
	private ImageView sendBtn;
	private LinearLayout rely;

	/**
	 * noDataView is a list header shown when datas is empty; noNewData is one shown when the
	 * newest report is not from today.
	 */
	private NoDataView noDataView;
	private NoDataView noNewData;
	private PullToRefreshExpandableListView timeListview;
	/**
	 * Reports as the server returned them, in list order; a refresh replaces it and a load-more
	 * appends to it, and service() may swap in a new list object.
	 */
	private List<TimeLine> lineList = new ArrayList<TimeLine>();
	/**
	 * Set by loadNextPageData so the next TIMELINES answer is appended rather than replacing
	 * lineList; the failure callbacks clear it too.
	 */
	private boolean isLoad = false;
	/**
	 * The report that the comment bar, a like or a delete acts on; service() merges its edited
	 * comment list into lineList and then clears it.
	 */
	private TimeLine timeLine = null;
	/**
	 * Reply target for the next comment: the user id and name of the comment author tapped, or
	 * empty for a plain comment on the report.
	 */
	private String id = "";
	private String rname = "";
	/**
	 * Adapter groups: lineList with a type -1 date separator inserted before each run of same-day
	 * reports; group positions index into this list.
	 */
	private List<TimeLine> datas = new ArrayList<TimeLine>();
	private boolean isUpdate = false;

	/**
	 * Floating date header over the list, filled from the top visible group while scrolling.
	 */
	private LinearLayout timeheaderly;
	private TextView timeheadertv;
	private CheckBox filtercb;
	/**
	 * Mirrors the filter checkbox and the myReportCheckBox preference (1 checked, 0 not); when
	 * true, service() drops an edited report that has no comments left.
	 */
	private boolean isChecked = false;
	private boolean isClick=true;

	private TimeLinesWorkMomentAdapter adapter;

	/**
	 * Request code for opening DailyDetailActivity from handler message 2.
	 */
	public static final int DAILY_DETAIL_CHANGE = 3;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_my_report, container, false);

		// initView looks views up in rootView, so the layout must be inflated first.
		initView();
		return rootView;
	}

	/**
	 * Finds the views, binds the adapter and the refresh listener, restores the filter checkbox
	 * from the saved preference, then requests the first page of 10.
	 */
	private void initView() {
		noDataView = new NoDataView(getActivity());
		noNewData = new NoDataView(getActivity());
		noNewData.setText(R.string.no_new_data);
		timeheaderly = (LinearLayout) rootView.findViewById(R.id.my_report_date_header_ly);
		timeheadertv = (TextView) rootView.findViewById(R.id.my_report_date_header_tv);

		timeListview = (PullToRefreshExpandableListView) rootView.findViewById(R.id.my_report_listview);
		// The group indicator is removed; group clicks are consumed in setListener, so only
		// showchild expands groups.
		timeListview.getRefreshableView().setGroupIndicator(null);
		// The adapter sends row actions back through mHandler, a field that already holds its
		// handler when this runs.
		adapter = new TimeLinesWorkMomentAdapter(getActivity(), mHandler, 2);
		timeListview.getRefreshableView().setAdapter(adapter);
		timeListview.setOnRefreshListener(onRefreshListener);
		// BOTH: pulling down reloads the first page, pulling up loads the next page.
		timeListview.setMode(PullToRefreshBase.Mode.BOTH);

		rely = (LinearLayout) rootView.findViewById(R.id.time_line_review_ly);
		contentEditText = (EditText) rootView.findViewById(R.id.time_line_input_edit);
		sendBtn = (ImageView) rootView.findViewById(R.id.time_line_send_btn);
		filtercb = (CheckBox) rootView.findViewById(R.id.my_report_checkbox);
		// A stored 1 means checked; any other value, including a missing key read as 0, leaves the
		// box unchecked.
		int cbStatus = mSharedPreferences.getInt("myReportCheckBox", 0);
		if (cbStatus == 1) {
			filtercb.setChecked(true);
			isChecked = true;
		} else {
			filtercb.setChecked(false);
			isChecked = false;
		}

		setListener();
		getTimeLines(0, 10);
	}

	private void setListener() {
		sendBtn.setOnClickListener(listener);
		filtercb.setOnClickListener(listener);

		// Returning true consumes group clicks, so taps never collapse or expand a group.
		timeListview.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
				return true;
			}
		});
		timeListview.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
				// Tapping someone else's comment opens the bar as a reply to that author; tapping
				// your own comment offers to delete it. Children are read from getComments() of
				// the tapped group's report.
				if (PrefName.getId() != datas.get(groupPosition).getComments().get(childPosition).getAuthorId()) {
					String s = getString(R.string.work_moment_msg_review);
					rname = datas.get(groupPosition).getComments().get(childPosition).getAuthorname();
					// The hint becomes the formatted reply prompt; with a blank name the hint is
					// left as it was.
					s = String.format(s, rname);
					if (StringUtil.isNotBlank(rname)) {
						contentEditText.setHint(s);
					}
					// id keeps the author id as a string, the form addReview sends as replyuserid.
					id = datas.get(groupPosition).getComments().get(childPosition).getAuthorId() + "";
					timeLine = datas.get(groupPosition);
					showPopWindow();
				} else {
					timeLine = datas.get(groupPosition);
					// A delete ends with the list's merge, which clears timeLine: the comment bar closes.
					rely.setVisibility(View.GONE);
					showDelWindow(datas.get(groupPosition).getComments().get(childPosition).getId(), datas.get(groupPosition).getComments().get(childPosition).getAuthorId());
				}

				return true;
			}
		});
	}

	/**
	 * Receives row actions from the adapter: what 0 opens a plain comment, 1 likes or unlikes, 2
	 * opens the detail screen; msg.obj carries the report in each case.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

				case 0:
					timeLine = (TimeLine) msg.obj;
					// Clearing rname and id means the next send carries no reply target, and the
					// hint is emptied.
					rname = "";
					id = "";
					contentEditText.setHint(rname);
					showPopWindow();
					break;
				// isClick blocks a second like or unlike while one is in flight. Every callback of
				// dailyAgreeReview and cancelReview sets it back to true.
				case 1:
					timeLine = (TimeLine) msg.obj;
					// A like ends with the list's merge, which clears timeLine: the comment bar closes.
					rely.setVisibility(View.GONE);
					if(isClick){
						isClick=false;
						agreeReview();
					}
					break;
				case 2:
					timeLine = (TimeLine) msg.obj;
					Intent intent = new Intent();
					intent.setClass(getActivity(), DailyDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Bundle bundle = new Bundle();
					// The whole report is passed as a Serializable extra under the key timeLine.
					bundle.putSerializable("timeLine", timeLine);
					intent.putExtras(bundle);

					startActivityForResult(intent, DAILY_DETAIL_CHANGE);
					// Clearing timeLine stops the next service() from merging this report back in;
					// the reload in onResume brings any changes made on the detail screen. The
					// comment bar, which would act on it, closes too.
					timeLine = null;
					rely.setVisibility(View.GONE);
					isUpdate = true;
					break;
			}
		}
	};


	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.time_line_send_btn:
					// Blank or whitespace-only text is refused; the length check then uses the
					// untrimmed text, so 256 characters counting spaces is too long while 255
					// passes.
					if (StringUtil.isNotBlank(contentEditText.getText().toString().trim())) {
						if (contentEditText.getText().toString().length() > 255) {
							Util.sendToast(getActivity(), getString(R.string.review_content_error));
						} else {
							// timeLine is the report chosen when the bar opened; id and rname hold
							// the reply target or are empty.
							addReview(timeLine.getFkWorkreportId(), id, rname);
						}
					} else {
						Util.sendToast(getActivity(), getString(R.string.time_line_review_error));
					}
					break;

				case R.id.my_report_checkbox:
					// The new state is saved before the reload, since getTimeLines reads the
					// preference, not isChecked, to set showComment.
					boolean ischeck = ((CheckBox) v).isChecked();
					filtercb.setChecked(ischeck);
					isChecked = ischeck;
					if (ischeck) {
						mSharedPreferences.edit().putInt("myReportCheckBox", 1).commit();
					} else {
						mSharedPreferences.edit().putInt("myReportCheckBox", 0).commit();
					}
					// Reloads from the first page so the server applies the new filter.
					getTimeLines(0, 10);
					break;

			}
		}

	};

	private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Offset 0 with length 10, the same first-page request initView sends.
			getTimeLines(0, 10);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			loadNextPageData();
		}
	};

	/**
	 * Handles every timeline page response, both first pages and load-more.
	 */
	RequestResult requestResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.TIMELINES;
		}

		@Override
		public void onSuccess(Object result) {
			super.onSuccess(result);
			TimeLineResult timeLineResult = (TimeLineResult) result;
			// This local datas hides the field of the same name; it is only the page just
			// received.
			List<TimeLine> datas = timeLineResult.getData().getResObjs();
			if (isLoad) {
				isLoad = false;
				if (datas != null && datas.size() > 0) {
					lineList.addAll(datas);
				} else {
					Util.sendToast(getActivity(), getString(R.string.work_moment_data_alert));
				}
			} else {
				// A refresh replaces the whole list with the server page, or empties it when the
				// answer has no list; only a load-more (isLoad) appends. On load-more an empty page
				// keeps the current list and only shows a toast.
				lineList.clear();
				if (datas != null) {
					lineList = datas;
				}
			}

			// noNewData is removed first and re-added only when the newest report's day differs
			// from today; for example, if lineList's first report was created yesterday, the
			// header shows.
			timeListview.getRefreshableView().removeHeaderView(noNewData);
			if (lineList != null && lineList.size() > 0) {
				long tl = lineList.get(0).getReport_createtime();
				String dataTime = TimeUtil.getDateStr(tl);
				Calendar cal = Calendar.getInstance();
				String todayTime = TimeUtil.getDateStr(cal);
				if (!todayTime.equals(dataTime)) {
					try {
						timeListview.getRefreshableView().removeHeaderView(noNewData);
						timeListview.getRefreshableView().addHeaderView(noNewData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			hideProgBar();
			timeListview.onRefreshComplete();
			// A fresh list takes no local copy; timeLine stays the report that an open comment bar
			// or a running request acts on.
			TimeLine line = timeLine;
			timeLine = null;
			service();
			timeLine = line;
		}

		@Override
		public void onFailure(CharSequence message) {
			super.onFailure(message);
			// Clearing isLoad keeps a failed load-more from turning the next refresh into an
			// append.
			isLoad = false;
			Util.sendToast(getActivity(), R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			// Same handling as onFailure: the pull and the progress bar end, and a loading-failed
			// toast shows.
			super.OnErrorResult(message);
			isLoad = false;
			Util.sendToast(getActivity(), R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete();
		}
	};

	/**
	 * 加载数据
	 */
	private void service() {
		// Puts the locally edited report back into the list, matched by timelineId, after a comment
		// or like made here; a reload keeps the server's list. When the comment filter is on and
		// the edited report has no comments left, it is dropped. timeLine is cleared afterwards so
		// the same copy is merged only once.
		if (timeLine != null && lineList != null && lineList.size() > 0) {
			List<TimeLine> lines = new ArrayList<TimeLine>();
			for (TimeLine line : lineList) {
				if (line.getTimelineId() == timeLine.getTimelineId()) {
					if (isChecked) {
						if (timeLine.getWorkreportComments().size() > 0) {
							lines.add(timeLine);
						}
					} else {
						lines.add(timeLine);
					}
				} else {
					lines.add(line);
				}
			}
			lineList.clear();
			timeLine = null;
			lineList = lines;
		}
		// datas is rebuilt from lineList on each call, so separator rows never pile up.
		datas.clear();
		datas = dataLines(lineList);

		try {
			noDataView.setText(R.string.no_data);
			// noDataView is removed before it may be re-added, so it never appears twice; the try
			// keeps a header error from stopping the adapter update below.
			timeListview.getRefreshableView().removeHeaderView(noDataView);
			if (datas.isEmpty()) {
				timeListview.getRefreshableView().addHeaderView(noDataView);
			}
			// The scroll listener is set again on each call.
			initTimeHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.setList(datas);
		adapter.notifyDataSetChanged();
		// Groups are expanded after notifyDataSetChanged so the positions match the new datas.
		showchild(datas);
	}

	/**
	 * Once the list has scrolled past its first item, the floating header shows the date of the
	 * group at the top; at the top the header hides.
	 */
	private void initTimeHeader() {
		timeListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int
					totalItemCount) {
				try {
					if (firstVisibleItem > 0) {
						ExpandableListView listView = (ExpandableListView) absListView;
						// pointToPosition(0, 0) gives the flat position under the list's top-left
						// corner, which is turned into a packed position and then a group index
						// into datas.
						int npos = absListView.pointToPosition(0, 0);
						if (npos != AdapterView.INVALID_POSITION) {
							long pos = listView.getExpandableListPosition(npos);
							final int groupPos = ExpandableListView.getPackedPositionGroup(pos);
							timeheaderly.setVisibility(View.VISIBLE);
							TimeLine tl = datas.get(groupPos);
							timeheadertv.setText(TimeUtil.getDateWithTime(tl.getReport_createtime()).toString());
						}
					} else {
						timeheaderly.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Pages on from the last report: the offset is its timelineId and 20 items are asked for. If
	 * the list is empty or that report's create time is not positive, nothing is sent and the pull
	 * ends with a toast.
	 */
	private void loadNextPageData() {
		long createTime = 0;
		if (lineList != null && lineList.size() > 0) {
			createTime = lineList.get(lineList.size() - 1).getReport_createtime();
		}
		if (createTime > 0) {
			isLoad = true;
			getTimeLines(lineList.get(lineList.size() - 1).getTimelineId(), 20);
		} else {
			Util.sendToast(getActivity(), R.string.work_moment_data_alert);
			timeListview.onRefreshComplete();
		}
	}

	/**
	 * 展开子Item
	 */
	private void showchild(List<TimeLine> datas) {
		for (int i = 0; i < datas.size(); i++) {
			// Only groups whose comment list is non-null and non-empty are expanded; the others
			// stay collapsed.
			if (datas.get(i).getComments() != null && !datas.get(i).getComments().isEmpty()) {
				timeListview.getRefreshableView().expandGroup(i);
			}
		}
	}

	/**
	 * Builds a TIMELINES request for the current user id with the saved filter as showComment and
	 * posts it; requestResult handles the answer. Offset 0 asks for a first page and a timelineId
	 * for the next one.
	 */
	private void getTimeLines(long offsetId, int length) {
		TimeLines timeLines = new TimeLines();
		timeLines.setOffsetId(offsetId);
		timeLines.setLength(length);
		timeLines.setAuthorUserLdapId(PrefName.getCurrUserId());
		timeLines.setLang(langString);
		timeLines.setToken(token);
		int cbStatus = mSharedPreferences.getInt("myReportCheckBox", 0);
		timeLines.setShowComment(cbStatus);

		sendRequest(serverUrl + "/taskhelper/timeline/showTimelineByTime", timeLines, "POST",
				ProtocolType.TIMELINES, requestResult);
		// Each requestResult callback hides this progress bar.
		showProgBar(getString(R.string.loading_title));
	}

	/**
	 * 将数据组装
	 */
	private List<TimeLine> dataLines(List<TimeLine> lines) {
		// Walks the reports in order and inserts a separator, a new TimeLine of type -1 with only
		// the create time, before the first report and wherever the day string changes. For
		// example, days A, A, B give [sep A, A1, A2, sep B, B1], and a day that returns after
		// another day gets a second separator. Null or empty input gives an empty list.
		List<TimeLine> timeLineList = new ArrayList<TimeLine>();
		String date = "";
		if (lines != null && lines.size() > 0) {
			for (TimeLine line : lines) {
				String dateStr = TimeUtil.getSimpleDateStr(line.getReport_createtime());
				if (StringUtil.isBlank(date)) {
					date = dateStr;
					TimeLine line1 = new TimeLine();
					line1.setType(-1);
					line1.setReport_createtime(line.getReport_createtime());
					timeLineList.add(line1);
				} else if (!date.equals(dateStr)) {
					date = dateStr;
					TimeLine line1 = new TimeLine();
					line1.setReport_createtime(line.getReport_createtime());
					line1.setType(-1);
					timeLineList.add(line1);
				}
				timeLineList.add(line);
			}
		}
		return timeLineList;
	}

	/**
	 * 显示输入框
	 */
	private void showPopWindow() {
		//显示键盘
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as dailyReview's
		// success does.
		inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

		// 显示可编辑框
		rely.setVisibility(View.VISIBLE);
		// Focus moves to the field so typed text lands in it.
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}

	/**
	 * Asks for confirmation in an action sheet; only the red delete item calls deleteReview, and
	 * cancelling does nothing.
	 */
	private void showDelWindow(final long commentId, final long authorId) {
		new ActionSheetDialog(getActivity()).builder().setTitle(getString(R.string.review_content_delete))
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.personal_message_delete), ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteReview(commentId, authorId);
							}
						}).show();
	}

	/**
	 * 发送评阅
	 */
	private void addReview(int taskId, String id, String name) {
		// taskId is the report's fk workreport id; id and name are the reply target, sent even
		// when empty.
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
	 * 发送评论
	 */
	protected void dailyReview(final DailyReview addReview) {
		// On success the bar is reset and closed. A local Comment of type 1, built from the
		// server's new id, the sent text and the current user, is appended to timeLine's comments,
		// and service() merges the report into the list.
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				ReviewResult reviewResult = (ReviewResult) result;
				contentEditText.setText("");
				rname = "";
				id = "";
				rely.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);

				// A new list is filled and set on the report, leaving the previous list object
				// untouched.
				List<Comment> comments = new ArrayList<Comment>();
				comments.addAll(timeLine.getWorkreportComments());

				Comment comment = new Comment();
				comment.setId(reviewResult.getData().getResObj());
				comment.setContent(addReview.getContent());
				comment.setAuthorname(PrefName.getCurrUserName());
				comment.setAuthorId(PrefName.getId());
				comment.setType(1);
				comment.setLdap_authorId(PrefName.getCurrUserId());
				// The reply fields are set only when non-blank, so a plain comment carries none.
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
			public void onFailure(CharSequence message) {
				Util.sendToast(getActivity(), message);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence message) {
				Util.sendToast(getActivity(), message);
				Util.print(message);
				hideProgBar();
			}

		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/workreport/writeComment", addReview, "POST",
				ProtocolType.TASKREVIEW, addTaskResult);
	}

	/**
	 * 删除评论
	 */
	private void deleteReview(long commentId, long authorId) {
		// Sends the comment id and its author id; delReview removes the comment locally only after
		// the server succeeds.
		DailyReview review = new DailyReview();
		review.setToken(token);
		review.setLang(langString);
		review.setWorkreportCommentId(commentId);
		review.setAuthorId(authorId);
		delReview(review);
	}

	/**
	 * 删除任务评论
	 */
	private void delReview(final DailyReview delReview) {
		RequestResult delReviewResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// The comment is looked up by its id narrowed to int; if none is found, the list
				// stays as it is but is still re-merged.
				Comment comment = timeLine.getCommet(timeLine.getWorkreportComments(), (int) delReview.getWorkreportCommentId());
				if (comment != null) {
					timeLine.getWorkreportComments().remove(comment);
				}
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence message) {
				super.onFailure(message);
				Util.sendToast(getActivity(), message);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence message) {
				super.OnErrorResult(message);
				Util.sendToast(getActivity(), R.string.del_commen_failed);
				hideProgBar();
			}
		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/workreport/deleteWorkreportComment", delReview, "POST",
				ProtocolType.ONETASK, delReviewResult);
	}

	private void agreeReview() {
		// When isLoginUser holds for the report's comments, the id from isAgreeReview is sent to
		// cancel unless it is -1; otherwise a new like with empty content and reply fields is
		// posted for the report.
		if (timeLine.isLoginUser(timeLine.getWorkreportComments())) {
			if (timeLine.isAgreeReview(timeLine.getWorkreportComments()) != -1) {
				cancel(timeLine.isAgreeReview(timeLine.getWorkreportComments()));
			}
		} else {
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
	 */
	protected void dailyAgreeReview(final DailyReview addReview) {
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				// On success a Comment of type 2 with the server's id and the current user as
				// author is appended to a copy of the comment list.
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
				isClick=true;
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence message) {
				isClick=true;
				Util.sendToast(getActivity(), message);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence message) {
				isClick=true;
				Util.sendToast(getActivity(), message);
				Util.print(message);
				hideProgBar();
			}

		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/workreport/agreeComment", addReview, "POST",
				ProtocolType.AGREEVIEW, addTaskResult);
	}

	/**
	 * 删除点赞
	 */
	private void cancel(final int id) {
		CancelReview cancel = new CancelReview();
		// The CancelReview carries the id from isAgreeReview and a fixed type 3.
		cancel.setId(id);
		cancel.setType(3);
		cancel.setToken(token);
		cancel.setLang(langString);
		cancelReview(cancel);
	}

	/**
	 * 删除点赞
	 */
	protected void cancelReview(final CancelReview delReview) {
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				// Removes the comment whose id matches the cancelled one, so the like disappears
				// locally without a reload.
				Comment comment = timeLine.getCommet(timeLine.getWorkreportComments(), delReview.getId());
				if (comment != null) {
					timeLine.getWorkreportComments().remove(comment);
				}
				isClick=true;
				service();
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence message) {
				isClick=true;
				Util.sendToast(getActivity(), message);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence message) {
				isClick=true;
				Util.sendToast(getActivity(), R.string.save_task_error);
				Util.print(message);
				hideProgBar();
			}

		};
		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/timeline/cancelPraiseOrComment", delReview, "POST",
				ProtocolType.CALREVIEW, addTaskResult);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first 10 reports on every resume, including the first one, which follows the
		// request initView has already sent.
		getTimeLines(0,10);
	}



}
