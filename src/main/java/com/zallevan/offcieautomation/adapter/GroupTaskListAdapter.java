/*
 * Flat list adapter that renders GroupTaskReview tasks into activity_work_board_child_row rows.
 * Each row has a colored state badge, a days line, the task name, the receivers and a comment
 * count. The task state chooses the badge color and the days text. The badge label comes from the
 * task_state string array, indexed by state minus one. Callers swap data in with setList, and rows
 * are recycled through a ViewHolder kept in the tag.
 */
package com.zallevan.offcieautomation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongViewCast")
public class GroupTaskListAdapter extends BaseAdapter {

    /**
     * setList may replace this with null, and getCount then reports zero rows.
     */
    private List<GroupTaskReview> list = new ArrayList<GroupTaskReview>();
    private Context mContext;

    public List<GroupTaskReview> getList() {
        return list;
    }

    public void setList(List<GroupTaskReview> list) {
        // Keeps the caller's list reference and does not refresh the view by itself.
        this.list = list;
    }

    public GroupTaskListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are found once per inflation. Recycled rows reuse the holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.activity_work_board_child_row, null);
            viewHolder.childState = (TextView) convertView
                    .findViewById(R.id.work_board_child_state);
            viewHolder.childName = (TextView) convertView
                    .findViewById(R.id.work_board_child_name);
            viewHolder.childDays = (TextView) convertView
                    .findViewById(R.id.work_board_child_days);
            viewHolder.childReceiver = (TextView) convertView
                    .findViewById(R.id.work_board_child_receiver);
            viewHolder.childCount = (TextView) convertView
                    .findViewById(R.id.work_board_child_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupTaskReview groupTask = list.get(position);
        // The labels and day-text pieces are read from resources on each bind, so they follow the
        // current locale.
        String[] states = mContext.getResources().getStringArray(R.array.task_state);
        String surplus = mContext.getResources().getString(R.string.child_surplus_day);
        String delay = mContext.getResources().getString(R.string.child_delay_day);
        String days = mContext.getResources().getString(R.string.child_day);
        // The day count is shown as an absolute value, so a negative count still reads as a plain
        // number. For example, state 3 with days -3 shows the delay text, then 3, then the day
        // unit.
        int day = Math.abs(groupTask.getDays());
        // State 1 is blue with remaining days, 2 grey with fixed text, 3 red with delay days, 5
        // orange with no day text, and 6 grey with red fixed text. Any other state gets a new row's
        // blue and no day text.
        if (groupTask.getState() == 1) {
            viewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_blue));
            viewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            viewHolder.childDays.setText(surplus + day + days);
        } else if (groupTask.getState() == 2) {
            viewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_gary));
            viewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_gary));
            viewHolder.childDays.setText(mContext.getResources().getString(R.string.task_state_6));
        } else if (groupTask.getState() == 3) {
            viewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_red));
            viewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
            viewHolder.childDays.setText(delay + day + days);
        } else if (groupTask.getState() == 5) {
            viewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_orange));
            viewHolder.childDays.setText("");
        } else if (groupTask.getState() == 6) {
            viewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_gary));
            viewHolder.childDays.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
            viewHolder.childDays.setText(mContext.getResources().getString(R.string.task_state_7));
        } else {
            viewHolder.childState.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_blue));
            viewHolder.childDays.setText("");
        }
        // States below 1 get an empty badge label. Otherwise the label is 1-based, so state 3
        // shows states[2].
        if (groupTask.getState() >= 1) {
            viewHolder.childState.setText(states[groupTask.getState() - 1]);
        } else {
            viewHolder.childState.setText("");
        }
        // The receivers come straight from getUsers, with no formatting.
        viewHolder.childName.setText(groupTask.getName());
        viewHolder.childReceiver.setText(groupTask.getUsers());
        // A zero or negative comment count is shown as "0".
        if (groupTask.getCommentCount() > 0) {
            viewHolder.childCount.setText(groupTask.getCommentCount() + "");
        } else {
            viewHolder.childCount.setText("0");
        }
        return convertView;
    }

    /**
     * Caches one row's child views for reuse across binds.
     */
    public class ViewHolder {
        public TextView childState;
        public TextView childName;
        public TextView childDays;
        public TextView childReceiver;
        public TextView childCount;

    }

}
