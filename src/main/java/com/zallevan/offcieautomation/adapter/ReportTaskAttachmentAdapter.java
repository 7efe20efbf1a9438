/*
 * Lists attachments, one row each showing name and size, and turns a row tap into a Handler
 * message. The owner passes the Handler at construction and the list through setList. setList does
 * not notify the view, so the owner calls notifyDataSetChanged after it.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.offcieautomation.protocol.result.Attachment;
import com.zallevan.officeautomation.R;

import java.util.List;

/**
 * Attachments of a report or a task. A tap sends what 3 with the Attachment as obj: the
 * detail screens read what 0 and 1 as a Comment.
 */
public class ReportTaskAttachmentAdapter extends BaseAdapter {

	/**
	 * Null until setList is called, and getCount then reports 0, so nothing is drawn.
	 */
	private List<Attachment> list;
	private Context mContext;
	private Handler mHandler;

	public ReportTaskAttachmentAdapter(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	public void setList(List<Attachment> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so a row is inflated only when there is none to reuse. The text
			// and listener below are set again on every call, so a reused row never shows the
			// previous attachment.
			convertView = View.inflate(mContext, R.layout.activity_report_task_attachment_row, null);
		}
		final Attachment at = list.get(position);
		((TextView) convertView.findViewById(R.id.report_task_attachment_name_tv)).setText(at.getDoc_name());
		((TextView) convertView.findViewById(R.id.report_task_attachment_size_tv)).setText(at.getFileSize());
		// The listener captures this position's attachment, so a tap on a recycled row reports the
		// item the row shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 3 carries the Attachment as obj and is delivered on the Handler's own
				// thread.
				mHandler.obtainMessage(3, at).sendToTarget();
			}
		});
		return convertView;
	}
}
