/*
 * Shows a team's work reports in a pull-to-refresh list that pages by report id. The host must
 * call setTeamId, setToken, setLang and setHandler before the view is created, because
 * onCreateView already requests the first page and a tap posts to the handler. Pulling down, and
 * every onResume, asks for the first ten reports with offset 0. Pulling up passes the last shown
 * report's id as the offset for the next ten. The isLoad flag tells the shared callback whether to
 * append the answer or replace the list, and every outcome ends the refresh indicator.
 */
package com.zallevan.offcieautomation.activity.group;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.offcieautomation.activity.daily.DailyDetailActivity;
import com.zallevan.offcieautomation.adapter.DetailReportAdapter;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.DailyDetail;
import com.zallevan.offcieautomation.protocol.result.ReportResult;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.protocol.send.ReportSend;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈
 */
public class GroupReportFragment extends Fragment {
    /**
     * 语言标识
     */
    private String lang = "";
    /**
     * 签名
     */
    private String token = "";
    /**
     * 是否是加载更多
     */
    private boolean isLoad = false;
    /**
     * 工作圈列表
     */
    private List<DailyDetail> list = new ArrayList<DailyDetail>();
    /**
     * 工作圈
     */
    private DetailReportAdapter adapter;
    /**
     * 团队id
     */
    private long teamId;
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 消息传递
     */
    private Handler handler;
    private PullToRefreshListView listView;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        rootView = inflater.inflate(R.layout.activity_report_fragment_list, group, false);
        initView();
        return rootView;
    }

    /**
     * 初始化
     */
    private void initView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.report_fragment_listview);
        adapter = new DetailReportAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        // BOTH enables pull-down and pull-up; onRefreshListener maps pull-down to a first-page
        // request and pull-up to loading the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // This request uses the teamId, token and lang set so far; values set after onCreateView
        // take effect only from the next request.
        getTeamReport(0, 10);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // handler must be set through setHandler before any tap, or this line throws a
                // NullPointerException; the host gets message 2 before the detail screen opens.
                handler.obtainMessage(2).sendToTarget();
                Intent intent = new Intent();
                intent.setClass(getActivity(), DailyDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                TimeLine timeLine = new TimeLine();
                // The code treats position 1 as the first report and reads list.get(position - 1);
                // only the report id is copied into an otherwise empty TimeLine for the detail
                // screen.
                timeLine.setFkWorkreportId(list.get(position - 1).getId());
                bundle.putSerializable("timeLine", timeLine);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            getTeamReport(0, 10);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            loadNextPageData();
        }
    };


    /**
     * 加载下一页动态数据
     */
    private void loadNextPageData() {
        // Example: if the last shown report has id 57, the next request is getTeamReport(57, 10).
        // An empty list has no id to page from.
        if (list != null && list.size() > 0) {
            isLoad = true;
            int i = list.get(list.size() - 1).getId();
            getTeamReport(i, 10);
        } else {
            /** 无更多数据提示 */
            Util.sendToast(getActivity(), getString(R.string.work_moment_data_alert));
            // No request is sent on this branch, so the pull-up indicator has to be ended here.
            listView.onRefreshComplete();
        }
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    /**
     * 绑定适配器
     *
     * @param report
     */
    private void service(List<DailyDetail> report) {
        // Called after each successful answer with the fragment's whole list, not just the newly
        // received page.
        adapter.setList(report);
        adapter.notifyDataSetChanged();
    }

    /**
     * 接收请求结果
     */
    RequestResult requestResult = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.REPORTLIST;
        }

        @Override
        public void onSuccess(Object object) {
            super.onSuccess(object);
            ReportResult result = (ReportResult) object;
            List<DailyDetail> datas = result.getData().getResObjs();
            // Cleared on every answer, so a failed load-more leaves the next first page to replace
            // the list.
            if (isLoad) {
                isLoad = false;
                // An empty or missing page on load-more leaves the list as it was and shows the
                // no-more-data toast instead.
                if (datas != null && datas.size() > 0) {
                    list.addAll(datas); /** 加入加载的新数据 */
                } else {
                    Util.sendToast(getActivity(), getString(R.string.work_moment_data_alert));
                }
            } else {
                // A refresh replaces the list's items with the response's, which may be absent.
                list.clear();
                if (datas != null) {
                    list.addAll(datas);
                }
            }
            // Ends the indicator for whichever pull led to this answer, pull-down or pull-up.
            listView.onRefreshComplete();
            service(list);
            hideProgBar();
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            // Resetting isLoad here keeps a failed load-more from making the next first-page
            // answer append.
            isLoad = false;
            listView.onRefreshComplete();
            hideProgBar();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            isLoad = false;
            listView.onRefreshComplete();
            hideProgBar();
        }
    };

    /**
     * offsetId 0 asks for the first page; otherwise it is the id of the last report already shown.
     * Every shown caller passes length 10.
     */
    private void getTeamReport(long offsetId, int length) {
        ReportSend reportSend = new ReportSend();
        reportSend.setToken(token);
        reportSend.setLang(lang);
        reportSend.setTeamId(teamId);
        reportSend.setOffsetId(offsetId);
        reportSend.setLength(length);
        // The one requestResult handles both first pages and further pages; the server base URL is
        // read from PrefName on each call.
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/taskhelper/team/getReportsByTeamId", reportSend, "POST", ProtocolType.REPORTLIST, requestResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume, so the first showing sends two first-page requests;
        // each answer clears and refills the list, so the later one sets the content.
        getTeamReport(0, 10);
    }

    protected void showProgBar(String title) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setTitle(title);
        progressDialog.show();
    }

    protected void hideProgBar() {
        // Nothing in this class calls showProgBar, so this often finds no dialog and does nothing;
        // it still runs on every answer.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
