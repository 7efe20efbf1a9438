/*
 * Shows a task's comments in a pull-to-refresh list and reports taps to the host through the
 * Handler it is given. The host must set the list and handler before the view is created, because
 * initView hands the list to the adapter only once and clicks post straight to the handler.
 * Tapping another user's comment sends message 0 with that author's name and id. Tapping one's own
 * sends message 1 with the comment id and author id.
 */
package com.zallevan.offcieautomation.activity.task;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.offcieautomation.adapter.TaskDetailAdapter;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class TaskCommentFragment extends Fragment{
	private View rootView;
	private ImageView logoiv;
	private PullToRefreshListView listView;
	private TaskDetailAdapter adapter;
	private String lang = "";
	private String token = "";
	private List<Comment> list = new ArrayList<Comment>();
	private Handler handler;
	private int id=0;
	private String rname="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_task_comment_fragment,
				container, false);
		initView();
		return rootView;
	}

	private void initView(){
		logoiv = (ImageView)rootView.findViewById(R.id.task_fragment_logo);
		// The logo appears only if comments were set before the view was built.
		if(list!=null && list.size()>0){
			logoiv.setVisibility(View.VISIBLE);
		}
		listView = (PullToRefreshListView)rootView.findViewById(R.id.task_fragment_listview);
		adapter = new TaskDetailAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// List positions run one ahead of list indexes, so every lookup uses position-1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long rowId) {
				//要@或者回复的Id
				if(PrefName.getId() != list.get(position-1).getAuthorId()){
					id=list.get(position-1).getAuthorId();
					rname=list.get(position-1).getAuthorname();
					Comment c = new Comment();
					c.setAuthorname(rname);
					c.setAuthorId(id);
					handler.obtainMessage(0,c).sendToTarget();
				}else{
					Comment c = new Comment();
					c.setId(list.get(position-1).getId());
					c.setAuthorId(list.get(position-1).getAuthorId());
					handler.obtainMessage(1,c).sendToTarget();
				}
			}
		});
	}
	
	public List<Comment> getList() {
		return list;
	}

	public void setList(List<Comment> list) {
		this.list = list;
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
