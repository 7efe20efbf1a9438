/*
 * Shows the work reports that carry the current user's comments in a pull-to-refresh expandable
 * list. From it the user can comment on a report, reply to others, like or unlike it, and delete
 * their own comments. Pages arrive in lineList through getTimeLines and requestResult, and
 * service() then rebuilds datas with one date header per day, gives it to the adapter and expands
 * every group that has comments. The report being acted on is kept in timeLine: child taps and
 * mHandler set it, and each write request's success callback edits its comments before service()
 * swaps it into lineList by timeline id and clears it. Paging appends only while isLoad is set,
 * and isClick lets only one like or unlike request run at a time.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import com.zallevan.offcieautomation.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.zallevan.offcieautomation.widget.ActionSheetDialog.SheetItemColor;
import com.zallevan.offcieautomation.widget.NoDataView;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyComment extends BaseFragment{

	private PullToRefreshExpandableListView timeListview;
	private TimeLinesWorkMomentAdapter adapter;
	/**
	 * Reports in server order: the first entry is treated as the newest when checking for today's
	 * data, and the last gives the offset for the next page.
	 */
	private List<TimeLine> lineList = new ArrayList<TimeLine>();
	/**
	 * noDataView becomes a list header when datas is empty; noNewData becomes one when the first
	 * report is not dated today.
	 */
	private NoDataView noDataView,noNewData;
	/**
	 * Set only by loadNextPageData, so the next successful load is appended instead of replacing;
	 * every requestResult callback clears it.
	 */
	private boolean isLoad = false;
	private LinearLayout rely, timeheaderly;
	private EditText contentEditText;
	private ImageView sendBtn;
	/**
	 * Report that the comment bar, a like or a delete acts on; service() merges it into lineList
	 * and then clears it.
	 */
	private TimeLine timeLine = null;
	/**
	 * Reply target: the author id as text and the author name of the comment being answered; both
	 * are empty for a direct comment on the report.
	 */
	private String id = "", rname = "";
	private View rootView;
	private TextView timeheadertv;
	/**
	 * lineList with a date header entry placed before each day's reports; the list's group
	 * positions index into it.
	 */
	private List<TimeLine> datas = new ArrayList<TimeLine>();
	private boolean isUpdate = false;
	/**
	 * False while a like or unlike request is in flight.
	 */
	private boolean isClick = true;
	/**
	 * Request code used when mHandler opens the detail screen.
	 */
	public final static int DAILY_DETAIL_CHANGE = 3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_my_comment, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		
		noDataView = new NoDataView(getActivity());
		noNewData = new NoDataView(getActivity());
		noNewData.setText(R.string.no_new_data);
		
		timeheaderly = (LinearLayout)rootView.findViewById(R.id.my_comment_date_header_ly);
		timeheadertv = (TextView)rootView.findViewById(R.id.my_comment_date_header_tv);
		
		timeListview = (PullToRefreshExpandableListView)rootView.findViewById(R.id.my_comment_listview);
		// No expand arrow is shown; groups are opened by showchild instead.
		timeListview.getRefreshableView().setGroupIndicator(null);
		
		// The handler given to the adapter is mHandler, which dispatches on msg.what.
		adapter = new TimeLinesWorkMomentAdapter(getActivity(),mHandler,2);
		timeListview.getRefreshableView().setAdapter(adapter);
		
		timeListview.setOnRefreshListener(onRefreshListener);
		// Pulling down reloads the first page and pulling up loads the next one, as set in
		// onRefreshListener.
		timeListview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		
		rely = (LinearLayout) rootView.findViewById(R.id.time_line_review_ly);
		contentEditText = (EditText) rootView.findViewById(R.id.time_line_input_edit);
		sendBtn = (ImageView) rootView.findViewById(R.id.time_line_send_btn);
		setListener();
		// First page of 10 reports; onResume asks for it again.
		getTimeLines(0, 10);
		
	}
	private void setListener() {
		sendBtn.setOnClickListener(listener);
		timeListview.getRefreshableView().setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Returning true consumes the tap, so groups never collapse or expand on touch.
				return true;
			}
		});
		
		timeListview.getRefreshableView().setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Tapping someone else's comment opens a reply to that author; tapping one's own
				// comment offers to delete it.
				if(PrefName.getId() != datas.get(groupPosition).getComments().get(childPosition).getAuthorId()){
					String s = MyComment.this.getString(R.string.work_moment_msg_review);
					  rname = datas.get(groupPosition).getComments().get(childPosition).getAuthorname();
					s = String.format(s, rname);
					// With a blank author name, the previous hint stays in place.
					if(StringUtil.isNotBlank(rname)){
						contentEditText.setHint(s);
					}
					// Kept as text because it is later passed to setReplyuserid, which takes a
					// string.
					MyComment.this.id = datas.get(groupPosition).getComments().get(childPosition).getAuthorId() + "";
					timeLine = datas.get(groupPosition);
					showPopWindow();
				}else{
					timeLine = datas.get(groupPosition);
					// A delete ends with the list's merge, which clears timeLine: the comment bar closes.
					rely.setVisibility(View.GONE);
					showDelWindow(datas.get(groupPosition).getComments().get(childPosition).getId(),datas.get(groupPosition).getComments().get(childPosition).getAuthorId());
				}
				return true;
			}
		});
		
	}
	
	private void service(){
		
		// Builds a new list in which the entry with the same timeline id is replaced by the edited
		// report. If no entry matches, the edit is dropped. timeLine is cleared so the same edit
		// is not merged twice.
		if(timeLine != null && null != lineList && lineList.size() > 0){
			List<TimeLine> lines = new ArrayList<TimeLine>();
			for(TimeLine line : lineList){
				if(line.getTimelineId() == timeLine.getTimelineId()){
					lines.add(timeLine);
				}else{
					lines.add(line);
				}
			}
			// Empties the old list object only; the new list then becomes lineList.
			lineList.clear();
			timeLine = null;
			lineList = lines;
		}
		
		// Empties the previous datas object, which the adapter still holds until setList below,
		// before datas is rebuilt.
		datas.clear();
		datas = dataLines(lineList);
		try {
			noDataView.setText(R.string.no_data);
			// The header is removed first so it is never added twice.
			timeListview.getRefreshableView().removeHeaderView(noDataView);
			if(datas == null || datas.isEmpty()){
				timeListview.getRefreshableView().addHeaderView(noDataView);
			}
			// The scroll listener is installed again on every rebuild.
			initTimeHeader();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.setList(datas);
		adapter.notifyDataSetChanged();
		// Runs after the adapter has the new list, since expandGroup uses its group positions.
		showchild(datas);
	}
	
	/**
	 * Shows a sticky date bar once the list is scrolled past its first row, taking the date from
	 * the group at the top edge.
	 */
	private void initTimeHeader() {
		timeListview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					if(firstVisibleItem > 0){
						ExpandableListView listView = (ExpandableListView) view; 
				        // Flat position of the row at the top-left corner, turned into a packed
				        // position whose group index reads datas.
				        int npos = view.pointToPosition(0, 0);
				        if (npos != AdapterView.INVALID_POSITION) { 
				            long pos = listView.getExpandableListPosition(npos); 
				            int groupPos = ExpandableListView.getPackedPositionGroup(pos); 
				            
				            timeheaderly.setVisibility(View.VISIBLE);
				            TimeLine tl = datas.get(groupPos);
				            timeheadertv.setText(TimeUtil.getDateWithTime(tl.getReport_createtime()).toString());
				        }
					}else{
						// While the first row is at the top, the sticky bar is hidden.
						timeheaderly.setVisibility(View.GONE);
					}
					
				} catch (Exception e) {
					// Failures, such as a group index outside datas, are only logged.
					e.printStackTrace();
				}
				
			}
		});
	}
	

	/**
	 * The next page starts after the last loaded report's timeline id and asks for 20 reports. An
	 * empty list, or a last entry with no positive create time, ends the pull with a toast
	 * instead.
	 */
	private void loadNextPageData() {
		long createTime = 0;

		if (lineList != null && lineList.size() > 0) {
			createTime = lineList.get(lineList.size() - 1)
					.getReport_createtime();
		}

		if (createTime > 0) {
			isLoad = true;
			getTimeLines(lineList.get(lineList.size() - 1).getTimelineId(), 20);
		} else {
			Util.sendToast(getActivity(), R.string.work_moment_data_alert);
			timeListview.onRefreshComplete();
		}
	}
	private OnRefreshListener2<ExpandableListView> onRefreshListener = new OnRefreshListener2<ExpandableListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			getTimeLines(0, 10);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			loadNextPageData();
		}

	};
	private void showchild(List<TimeLine> datas){
		for (int i = 0; i < datas.size(); i++) {
			if(null != datas.get(i).getComments() && datas.get(i).getComments().size() > 0){
				timeListview.getRefreshableView().expandGroup(i);
			}
		}
		
	}
	/**
	 * An offset of 0 asks for the first page, and showMine is always 1 here; the progress bar
	 * shows only after the request has been sent.
	 */
	private void getTimeLines(long time, int length){
		
		TimeLines timeLines = new TimeLines();
		timeLines.setOffsetId(time);
		timeLines.setLength(length);
		timeLines.setLang(langString);
		timeLines.setToken(token);
		timeLines.setShowMine(1);
		sendRequest(serverUrl + "/taskhelper/timeline/getReportsWithMyComments", timeLines, "POST",
				ProtocolType.TIMELINES, requestResult);
		showProgBar(getString(R.string.loading_title));
	}
	/**
	 * Example: reports created on days A, A and B give [header A, r1, r2, header B, r3]. A header
	 * is a new TimeLine of type -1 that carries the create time of its day's first report. Days
	 * are compared as getSimpleDateStr strings against the previous report only, so just adjacent
	 * reports can share a header.
	 */
	private List<TimeLine> dataLines(List<TimeLine> lines){
		List<TimeLine> timeLineList = new ArrayList<TimeLine>();
		if(lines != null && lines.size() > 0){
		
			String date = "";
			for (TimeLine line : lines) {
				String createTime = TimeUtil.getSimpleDateStr(line.getReport_createtime());
				if(StringUtil.isBlank(date) || !date.equals(createTime)){
					date = createTime;
					TimeLine line1 = new TimeLine();
					line1.setType(-1);
					line1.setReport_createtime(line.getReport_createtime());
					timeLineList.add(line1);
				} 
				timeLineList.add(line);
			}
		}
		
		return timeLineList;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on every resume, such as when returning from the detail screen.
		getTimeLines(0, 10);
	}
	RequestResult requestResult = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.TIMELINES;
		}

		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);

			TimeLineResult result = (TimeLineResult) obj;

			List<TimeLine> datas = result.getData().getResObjs();
			// A paging result is appended, and an empty page only shows a toast. Any other result
			// replaces the whole list; one with no list empties it.
			if (isLoad) {
				isLoad = false;
				if (datas != null && datas.size() > 0) {

					lineList.addAll(datas);
				} else {
					Util.sendToast(getActivity(), getString(R.string.work_moment_data_alert));
				}

			} else {
				lineList.clear();
				if (datas != null) {
					lineList = datas;
				}
			}
			
			// noNewData becomes a header when the newest report's getDateStr date differs from
			// today's.
			timeListview.getRefreshableView().removeHeaderView(noNewData);
			if(null != lineList && lineList.size() > 0){
				long mtime = lineList.get(0).getReport_createtime();

				String dataTime = TimeUtil.getDateStr(mtime);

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
			// Runs last so the rebuild sees the updated lineList. A fresh list takes no local copy;
			// timeLine stays the report that an open comment bar or a running request acts on.
			TimeLine line = timeLine;
			timeLine = null;
			service();
			timeLine = line;
		}

		@Override
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			// Cleared on failure as well, so the next success replaces the list instead of
			// appending to it.
			isLoad = false;
			Util.sendToast(getActivity(), R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			isLoad = false;
			Util.sendToast(getActivity(), R.string.loading_failed);
			hideProgBar();
			timeListview.onRefreshComplete();
		}
	};
	private void showPopWindow() {
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		rely.setVisibility(View.VISIBLE);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();
	}
	
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.time_line_send_btn:
				// The trimmed text must not be blank, while the 255 limit is checked on the
				// untrimmed length.
				if(StringUtil.isNotBlank(contentEditText.getText().toString().trim())){
					if(contentEditText.getText().toString().length() > 255){
						
						Util.sendToast(getActivity(), getString(R.string.review_content_error));
					}else{
						// timeLine was set when the bar was opened, by a child click or by
						// mHandler case 0.
						addReview(timeLine.getFkWorkreportId(), id, rname);
					}
					
				}else{
					Util.sendToast(getActivity(), getString(R.string.time_line_review_error));
				}
				
				break;
			
			default:
				break;
			}
		}
	};
	/**
	 * taskId is the report id; id and name are the reply target and stay empty for a direct
	 * comment.
	 */
	private void addReview(int taskId, String id, String name){
		DailyReview addReview = new DailyReview();
		addReview.setContent(contentEditText.getText().toString());
		addReview.setLang(langString);
		addReview.setToken(token);
		addReview.setReplyuserid(id);
		addReview.setReplyusername(name);
		addReview.setWorkreportId(taskId);
		dailyReview(addReview);
		
	}
	/**
	 * 发表评论
	 * 
	 * @param addReview
	 */
	protected void dailyReview(final DailyReview addReview) {
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				ReviewResult replyData = (ReviewResult) result;
				
					// Resets the reply target and closes the bar and keyboard before the new
					// comment is shown.
					contentEditText.setText("");
					rname = "";
					id = "";
					rely.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEditText.getWindowToken(),0);
				
				// The new comment is added locally with the id the server returned, type 1 and the
				// current user as author. service() then swaps timeLine into lineList without a
				// reload.
				List<Comment> comments = new ArrayList<Comment>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				comment.setId(replyData.getData().getResObj());
				comment.setContent(addReview.getContent());
				comment.setAuthorname(PrefName.getCurrUserName());
				comment.setAuthorId(PrefName.getId());
				comment.setType(1);
				comment.setLdap_authorId(PrefName.getCurrUserId());
				// The reply fields are copied only for a reply.
				if(StringUtil.isNotBlank(addReview.getReplyusername())){
					comment.setReplyusername(addReview.getReplyusername());
				}
				if(StringUtil.isNotBlank(addReview.getReplyuserid())){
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
		sendRequest(PrefName.getServerUrl() + "/taskhelper/workreport/writeComment", addReview,
				"POST", ProtocolType.TASKREVIEW, addTaskResult);

	}
	private void showDelWindow(final long commentId, final long authorId) {

		new ActionSheetDialog(getActivity()).builder()
				.setTitle(getString(R.string.review_content_delete)).setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.personal_message_delete), SheetItemColor.Red, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The sheet's single item sends the delete; cancelling or touching outside
						// sends nothing.
						deleteReview(commentId,authorId);
					}
				}).show();

	}
	/**
	 * The child click routes here only when the comment's author id equals the current user's.
	 */
	private void deleteReview(long commentId, long authorId){
		DailyReview addReview = new DailyReview();
		addReview.setToken(token);
		addReview.setLang(langString);
		addReview.setWorkreportCommentId(commentId);
		addReview.setAuthorId(authorId);
		delReview(addReview);
	}
	/**
	 * 删除评论
	 * 
	 * @param delReview
	 */
	private void delReview(final DailyReview delReview) {

		RequestResult delReviewResult = new RequestResult() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// Finds the comment by id in timeLine's list, with the id narrowed to int, and
				// removes it. service() then merges timeLine and clears it.
				Comment comment = timeLine.getCommet(timeLine.getWorkreportComments(), (int) delReview.getWorkreportCommentId());
				if(comment != null){
					timeLine.getWorkreportComments().remove(comment);
				}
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
		sendRequest(PrefName.getServerUrl() + "/taskhelper/workreport/deleteWorkreportComment", delReview,
				"POST", ProtocolType.ONETASK, delReviewResult);
	}
	
	/**
	 * Dispatches on msg.what: 0 comments on the report in msg.obj, 1 likes or unlikes it, and 2
	 * opens its detail screen.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:  //评论
				timeLine = (TimeLine) msg.obj;
				// A direct comment has no reply target and an empty hint.
				rname = "";
				id = "";
				contentEditText.setHint(rname);
				showPopWindow();
				break;
			case 1:  //赞
				timeLine = (TimeLine) msg.obj;
				// A like ends with the list's merge, which clears timeLine: the comment bar closes.
				rely.setVisibility(View.GONE);
				// Ignores further like taps while one is in flight. The flag is set back to true
				// in every callback of dailyAgreeReview and cancelReview.
				if(isClick){
					isClick = false;
					agreeReview();
				}
				
				break;
			case 2:
				timeLine = (TimeLine) msg.obj;
				Intent intent = new Intent();
				intent.setClass(MyComment.this.getActivity(), DailyDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("timeLine", timeLine);
				intent.putExtras(bundle);
				MyComment.this.startActivityForResult(intent, DAILY_DETAIL_CHANGE);
				// Cleared after handing the entry to the detail screen, so a later rebuild does
				// not merge this copy back; the comment bar, which would act on it, closes too.
				timeLine = null;
				rely.setVisibility(View.GONE);
				MyComment.this.isUpdate = true;
				break;
			default:
				break;
			}
			
		}
		
	};
	private void agreeReview(){
		// If isLoginUser holds for the comments, the id returned by isAgreeReview is cancelled
		// unless it is -1. Otherwise a like is sent with empty content and empty reply fields.
		if(timeLine.isLoginUser(timeLine.getWorkreportComments())){
			if(timeLine.isAgreeReview(timeLine.getWorkreportComments()) != -1){
				cancel(timeLine.isAgreeReview(timeLine.getWorkreportComments()));
			}
		}else{
			DailyReview addReview = new DailyReview();
			addReview.setContent("");
			addReview.setLang(langString);
			addReview.setToken(token);
			addReview.setReplyuserid("");
			addReview.setReplyusername("");
			addReview.setWorkreportId(timeLine.getFkWorkreportId());
			dailyAgreeReview(addReview);
		}
	}
	protected void dailyAgreeReview(final DailyReview addReview) {
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {
				ReviewResult replyData = (ReviewResult) result;
				
				List<Comment> comments = new ArrayList<Comment>();
				comments.addAll(timeLine.getWorkreportComments());
				Comment comment = new Comment();
				comment.setId(replyData.getData().getResObj());
				// Type 2 marks the like; written comments use type 1.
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
				isClick = true;
				Util.sendToast(getActivity(), failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				isClick = true;
				Util.sendToast(getActivity(), error);
				Util.print(error);
				hideProgBar();
			}
		};

		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/workreport/agreeComment", addReview,
				"POST", ProtocolType.AGREEVIEW, addTaskResult);

	}
	/**
	 * id is the one returned by isAgreeReview for timeLine's comments; it is sent with type 3.
	 */
	private void cancel(int id){
		CancelReview addReview = new CancelReview();
		addReview.setId(id);
		addReview.setType(3);
		addReview.setToken(token);
		addReview.setLang(langString);
		cancelReview(addReview);
	}
	protected void cancelReview(final CancelReview delReview) {
		RequestResult addTaskResult = new RequestResult() {

			@Override
			public void onSuccess(Object result) {

				// Removes the cancelled entry from timeLine by id before the rebuild.
				Comment comment = timeLine.getCommet(timeLine.getWorkreportComments(), delReview.getId());
				if(comment != null){
					timeLine.getWorkreportComments().remove(comment);
				}
				isClick = true;
				service();
				
				hideProgBar();
			}

			@Override
			public void onFailure(CharSequence failure) {
				isClick = true;
				Util.sendToast(getActivity(), failure);
				hideProgBar();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				isClick = true;
				// The server's error text is only printed; the toast shows a fixed message.
				Util.sendToast(getActivity(), R.string.save_task_error);
				Util.print(error);
				hideProgBar();
			}
		};

		showProgBar(getString(R.string.send_message_progress));
		sendRequest(PrefName.getServerUrl() + "/taskhelper/timeline/cancelPraiseOrComment", delReview,
				"POST", ProtocolType.CALREVIEW, addTaskResult);

	}
}
