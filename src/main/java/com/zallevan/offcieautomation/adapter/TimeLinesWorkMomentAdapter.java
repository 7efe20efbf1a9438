/*
 * Feeds an ExpandableListView with a work-report timeline: each TimeLine is a group row and its
 * comments are the child rows. getGroupView binds a recycled row layout through a ViewHolder and
 * turns the row into either a date divider (type -1) or a full report card with titles, type
 * label, hours and progress, image grid and avatar. User actions on a card are not handled here
 * but are posted to the Handler given at construction, with what set to 0 (comment), 1 (like), 2
 * (card click) or 3 (show all) and the TimeLine as obj. getChildView renders each comment as one
 * colour-spanned line through setTvContent.
 */
package com.zallevan.offcieautomation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallevan.offcieautomation.activity.daily.ImagePagerActivity;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.protocol.result.Comment;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.util.ImageTool;
import com.zallevan.offcieautomation.util.StringUtil;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.widget.MyGridView;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's WrongViewCast check is silenced for the whole class, which covers the many casts of
 * findViewById results in getGroupView.
 */
@SuppressLint("WrongViewCast")
public class TimeLinesWorkMomentAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate row layouts, read strings, arrays and colours, and start the image pager
     * activity.
     */
    private Context context;

    /**
     * Starts as an empty list, so the adapter reports zero groups before setList is called.
     */
    private List<TimeLine> list = new ArrayList<TimeLine>();

    /**
     * 显示类型 1：显示“查看全部” 2：隐藏“查看全部”
     */
    private int showType;

    /**
     * Receives every click from the rows as a message; the receiver decides what to do with the
     * TimeLine it carries.
     */
    private Handler mHandler;

    public TimeLinesWorkMomentAdapter(Context context, Handler mHandler,
                                      int showType) {
        super();
        this.context = context;
        this.mHandler = mHandler;
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<TimeLine> getList() {
        return list;
    }

    /**
     * Replaces the reference rather than copying, so later changes to the caller's list show up
     * after notifyDataSetChanged; a null list makes getGroupCount return 0.
     */
    public void setList(List<TimeLine> list) {
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A TimeLine with null comments has no child rows.
        int childSize = 0;
        if (list.get(groupPosition).getComments() != null) {
            childSize = list.get(groupPosition).getComments().size();
        }
        return childSize;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getComments().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches every view of a group row so findViewById runs once per inflated layout, not on each
     * bind.
     */
    class ViewHolder {
        ImageView photImage;
        TextView userNameText;
        TextView title;
        TextView title1;
        TextView contentText;
        TextView contentOpText;
        TextView timeText;
        TextView likeText;
        TextView datetv;
        TextView ltv;
        TextView retv;
        TextView typetv;
        MyGridView gridView;
        RelativeLayout optly;
        RelativeLayout likely;
        LinearLayout ly;
        LinearLayout leftly;
        LinearLayout dately;
        LinearLayout titlely;
        LinearLayout title1ly;
        ImageView iv;
        ImageView importantiv;
        RelativeLayout wply;
        TextView hourstv;
        TextView progresstv;
        TextView showtv;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled, so every branch below sets visibility and text in both cases;
        // otherwise a reused row would keep values from the TimeLine it showed before.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.activity_work_time_line_row, null);
            /** 头像 **/
            holder.photImage = (ImageView) convertView.findViewById(R.id.time_line_row_photo);
            /** 用户名 **/
            holder.userNameText = (TextView) convertView
                    .findViewById(R.id.time_line_row_name);
            /** 标题 **/
            holder.title = (TextView) convertView
                    .findViewById(R.id.time_line_row_title);
            /** 标题 1**/
            holder.title1 = (TextView) convertView
                    .findViewById(R.id.time_line_row_title1);
            /** 内容**/
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.time_line_row_content);

            holder.contentOpText = (TextView) convertView
                    .findViewById(R.id.time_line_row_content_op);
            /** 图片展示 **/
            holder.gridView = (MyGridView) convertView
                    .findViewById(R.id.time_line_row_photo_gridview);
            /** 时间 **/
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.time_line_row_time);
            /** 点赞数 **/
            holder.likeText = (TextView) convertView
                    .findViewById(R.id.time_line_row_likes);
			/** 点赞引导 **/
            holder.likely = (RelativeLayout) convertView
                    .findViewById(R.id.time_line_row_like_ly);
			/** 图标 **/
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.time_line_row_iv);
            /** 操作面板父布局 **/
            holder.optly = (RelativeLayout) convertView
                    .findViewById(R.id.time_line_row_opt_ly);
            /** 操作面板布局 **/
            holder.ly = (LinearLayout) convertView
                    .findViewById(R.id.time_line_row_ly);
            /** 日期 **/
            holder.datetv = (TextView) convertView
                    .findViewById(R.id.time_line_row_date);
            /** 日期布局 **/
            holder.dately = (LinearLayout) convertView
                    .findViewById(R.id.time_line_row_date_ly);
            /** 左侧操作面板 **/
            holder.leftly = (LinearLayout) convertView
                    .findViewById(R.id.time_line_row_left_ly);
            /** 赞 **/
            holder.ltv = (TextView) convertView
                    .findViewById(R.id.time_line_row_like);
            /** 评论**/
            holder.retv = (TextView) convertView
                    .findViewById(R.id.time_line_row_review);
            /** 分组标题布局 **/
            holder.titlely = (LinearLayout) convertView
                    .findViewById(R.id.time_line_row_group_ly);
            /** 标题布局 **/
            holder.title1ly = (LinearLayout) convertView
                    .findViewById(R.id.time_line_row_task_ly);
            /** 日报类别**/
            holder.typetv = (TextView) convertView
                    .findViewById(R.id.time_line_row_type);
            /**重要标识 **/
            holder.importantiv = (ImageView) convertView
                    .findViewById(R.id.time_line_row_important);
            /**工时及工作进度 **/
            holder.wply = (RelativeLayout) convertView
                    .findViewById(R.id.time_line_row_wp);
            /**工时 **/
            holder.hourstv = (TextView) convertView
                    .findViewById(R.id.time_line_row_workinghours);
            /**工作进度 **/
            holder.progresstv = (TextView) convertView
                    .findViewById(R.id.time_line_row_progress);
            /** 查看全部**/
            holder.showtv = (TextView) convertView
                    .findViewById(R.id.time_line_row_show_all);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TimeLine timeLine = list.get(groupPosition);
        holder.userNameText.setText(timeLine.getAuthorname());
        // A title line is shown only when the title is non-empty; an empty or null title hides its
        // whole layout.
        if (!"".equals(timeLine.getTitle())&&timeLine.getTitle()!=null) {
            holder.titlely.setVisibility(View.VISIBLE);
            holder.title.setText(timeLine.getTitle());
        }else {
            holder.titlely.setVisibility(View.GONE);
        }
        if (!"".equals(timeLine.getTitle2())&&timeLine.getTitle2()!=null) {
            holder.title1ly.setVisibility(View.VISIBLE);
            holder.title1.setText(timeLine.getTitle2());
        }else {
            holder.title1ly.setVisibility(View.GONE);
        }
        // Labels for the report type come from the daily_state string array resource.
        String[] dailyType = context.getResources().getStringArray(R.array.daily_state);
        if (!"".equals(timeLine.getWorkreportType())&&timeLine.getWorkreportType()!=0) {
            // workreportType is 1-based into daily_state, so type 2 shows dailyType[1]. Type 0
            // shows no type.
            holder.typetv.setText(dailyType[timeLine.getWorkreportType() - 1]);
        } else {
            holder.typetv.setText("");
        }
        holder.timeText.setText(TimeUtil.getTimeStrByLong(timeLine
                .getReport_createtime()));
        holder.contentText.setText(timeLine.getContent());
        // The like panel appears only when the server sent a non-blank review string; the like
        // button then shows the count, for example "4", or the default like label when the count
        // is 0.
        if (StringUtil.isNotBlank(timeLine.getReviewString())) {
            holder.likely.setVisibility(View.VISIBLE);
            holder.likeText.setText(timeLine.getReviewString());
            if (timeLine.getReviewCount() > 0) {
                holder.ltv.setText("" + timeLine.getReviewCount());
            } else {
                holder.ltv.setText(context
                        .getString(R.string.time_line_like));
            }
			/* 判断是否有评论 */
            if (timeLine.getComments() != null
                    && timeLine.getComments().size() > 0) {
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.GONE);
            }
        } else {
            holder.likely.setVisibility(View.GONE);
            holder.ltv.setText(context.getString(R.string.time_line_like));
        }
        // The comment button shows the count when it is above 0 and the default review label
        // otherwise, independent of the like panel.
        if (timeLine.getCommentCount() > 0) {
            holder.retv.setText("" + timeLine.getCommentCount());
        } else {
            holder.retv.setText(context
                    .getString(R.string.time_line_review));
        }
        if (timeLine.getImportant() == 1) {
            holder.importantiv.setVisibility(View.VISIBLE);
        }else {
            holder.importantiv.setVisibility(View.GONE);
        }
        // Values other than 1 or 2 leave the "show all" view with whatever visibility the recycled
        // row had.
        if (showType == 1) {
            holder.showtv.setVisibility(View.VISIBLE);
        }else if (showType == 2){
            holder.showtv.setVisibility(View.GONE);
        }
        // The hours and progress block is hidden only when both are zero; with 0 hours and
        // progress 50 it still shows "0" plus the hour unit and "50%".
        if (timeLine.getWorking_hours() == 0 && timeLine.getProgress() == 0) {
            holder.wply.setVisibility(View.GONE);
        }else {
            holder.wply.setVisibility(View.VISIBLE);
            holder.hourstv.setText(timeLine.getWorking_hours() + context.getString(R.string.time_unit_hour));
            holder.progresstv.setText(timeLine.getProgress()+"%");
        }
        if (timeLine.getWorkreportImgs() != null && timeLine.getWorkreportImgs().size() > 0) {
            holder.gridView.setVisibility(View.VISIBLE);
            // A new image adapter is built on every bind, so the grid always shows this TimeLine's
            // images.
            TimeLinetImageAdapter adapter = new TimeLinetImageAdapter(
                    context, timeLine.getWorkreportImgs());
            holder.gridView.setAdapter(adapter);
            // Sized at bind time but filled only when an image is tapped.
            final String[] urlimages = new String[timeLine.getWorkreportImgs().size()];
            holder.gridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intent = new Intent(
                                    context,
                                    ImagePagerActivity.class);
                            for (int j = 0; j < timeLine.getWorkreportImgs().size(); j++) {
                                // Each full URL is the server URL cut before its last slash plus
                                // the image's relative path; a server URL "a/b/c" and path
                                // "/x.jpg" give "a/b/x.jpg".
                                urlimages[j] = PrefName.getServerUrl().substring(0, PrefName
                                        .getServerUrl().lastIndexOf("/"))
                                        + timeLine.getWorkreportImgs().get(j)
                                        .getImgUrl();
                            }
                            intent.putExtra("image_urls", urlimages);
                            // The tapped grid position tells the pager which image to open first.
                            intent.putExtra("image_index", position);
                            context.startActivity(intent);
                        }
                    });
        } else {
            holder.gridView.setVisibility(View.GONE);
        }
			/* 模拟时间轴分割条 */
        if (timeLine.getType() == -1) {
            holder.leftly.setVisibility(View.GONE);
            holder.ly.setVisibility(View.GONE);
            holder.dately.setVisibility(View.VISIBLE);
            holder.datetv.setText(TimeUtil
                    .getDateWithTime(timeLine.getReport_createtime()));
        } else {
            holder.dately.setVisibility(View.GONE);
            holder.ly.setVisibility(View.VISIBLE);
            holder.leftly.setVisibility(View.VISIBLE);
            // The placeholder is set before loading so a recycled row never briefly shows another
            // user's avatar.
            holder.photImage.setImageResource(R.drawable.nophoto);
            // On success the loaded bitmap is shown rounded through ImageTool; on failure the
            // placeholder is put back.
            ImageLoader.getInstance().displayImage(timeLine.getIcon(),
                    holder.photImage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            ((ImageView) view).setImageResource(R.drawable.nophoto);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            ((ImageView) view).setImageBitmap(ImageTool
                                    .getRoundedBlodBitmap(loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }

        // Listeners are set again on every bind so each one captures the TimeLine now shown in
        // this row, not the one from before recycling.
        holder.showtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.obtainMessage(3, timeLine).sendToTarget();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the card is forwarded only for entries whose click_to is 3; other taps
                // are ignored.
                if (timeLine.getClick_to() == 3) {
                    mHandler.obtainMessage(2, timeLine).sendToTarget();
                }
            }
        });
			/* 设置赞点击事件 */
        holder.ltv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like button sends what 1 whether or not the like panel is visible.
                mHandler.obtainMessage(1, timeLine).sendToTarget();
            }
        });

			/* 设置评论点击事件 */
        holder.retv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.obtainMessage(0, timeLine).sendToTarget();
            }
        });

        return convertView;
    }

    /**
     * Holds the single text view of a comment row, kept in the row's tag for reuse.
     */
    class ViewHolerReview {
        TextView tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolerReview holder = null;
        if (convertView == null) {
            holder = new ViewHolerReview();
            convertView = View.inflate(context,
                    R.layout.activity_work_time_line_review, null);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.time_line_review_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolerReview) convertView.getTag();
        }
        // Uses the same group-then-comment indexing as getChild.
        Comment comment = list.get(groupPosition).getComments()
                .get(childPosition);

        setTvContent(holder.tv, comment);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on comment rows.
        return true;
    }

    /**
     * Builds "author:content", or "author" + reply label + "replyuser:content" when a reply user
     * is set, and colours it by character offsets.
     */
    private void setTvContent(TextView textView, Comment c) {
        boolean isReply = false;
        String reply = "";
        String content;
        // A blank reply user name is treated as a plain comment, with no reply label.
        if (StringUtil.isNotBlank(c.getReplyusername())) {
            isReply = true;
            reply = context
                    .getString(R.string.work_moment_reply);

            content = c.getAuthorname() + reply
                    + c.getReplyusername() + ":" + c.getContent();
        } else {
            content = c.getAuthorname() + ":"
                    + c.getContent();
        }
        // Separate span objects are made for each colour use because Spannable.setSpan only moves
        // a span that is already attached, so one object cannot colour two ranges.
        ForegroundColorSpan bule = new ForegroundColorSpan(context.getResources().getColor(
                R.color.text_color_blue));
        ForegroundColorSpan grey = new ForegroundColorSpan(context.getResources().getColor(
                R.color.meesage_list_item_text));
        ForegroundColorSpan bule1 = new ForegroundColorSpan(context.getResources().getColor(
                R.color.text_color_blue));
        ForegroundColorSpan grey1 = new ForegroundColorSpan(context.getResources().getColor(
                R.color.meesage_list_item_text));
        SpannableString spannable = new SpannableString(content);
        // The author name is blue from index 0 to its length; for "Ann:hi" that is [0,3).
        spannable
                .setSpan(bule, 0, c.getAuthorname().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isReply) {
            // With author "Ann", a reply label of length r and reply user "Bo", the ranges are
            // grey [3,3+r) for the label, blue [3+r,5+r) for the user, and grey from 5+r to the
            // end, which covers ":" and the content.
            spannable.setSpan(grey, c.getAuthorname().length(),
                    c.getAuthorname().length()
                            + reply.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(
                    bule1,
                    c.getAuthorname().length()
                            + reply.length(),
                    c.getAuthorname().length()
                            + reply.length()
                            + c.getReplyusername().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(
                    grey1,
                    c.getAuthorname().length()
                            + reply.length()
                            + c.getReplyusername().length(),
                    content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Without a reply, everything after the author name is grey; for "Ann:hi" that is
            // [3,6).
            spannable.setSpan(grey, c.getAuthorname().length(),
                    content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

}
