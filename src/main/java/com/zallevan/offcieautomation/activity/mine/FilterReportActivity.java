/*
 * Shows the work reports that match a filter passed in the starting intent, as a pull-to-refresh
 * expandable list in which each report is a group and its comments are the children. From this
 * list the user can comment, reply, like or unlike, delete their own comments, or open a report's
 * detail screen. Every list request goes through getTimeLines and one shared response handler: a
 * pull-up appends to the raw list and other loads replace it, with isLoad telling the handler
 * which to do. Each change ends in service(): a fresh page, or a comment, like or delete the
 * server confirmed. service() merges the edited report held in timeLine back into lineList,
 * rebuilds datas with a date header row before each new day, and refreshes the adapter. isClick
 * lets only one like or unlike request run at a time.
 */
package com.zallevan.offcieautomation.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.zallevan.offcieautomation.protocol.result.FilterObj;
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

/**
 * 查看动态过滤后的动态信息
 */
public class FilterReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * List header shown only while datas is empty; service() removes it and adds it back on each
     * rebuild.
     */
    private NoDataView noDataView;
    /**
     * Sticky date bar over the list, shown by the scroll listener once the top item is no longer
     * the first one.
     */
    private LinearLayout timeheaderly;
    private TextView timeheadertv;
    private PullToRefreshExpandableListView timeListview;
    private TimeLinesWorkMomentAdapter adapter;
    private LinearLayout rely;
    private EditText contentEditText;
    private ImageView sendBtn;
    /**
     * Raw entries in server order, without header rows. A reload response with no data leaves it
     * empty.
     */
    private List<TimeLine> lineList = new ArrayList<TimeLine>();
    /**
     * Header saying there is no new data, shown after a load whose newest entry, the first of
     * lineList, was not created today.
     */
    private NoDataView noNewData;
    /**
     * 下一页数据.
     */
    private boolean isLoad = false;
    // filter
    private String type = "";
    /**
     * Filter criteria read once from the starting intent; every list request rebuilds its
     * parameters from it.
     */
    private FilterObj filterObj;
    // 评论
    private TimeLine timeLine = null;
    /**
     * Author id of the comment being replied to, as text, or empty for a plain comment; it is sent
     * as the reply user id.
     */
    private String id = "";
    /**
     * Name of the user being replied to; it fills the input hint and is sent as the reply user
     * name.
     */
    private String rname = "";
    /**
     * Rows the adapter shows: lineList with a date header row inserted before each change of day.
     * Group positions from the list index into it.
     */
    private List<TimeLine> datas = new ArrayList<TimeLine>();
    public static final int DAILY_DETAIL_CHANGE = 3;
    /**
     * Set when the detail screen is opened; onResume then reloads the first page and resets it,
     * unless the detail screen's result turns it off first.
     */
    private boolean isUpdate = false;
    /**
     * False while a like or unlike request is running, so repeated taps send no second request;
     * every callback of those requests sets it back to true.
     */
    private boolean isClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_report);
        // The caller must pass a FilterObj under "filterObj"; setFilterTimeLines reads it on every
        // request.
        filterObj = (FilterObj) getIntent().getSerializableExtra("filterObj");
        initToolBar(getString(R.string.filter_report));
        initView();
        // First page: offset 0 and 10 entries, which the response handler uses to replace the
        // list.
        getTimeLines(0, 10);
    }

    protected void initToolBar(String title) {
        ToolBar tool = new ToolBar(this);
        tool.setToolbarCentreText(title);
        // left_btn is read as a static field of ToolBar; its clicks reach onClick, which finishes
        // the screen for the back button id.
        ToolBar.left_btn.setOnClickListener(this);
    }

    private void initView() {

        noDataView = new NoDataView(this);
        timeheaderly = (LinearLayout) findViewById(R.id.filter_report_date_header_ly);
        timeheadertv = (TextView) findViewById(R.id.filter_report_date_header_tv);
        timeListview = (PullToRefreshExpandableListView) findViewById(R.id.filter_report_listview);
        // Removes the default expand arrow; groups are expanded from code in showchild instead.
        timeListview.getRefreshableView().setGroupIndicator(null);
        // The adapter receives mHandler, through which the rows' comment (0), like (1) and detail
        // (2) taps arrive as messages.
        adapter = new TimeLinesWorkMomentAdapter(this, mHandler, 2);
        timeListview.getRefreshableView().setAdapter(adapter);
        timeListview.setOnRefreshListener(onRefreshListener);
        // BOTH enables pull-down for a fresh first page and pull-up for the next page.
        timeListview.setMode(PullToRefreshBase.Mode.BOTH);
        rely = (LinearLayout) this.findViewById(R.id.filter_report_review_ly);
        contentEditText = (EditText) this
                .findViewById(R.id.filter_report_input_edit);
        sendBtn = (ImageView) this.findViewById(R.id.filter_report_send_btn);
        noNewData = new NoDataView(this);
        noNewData.setText(R.string.no_new_data);
        sendBtn.setOnClickListener(this);

        // Consuming group clicks keeps groups as showchild expanded them, so a tap on a report
        // neither collapses nor expands it.
        timeListview.getRefreshableView().setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // 消除点击箭头弹动
                        return true;
                    }

                });
        timeListview.getRefreshableView().setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {
                        // Groups index datas and children index that entry's comments. A comment
                        // by someone else starts a reply to its author; the user's own comment
                        // offers deletion instead.
                        if (PrefName.getId() != datas.get(groupPosition)
                                .getComments().get(childPosition).getAuthorId()) {
                            String s = getString(R.string.work_moment_msg_review);
                            rname = datas.get(groupPosition).getComments()
                                    .get(childPosition).getAuthorname();
                            // Puts the author's name into the reply prompt; with a blank name the
                            // hint is left as it was.
                            s = String.format(s, rname);
                            if (StringUtil.isNotBlank(rname)) {
                                contentEditText.setHint(s);
                            }
                            // Qualified with the class because the listener's own parameter is
                            // also named id; this sets the field sent as the reply user id.
                            FilterReportActivity.this.id = datas.get(groupPosition).getComments()
                                    .get(childPosition).getAuthorId()
                                    + "";
                            timeLine = datas.get(groupPosition);
                            showPopWindow();
                        } else {
                            timeLine = datas.get(groupPosition);
                            // A delete ends with the list's merge, which clears timeLine: the comment
                            // bar closes.
                            rely.setVisibility(View.GONE);
                            showDelWindow(
                                    datas.get(groupPosition).getComments()
                                            .get(childPosition).getId(),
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
                this.finish();
                break;
            case R.id.filter_report_send_btn:
                // Blank or whitespace-only text is refused with a toast. The length check uses the
                // untrimmed text, so 256 characters including spaces are rejected while 255 pass.
                if (StringUtil.isNotBlank(contentEditText.getText().toString()
                        .trim())) {
                    if (contentEditText.getText().toString().length() > 255) {
                        Util.sendToast(this,
                                getString(R.string.review_content_error));
                        return;
                    } else {
                        // Relies on timeLine having been set when the comment bar was opened, by a
                        // reply tap or by handler message 0.
                        addReview(timeLine.getFkWorkreportId(), id, rname);
                    }
                } else {
                    Util.sendToast(this,
                            getString(R.string.time_line_review_error));
                }
                break;
            default:
                break;
        }
    }

    private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down asks for the first page again; the handler replaces the list because
            // isLoad is false.
            getTimeLines(0, 10);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            loadNextPageData();
        }
    };

    /**
     * Merges, then redraws. When timeLine is set and lineList has entries, a new list is built in
     * which the entry with the same timeline id is replaced by timeLine, so a comment or like
     * added to that object shows up. The old list is emptied and timeLine set to null, ending the
     * current edit. With timeLine null or lineList empty, lineList is only regrouped into datas.
     */
    private void service() {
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
        // The old datas object is emptied and a new list built from lineList takes its place.
        datas.clear();
        datas = dataLines(lineList);
        try {
            // Removing first and adding only when empty keeps at most one no-data header on the
            // list.
            timeListview.getRefreshableView().removeHeaderView(noDataView);
            if (datas.isEmpty()) {
                timeListview.getRefreshableView().addHeaderView(noDataView);
            }
            // Runs on every rebuild, so the scroll listener is set again each time.
            initTimeHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setList(datas);
        adapter.notifyDataSetChanged();
        // Group expansion is reapplied after each rebuild, since the adapter's data has been
        // replaced.
        showchild(datas);
    }

    // ===================work moment sub headers===================
    // add time header
    private void initTimeHeader() {
        // The sticky bar shows the date of the group under the list's top edge. The flat position
        // at point (0,0) becomes a packed position, its group index picks the row in datas, and
        // that row's creation time is shown. While the top item is the first one, the bar is
        // hidden.
        timeListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Any exception here, such as an index outside datas, is printed and the bar is
                // left as it was.
                try {
                    if (firstVisibleItem > 0) {
                        ExpandableListView listView = (ExpandableListView) view;
                        int npos = view.pointToPosition(0, 0);
                        if (npos != AbsListView.INVALID_POSITION) {
                            long pos = listView.getExpandableListPosition(npos);
                            int groupPos = ExpandableListView
                                    .getPackedPositionGroup(pos);
                            timeheaderly.setVisibility(View.VISIBLE);
                            // Header rows and report rows both carry a creation time, so the date
                            // shows whichever kind is on top.
                            TimeLine tl = datas.get(groupPos);
                            timeheadertv.setText(TimeUtil.getDateWithTime(
                                    tl.getReport_createtime()).toString());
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

    // ===================load data===================

    // load next page
    private void loadNextPageData() {
        // Pages by the last raw entry: its timeline id becomes the offset, and 20 entries are
        // asked for. An empty list, or a last entry whose creation time is 0, leaves nothing to
        // page from; the user gets a toast instead.
        long createTime = 0;
        if (lineList != null && lineList.size() > 0) {
            createTime = lineList.get(lineList.size() - 1)
                    .getReport_createtime();
        }
        if (createTime > 0) {
            // Tells the shared response handler to append instead of replace; the handler resets
            // it, on success, failure and error alike.
            isLoad = true;
            getTimeLines(lineList.get(lineList.size() - 1).getTimelineId(), 20);
        } else {
            Util.sendToast(this, R.string.work_moment_data_alert);
            // No request is sent on this path, so the pull-up spinner has to be stopped here.
            timeListview.onRefreshComplete();
        }

    }

    /**
     * Shared handler for every list request, whether it comes from onCreate, pull-down, pull-up or
     * onResume; isLoad picks between appending and replacing.
     */
    RequestResult requestResult = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.TIMELINES;
        }

        @Override
        public void onSuccess(Object response) {
            super.onSuccess(response);
            TimeLineResult result = (TimeLineResult) response;
            // This local datas shadows the field: it is the raw page from the server, without
            // header rows.
            List<TimeLine> datas = result.getData().getResObjs();
            if (isLoad) {
                isLoad = false;
                // 加载下一页数据
                if (datas != null && datas.size() > 0) {
                    lineList.addAll(datas);
                } else {
                    // An empty next page leaves lineList unchanged; the list is still redrawn
                    // below.
                    Util.sendToast(FilterReportActivity.this,
                            getString(R.string.work_moment_data_alert));
                }

            } else {
                // The old list is emptied before the server's list takes its place, so no old
                // entry survives a reload.
                lineList.clear();
                if (datas != null) {
                    lineList = datas;
                }
            }
            // noNewData is removed before the check, so repeated loads never stack it; it comes
            // back only when the newest entry has a date other than today's.
            timeListview.getRefreshableView()
                    .removeHeaderView(noNewData);
            if (lineList != null && lineList.size() > 0) {

                long tl = lineList.get(0).getReport_createtime();
                String dataTime = TimeUtil.getDateStr(tl);
                Calendar cal = Calendar.getInstance();
                String todayTime = TimeUtil.getDateStr(cal);
                // For example, if the newest entry is from yesterday, the two date strings differ
                // and the header is shown; an entry from today leaves it off.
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
            // isLoad is reset here too, so a failed pull-up does not turn the next pull-down into
            // an append.
            isLoad = false;
            Util.sendToast(FilterReportActivity.this, R.string.loading_failed);
            hideProgBar();
            timeListview.onRefreshComplete();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            isLoad = false;
            Util.sendToast(FilterReportActivity.this, R.string.loading_failed);
            hideProgBar();
            timeListview.onRefreshComplete();
        }
    };

    /**
     * Expands each group whose entry has a non-empty comment list, by index into datas; header
     * rows and reports without comments are left as they are.
     */
    private void showchild(List<TimeLine> datas) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getComments() != null
                    && datas.get(i).getComments().size() > 0) {
                timeListview.getRefreshableView().expandGroup(i);
            }
        }
    }

    /**
     * Turns the filter into request parameters. A team id that is null, "0" or the text "null"
     * means no team, so id and type go out empty; otherwise the team id is sent with type "team".
     * A task id that is null or "null" is sent as empty. The other fields are copied from the
     * filter as they are.
     */
    private TimeLines setFilterTimeLines() {
        TimeLines timeLines = new TimeLines();
        String teamId = filterObj.getTeamdId();
        if (teamId == null || "0".equals(teamId) || "null".equals(teamId)) {
            timeLines.setId("");
            type = "";
        } else {
            timeLines.setId(teamId);
            type = "team";
        }
        // 任务
        String taskId = filterObj.getTaskId();
        if (taskId == null || "null".equals(taskId)) {
            timeLines.setTaskId("");
        } else {
            timeLines.setTaskId(taskId);
        }
        timeLines.setType(type);
        // 动态类型
        timeLines.setWorkreportType(filterObj.getWorkreportType());
        // 发布人
        timeLines.setAuthorUserLdapId(filterObj.getAuthorUserLdapId());
        // 重要度
        timeLines.setImportant(filterObj.getImportant());
        // 时间筛选
        timeLines.setStartTime(filterObj.getStartTime());
        timeLines.setEndTime(filterObj.getEndTime());
        return timeLines;
    }

    /**
     * offsetId is 0 for a first page, or the last entry's timeline id when paging. The progress
     * bar is shown after the request is queued, and the shared handler hides it.
     */
    private void getTimeLines(long offsetId, int length) {
        TimeLines timeLines = setFilterTimeLines();
        timeLines.setOffsetId(offsetId);
        timeLines.setLength(length);
        timeLines.setLang(langString);
        timeLines.setToken(token);
        sendRequest(serverUrl + "/taskhelper/timeline/showTimelineByTime",
                timeLines, "POST", ProtocolType.TIMELINES, requestResult);
        showProgBar(getString(R.string.loading_title));
    }

    /**
     * Inserts a header row, a new TimeLine with type -1 and the entry's creation time, before each
     * entry whose day string differs from the previous entry's. Example: entries from days A, A, B
     * give header A, a1, a2, header B, b1. Entries from days A, B, A give three headers, since
     * only the previous entry is compared. Null or empty input gives an empty list.
     */
    private List<TimeLine> dataLines(List<TimeLine> lines) {
        List<TimeLine> timeLineList = new ArrayList<TimeLine>();
        if (lines != null && lines.size() > 0) {
            String date = "";
            for (TimeLine line : lines) {
                String dateStr = TimeUtil.getSimpleDateStr(line
                        .getReport_createtime());
                if (StringUtil.isBlank(date) || !date.equals(dateStr)) {
                    date = dateStr;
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

    private void showPopWindow() {
        // Toggles the soft keyboard, shows the comment bar and focuses its input, so typing goes
        // straight to the comment.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        rely.setVisibility(View.VISIBLE);
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.requestFocus();
    }

    // 删除评论
    private void showDelWindow(final long commentId, final long authorId) {

        // One red delete item: choosing it sends the delete request, while cancelling sends
        // nothing.
        new ActionSheetDialog(this)
                .builder()
                .setTitle(getString(R.string.review_content_delete))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.personal_message_delete),
                        ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                deleteReview(commentId, authorId);
                            }
                        }).show();

    }

    // ==============任务评论和赞操作====START============
    private void addReview(int taskId, String id, String name) {
        // The content goes out untrimmed; id and name carry the reply target and are empty for a
        // plain comment. The parameter named taskId holds the report's workreport id.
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
            public void onSuccess(Object response) {
                ReviewResult result = (ReviewResult) response;

                // Resets the input and reply target, then closes the bar and keyboard before the
                // list is redrawn.
                contentEditText.setText("");
                rname = "";
                id = "";
                rely.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        contentEditText.getWindowToken(), 0);
                // The new comment is built locally from the returned id and the current user, and
                // added to a copy of the report's comment list. The list thus changes without a
                // reload; service() then merges timeLine into lineList and clears it.
                List<Comment> comments = new ArrayList<Comment>();
                comments.addAll(timeLine.getWorkreportComments());
                Comment comment = new Comment();
                comment.setId(result.getData().getResObj());
                comment.setContent(addReview.getContent());
                comment.setAuthorname(PrefName.getCurrUserName());
                comment.setAuthorId(PrefName.getId());
                comment.setType(1);
                comment.setLdap_authorId(PrefName.getCurrUserId());
                // Reply fields are copied only when they are not blank, so a plain comment carries
                // none.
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
                Util.sendToast(FilterReportActivity.this, failure);
                hideProgBar();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                Util.sendToast(FilterReportActivity.this, error);
                Util.print(error);
                hideProgBar();
            }
        };
        // The progress bar goes up before sending; each callback hides it.
        showProgBar(getString(R.string.send_message_progress));
        sendRequest(PrefName.getServerUrl()
                + "/taskhelper/workreport/writeComment", addReview, "POST",
                ProtocolType.TASKREVIEW, addTaskResult);
    }

    /**
     * The delete request carries the comment id and its author id, along with the session token
     * and language.
     */
    private void deleteReview(final long commentId, final long authorId) {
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
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // Finds the comment by its id, cast to int, and removes it from the report's list;
                // when none matches, the list is redrawn unchanged.
                Comment comment = timeLine.getCommet(
                        timeLine.getWorkreportComments(),
                        (int) delReview.getWorkreportCommentId());
                if (comment != null) {
                    timeLine.getWorkreportComments().remove(comment);
                }
                service();
                hideProgBar();
            }

            @Override
            public void onFailure(CharSequence failure) {
                super.onFailure(failure);
                Util.sendToast(FilterReportActivity.this, failure);
                hideProgBar();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                super.OnErrorResult(error);
                // On error a fixed message is shown, while a failure shows the text the server
                // sent.
                Util.sendToast(FilterReportActivity.this,
                        R.string.del_commen_failed);
                hideProgBar();
            }

        };
        showProgBar(getString(R.string.send_message_progress));
        sendRequest(PrefName.getServerUrl()
                + "/taskhelper/workreport/deleteWorkreportComment", delReview,
                "POST", ProtocolType.ONETASK, delReviewResult);
    }

    /**
     * Toggles the user's like on timeLine. When isLoginUser reports true for the comment list, the
     * id returned by isAgreeReview is cancelled, and -1 sends nothing. Otherwise a new like is
     * posted with empty content and reply fields.
     */
    private void agreeReview() {
        if (timeLine.isLoginUser(timeLine.getWorkreportComments())) {
            if (timeLine.isAgreeReview(timeLine.getWorkreportComments()) != -1) {
                cancel(timeLine.isAgreeReview(timeLine
                        .getWorkreportComments()));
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

    protected void dailyAgreeReview(final DailyReview addReview) {
        RequestResult addTaskResult = new RequestResult() {

            @Override
            public void onSuccess(Object response) {
                ReviewResult result = (ReviewResult) response;
                // As with comments, the like is added locally to a copy of the list, using the
                // returned id and the current user, so no reload is needed.
                List<Comment> comments = new ArrayList<Comment>();
                comments.addAll(timeLine.getWorkreportComments());
                Comment comment = new Comment();
                comment.setId(result.getData().getResObj());
                comment.setType(2);
                comment.setAuthorId(PrefName.getId());
                comment.setAuthorname(PrefName.getCurrUserName());
                comments.add(comment);
                timeLine.setWorkreportComments(comments);
                // The like button is usable again only once this request has finished.
                isClick = true;
                service();
                hideProgBar();
            }

            @Override
            public void onFailure(CharSequence failure) {
                isClick = true;
                Util.sendToast(FilterReportActivity.this, failure);
                hideProgBar();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                isClick = true;
                Util.sendToast(FilterReportActivity.this, error);
                Util.print(error);
                hideProgBar();
            }
        };
        showProgBar(getString(R.string.send_message_progress));
        sendRequest(PrefName.getServerUrl()
                        + "/taskhelper/workreport/agreeComment", addReview, "POST",
                ProtocolType.AGREEVIEW, addTaskResult);
    }

    private void cancel(int id) {
        CancelReview cancel = new CancelReview();
        // Wraps the given id in a CancelReview with type 3, the session token and the language.
        cancel.setId(id);
        cancel.setType(3);
        cancel.setToken(token);
        cancel.setLang(langString);
        cancelReview(cancel);
    }

    protected void cancelReview(final CancelReview delReview) {
        RequestResult addTaskResult = new RequestResult() {
            @Override
            public void onSuccess(Object response) {
                // Removes the cancelled entry locally by the same id that was sent, then redraws.
                Comment comment = timeLine.getCommet(
                        timeLine.getWorkreportComments(), delReview.getId());
                if (comment != null) {
                    timeLine.getWorkreportComments().remove(comment);
                }
                isClick = true;
                service();
                hideProgBar();
            }

            @Override
            public void onFailure(CharSequence failure) {
                isClick = true;
                Util.sendToast(FilterReportActivity.this, failure);
                hideProgBar();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                isClick = true;
                Util.sendToast(FilterReportActivity.this,
                        R.string.save_task_error);
                Util.print(error);
                hideProgBar();
            }
        };
        showProgBar(getString(R.string.send_message_progress));
        sendRequest(PrefName.getServerUrl()
                + "/taskhelper/timeline/cancelPraiseOrComment", delReview, "POST",
                ProtocolType.CALREVIEW, addTaskResult);
    }

    /**
     * 监听列表的评论、点赞和详情操作
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 is a comment on the report, 1 a like toggle, and 2 opening the detail screen.
            switch (msg.what) {
                case 0:// 评论入口
                    // For a plain comment the reply target and hint are cleared, so the send goes
                    // to the report itself.
                    timeLine = (TimeLine) msg.obj;
                    rname = "";
                    id = "";
                    contentEditText.setHint(rname);
                    showPopWindow();
                    break;
                case 1:// 点赞
                    timeLine = (TimeLine) msg.obj;
                    // A like ends with the list's merge, which clears timeLine: the comment bar closes.
                    rely.setVisibility(View.GONE);
                    // The isClick guard drops taps while a like or unlike request is still
                    // running.
                    if (isClick) {
                        isClick = false;
                        agreeReview();
                    }
                    break;
                // Opens the detail screen for the tapped entry. isUpdate is set so that coming
                // back reloads the list, and timeLine is cleared because this screen no longer
                // edits it; the comment bar, which would act on it, closes too.
                case 2:// 详情入口
                    timeLine = (TimeLine) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(FilterReportActivity.this, DailyDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("timeLine", timeLine);
                    intent.putExtras(bundle);
                    // The detail screen gets the entry as an extra and can return an edited copy
                    // under the same key.
                    startActivityForResult(intent, DAILY_DETAIL_CHANGE);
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
		// Runs before onResume on return. With RESULT_OK, the returned entry is merged into
		// lineList by timeline id. isUpdate takes the "refresh" extra, true when absent, so a
		// reload follows only when asked for. Any other result leaves isUpdate true from the
		// opening, so onResume reloads the first page.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case DAILY_DETAIL_CHANGE:
					isUpdate = data.getBooleanExtra("refresh", true);
					timeLine = (TimeLine) data.getSerializableExtra("timeLine");
					service();
					break;
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // False on first start, so the load from onCreate is not repeated.
        if (isUpdate) {
            isUpdate = false;
            getTimeLines(0, 10);
        }
    }
}
