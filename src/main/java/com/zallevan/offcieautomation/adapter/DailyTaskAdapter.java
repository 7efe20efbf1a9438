/*
 * Adapts a list of TaskDaily to rows that show only the task name, inflating
 * activity_daily_type_row and reusing recycled rows. The list is set from outside, and the rows
 * show it once the caller notifies the adapter.
 */
package com.zallevan.offcieautomation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.offcieautomation.protocol.result.TaskDaily;
import com.zallevan.officeautomation.R;

import java.util.List;

/**
 * Lists the tasks of a group by name, for picking the task of a report.
 */
public class DailyTaskAdapter extends BaseAdapter {

	private List<TaskDaily> list;
	private Context mContext;

	public DailyTaskAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * May be null; the list is then empty.
	 */
	public void setList(List<TaskDaily> list) {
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
		// The id is the position, so ids change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, because the whole row is cast to one
			// below.
			convertView = View.inflate(mContext, R.layout.activity_daily_type_row, null);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
