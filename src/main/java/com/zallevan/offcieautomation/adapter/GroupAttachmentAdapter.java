/*
 * Shows attachments grouped under section headers in one list, where a header is an Attachment
 * whose type is -1. Each row layout holds both a header part and a file part, and getView shows
 * one and hides the other. Tapping a file row posts a message to the Handler given to the
 * constructor, with what set to 0 and the Attachment as obj. Taps on header rows do nothing.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.offcieautomation.protocol.result.Attachment;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAttachmentAdapter extends BaseAdapter{

	private List<Attachment> list = new ArrayList<Attachment>();
	
	public List<Attachment> getList() {
		return list;
	}

	public void setList(List<Attachment> list) {
		this.list = list;
	}

	private Context mContext;
	/**
	 * Used on each file-row tap, so it is expected to be non-null.
	 */
	private Handler mHandler;

	public GroupAttachmentAdapter(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}
	
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_group_attachment_row, null);

			viewHolder.listly = (RelativeLayout)convertView.findViewById(R.id.attachment_list_ly);
			viewHolder.nametv = (TextView)convertView.findViewById(R.id.group_attachment_name_tv);
			viewHolder.sizetv = (TextView)convertView.findViewById(R.id.group_attachment_size_tv);
			
			viewHolder.titlely = (RelativeLayout)convertView.findViewById(R.id.attachment_title_ly);
			viewHolder.titletv = (TextView)convertView.findViewById(R.id.attachment_title_tv);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final Attachment at = list.get(index);
		// Type -1 marks a section header row
		if (at.getType() == -1) {
			// Both parts are set every time because a reused row may have shown the other kind.
			viewHolder.titlely.setVisibility(View.VISIBLE);
			viewHolder.listly.setVisibility(View.GONE);
			// The header title comes from the business type; for example, type 2 gives the task
			// attachment string.
			viewHolder.titletv.setText(getFileType(
					at.getBusiness_type()));
		} else {
			viewHolder.titlely.setVisibility(View.GONE);
			viewHolder.listly.setVisibility(View.VISIBLE);
			viewHolder.nametv.setText(at.getDoc_name());
			viewHolder.sizetv.setText(at.getFileSize());
		}
		
		// Set on every row, headers included; the type check inside makes taps on headers do
		// nothing.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (at.getType() != -1) {
					mHandler.obtainMessage(0, at)
					.sendToTarget();
				}
			}
		});
		return convertView;
	}

	/**
	 * Maps business type 1, 2 or 3 to the report, task or group attachment label; any other value
	 * gives an empty title.
	 */
	private String getFileType(int typeid) {
		String fileType = "";
		switch (typeid) {
		case 1:
			fileType = mContext.getString(R.string.report_attachment);
			break;
		case 2:
			fileType = mContext.getString(R.string.task_attachment);
			break;
		case 3:
			fileType = mContext.getString(R.string.group_attachment);
			break;
		}

		return fileType;
	}

	
	/**
	 * Holds both the header views and the file views of one row in its tag.
	 */
	public class ViewHolder{
		
		RelativeLayout titlely;
		
		TextView titletv;
		
		RelativeLayout listly;
		
		TextView nametv;
		
		TextView sizetv;
		
		
	}
	
}
