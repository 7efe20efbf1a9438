/*
 * Shows a pull-to-refresh list of one task's reports and fetches them from the server a page at a
 * time. The host sets taskId, token, lang and handler first, because getTaskReport reads them when
 * it sends. Pulling down, onResume and initView each ask for the first page with offset 0. Pulling
 * up asks for the next ten after the last loaded id, and the isLoad flag tells the shared
 * requestResult callback whether to append or replace. Tapping a row opens the detail screen for
 * that report.
 */
package com.zallevan.offcieautomation.activity.task;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class TaskReportFragment extends Fragment
{
    /**
     * 日报列表
     */
    private PullToRefreshListView listView;
    
    /**
     * Task whose reports are loaded. Every request sends it, so it must be set before initView
     * makes the first load.
     */
    private long taskId;
    private String lang = "";
    /**
     * 当前token
     */
    private String token = "";
    
    /**
     * True only while a pull-up page is in flight. loadNextPageData sets it, and every kind of
     * reply clears it.
     */
    private boolean isLoad = false;
    
    private View rootView;
    
    private DetailReportAdapter adapter;
    
    /**
     * Reports shown by the adapter, in the order the server sent them. The id of its last item is
     * the cursor for the next page.
     */
    private List<DailyDetail> list = new ArrayList<DailyDetail>();
    
    private ProgressDialog progressDialog;
    
    private Handler handler;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_report_fragment_list, container, false);
        
        initView();
        
        return rootView;
    }
    
    private void initView()
    {
        listView = (PullToRefreshListView)rootView.findViewById(R.id.report_fragment_listview);
        adapter = new DetailReportAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // First page: offset 0 asks from the start, with 10 rows per page.
        getTaskReport(0, 10);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Sends message code 2 to the host's handler before leaving this screen.
                handler.obtainMessage(2).sendToTarget();
                Intent intent = new Intent();
                intent.setClass(getActivity(), DailyDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                TimeLine timeLine = new TimeLine();
                // The row position runs one ahead of the list index, so tapping position 1 opens
                // list item 0.
                timeLine.setFkWorkreportId(list.get(position - 1).getId());
                bundle.putSerializable("timeLine", timeLine);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 下拉刷新 上拉加载更多监听
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            getTaskReport(0, 10);
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // A pull-up pages forward from the last item instead of reloading the list.
            loadNextPageData();
        }
    };
    
    /**
     * 进行分页查询
     */
    private void loadNextPageData()
    {
        // With nothing loaded there is no id to page from, so the pull-up just ends and shows a
        // toast.
        if (list != null && list.size() > 0)
        {
            isLoad = true;
            // Example: if the last loaded report has id 57, the next request asks for 10 reports
            // after offset 57.
            int lastId = list.get(list.size() - 1).getId();
            getTaskReport(lastId, 10);
        }
        else
        {
            Util.sendToast(getActivity(), getString(R.string.work_moment_data_alert));
            listView.onRefreshComplete();
        }
    }
    
    public long getTaskId()
    {
        return taskId;
    }
    
    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }
    
    /**
     * 刷新列表数据
     * 
     * @param report
     */
    private void service(List<DailyDetail> report)
    {
        adapter.setList(report);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Builds the request from the current token, lang and taskId. An offsetId of 0 means the first
     * page; any other value is the id of the last report already shown. The reply arrives in
     * requestResult.
     */
    private void getTaskReport(long offsetId, int length)
    {
        ReportSend reportSend = new ReportSend();
        reportSend.setToken(token);
        reportSend.setLang(lang);
        reportSend.setTaskId(taskId);
        reportSend.setOffsetId(offsetId);
        reportSend.setLength(length);
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/taskhelper/team/getReportsByTeamId", reportSend,
            "POST", ProtocolType.REPORTLIST, requestResult);
    }
    
    /**
     * Shared callback for every list request. On success it merges the results according to
     * isLoad; on failure or error it only resets isLoad and stops the spinner.
     */
    RequestResult requestResult = new RequestResult()
    {
        
        @Override
        public ProtocolType getType()
        {
            return ProtocolType.REPORTLIST;
        }
        
        @Override
        public void onSuccess(Object bean)
        {
            super.onSuccess(bean);
            ReportResult result = (ReportResult)bean;
            // A null item list in a successful reply is treated as empty by the branches below.
            List<DailyDetail> datas = result.getData().getResObjs();
            
            // isLoad marks a reply to a pull-up. It is cleared here and on failure so that the next
            // reply, from a pull-down or from onResume, replaces the list instead of appending to it.
            if (isLoad)
            {
                isLoad = false;
                if (datas != null && datas.size() > 0)
                {
                    list.addAll(datas);
                }
                else
                {
                    Util.sendToast(getActivity(), getString(R.string.work_moment_data_alert));
                }
            }
            else
            {
                // A first-page reply replaces the whole list's items, and the adapter is then handed
                // that same list object.
                list.clear();
                if (datas != null)
                {
                    list.addAll(datas);
                }
            }
            // Stops the pull spinner before redrawing, the same as on both failure paths.
            listView.onRefreshComplete();
            service(list);
            hideProgBar();
        }
        
        @Override
        public void onFailure(CharSequence err)
        {
            super.onFailure(err);
            isLoad = false;
            listView.onRefreshComplete();
            hideProgBar();
        }
        
        @Override
        public void OnErrorResult(CharSequence error)
        {
            super.OnErrorResult(error);
            isLoad = false;
            listView.onRefreshComplete();
            hideProgBar();
        }
        
    };
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the first page each time the fragment comes back to the front, which replaces
        // the list.
        getTaskReport(0, 10);
    }
    
    protected void showProgBar(String msg)
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setTitle(msg);
        progressDialog.show();
    }
    
    protected void hideProgBar()
    {
        // Does nothing when no dialog was ever created or it is already hidden, so each reply can
        // call it.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
    
    public String getLang()
    {
        return lang;
    }
    
    public void setLang(String lang)
    {
        this.lang = lang;
    }
    
    public String getToken()
    {
        return token;
    }
    
    public void setToken(String token)
    {
        this.token = token;
    }
    
    public Handler getHandler()
    {
        return handler;
    }
    
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
    
}
