/*
 * Expandable list adapter with two levels: each group row is a GroupTaskReview task, and its
 * children are that task's comments. Group rows show the title, the description, a state label
 * from the task_state array and a date range. Tapping the review text posts message 0 with the
 * task id to the Handler. Tapping anywhere else on the row opens TaskDetailActivity, passing the
 * task and the adapter's current GroupList as serializable extras. Child rows each render one
 * comment as a colored "author, reply word, replied-to user: content" line built by setTvContent.
 * Both row kinds reuse inflated views through holders stored in the view tags.
 */
package com.zallevan.offcieautomation.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.group.GroupTaskActivity;
import com.zallevan.offcieautomation.activity.task.TaskDetailActivity;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongViewCast")
public class GroupTaskAdapter extends BaseExpandableListAdapter {
    Handler mHandler;
    /**
     * setList may replace this list, including with null. getGroupCount treats null as no groups.
     */
    private List<GroupTaskReview> list = new ArrayList<GroupTaskReview>();
    /**
     * Sent to the detail screen on every row click. setGroup changes what later clicks send.
     */
    private GroupList group;

    public List<GroupTaskReview> getList() {
        return list;
    }

    public void setList(List<GroupTaskReview> list) {
        this.list = list;
    }

    private BaseActivity context;

    public GroupList getGroup() {
        return group;
    }

    public void setGroup(GroupList group) {
        this.group = group;
    }

    public GroupTaskAdapter(BaseActivity context, Handler mHandler, GroupList group) {
        this.context = context;
        this.mHandler = mHandler;
        this.group = group;
    }

    @Override
    public int getGroupCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A task whose comment list is null has zero children, so it expands to nothing.
        int count = 0;
        if (list.get(groupPosition).getTaskComments() != null) {
            count = list.get(groupPosition).getTaskComments().size();
        }
        return count;


    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Child positions index straight into the task's comment list, in the same order
        // getChildView uses.
        return list.get(groupPosition).getTaskComments().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions and shift whenever the list changes, so they are not reported as
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v,
                             ViewGroup parent) {
        ViewHolder parentHoler;
        // The group-row views are found only on first inflation. Recycled rows reuse the holder
        // kept in the tag.
        if (v == null) {
            parentHoler = new ViewHolder();
            v = View.inflate(context, R.layout.activity_group_task_row, null);
            parentHoler.title = (TextView) v.findViewById(R.id.group_task_row_title);
            parentHoler.contentText = (TextView) v
                    .findViewById(R.id.group_task_row_content);
            parentHoler.likeText = (TextView) v
                    .findViewById(R.id.group_task_row_review);
            parentHoler.datetv = (TextView) v
                    .findViewById(R.id.group_task_row_date);
            parentHoler.statetv = (TextView) v
                    .findViewById(R.id.group_task_row_state);
            v.setTag(parentHoler);
        } else {
            parentHoler = (ViewHolder) v.getTag();
        }
        final GroupTaskReview taskReview = list.get(groupPosition);
        parentHoler.title.setText(taskReview.getName());
        parentHoler.contentText.setText(taskReview.getDesc());
        String[] states = context.getResources().getStringArray(R.array.task_state);

        // Task states are 1-based: state 1 reads states[0], and state 3 reads states[2].
        parentHoler.statetv.setText(states[taskReview.getState() - 1]);

        String data = TimeUtil.getSimpleDateStr(taskReview.getStarttime())
                + context.getString(R.string.to)
                + TimeUtil.getSimpleDateStr(taskReview.getEndtime());
        parentHoler.datetv.setText(data);
        // Both click listeners are set again on every bind, so a recycled row acts on the task it
        // currently shows.
        parentHoler.likeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mHandler.obtainMessage(0, taskReview.getId())
                        .sendToTarget();
            }
        });
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	new GroupTaskActivity().setUpdate(true);
            	intent.setClass(context, TaskDetailActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	Bundle bundle = new Bundle();
            	// The task and the adapter's current group travel under the keys "task" and
            	// "group". putSerializable requires both types to be Serializable.
            	bundle.putSerializable("task", taskReview);
            	bundle.putSerializable("group", getGroup());
            	intent.putExtras(bundle);
            	context.startActivity(intent);
            }

        });
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View v, ViewGroup parent) {
        ViewHolerReview holderReview;
        if (v == null) {
            holderReview = new ViewHolerReview();
            v = View.inflate(context, R.layout.activity_group_review, null);
            holderReview.tv = (TextView) v
                    .findViewById(R.id.time_line_review_tv);
            v.setTag(holderReview);
        } else {
            holderReview = (ViewHolerReview) v.getTag();
        }
        // Looks up the comment by the same group and child indices that getChild uses.
        Comment comment = list.get(groupPosition).getTaskComments()
                .get(childPosition);

        setTvContent(holderReview.tv, comment);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 设置每行要回复的字体颜色和内容
     *
     * @param iv
     * @param model
     */
    private void setTvContent(TextView iv, Comment model) {
        // Colors the text by slicing it at length boundaries: author in blue, the reply word in
        // black, the replied-to user in blue, and the rest in black. For example, with author
        // "Li", a 3-character reply word, replied-to user "Wang" and content "ok", the
        // 12-character text gets blue on 0–2, black on 2–5, blue on 5–9 and black on 9–12.
        boolean isReply = false;
        String ss = "";
        String content;
        // Only a non-blank replied-to user name switches to the reply form and fills ss. Otherwise
        // ss stays empty.
        if (StringUtil.isNotBlank(model.getReplyusername())) {
            isReply = true;
            ss = context.getString(R.string.work_moment_reply);
            content = model.getAuthorname() + ss + model.getReplyusername()
                    + ":" + model.getContent();
        } else {
            content = model.getAuthorname() + ":" + model.getContent();
        }
        // Each range gets its own span object, because setting one span object again on a
        // Spannable moves it rather than adding a second copy.
        ForegroundColorSpan nameBule0 = new ForegroundColorSpan(context
                .getResources().getColor(R.color.text_color_blue));
        ForegroundColorSpan black0 = new ForegroundColorSpan(context
                .getResources().getColor(R.color.meesage_list_item_text));
        ForegroundColorSpan nameBule1 = new ForegroundColorSpan(context
                .getResources().getColor(R.color.text_color_blue));
        ForegroundColorSpan black1 = new ForegroundColorSpan(context
                .getResources().getColor(R.color.meesage_list_item_text));
        SpannableString builder = new SpannableString(content);
        builder.setSpan(nameBule0, 0, model.getAuthorname().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isReply) {
            builder.setSpan(black0, model.getAuthorname().length(), model
                            .getAuthorname().length()
                            + ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(nameBule1, model.getAuthorname().length()
                            + ss.length(),
                    model.getAuthorname().length() + ss.length()
                            + model.getReplyusername().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(black1, model.getAuthorname().length()
                            + ss.length() + model.getReplyusername().length(),
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Without a reply, everything from the colon onward is black.
            builder.setSpan(black0, model.getAuthorname().length(),
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        iv.setText(builder);
    }

    /**
     * Holds the single text view of a comment row.
     */
    class ViewHolerReview {
        TextView tv;
    }

    /**
     * Holds the child views of a task row, looked up in getGroupView.
     */
    class ViewHolder {
        TextView title;
        TextView contentText;
        TextView delText;
        TextView likeText;
        TextView datetv;
        TextView statetv;
    }

}
