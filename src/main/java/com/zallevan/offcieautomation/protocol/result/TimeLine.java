/*
 * One entry of the home activity feed as read from JSON, with unknown keys skipped: author,
 * titles, text, attachments, task and work-report fields, assignees and three separate comment
 * lists. Every comment-based getter starts from getActiveCommentList, which picks one of the three
 * lists. That list is then split by comment type: type 1 gives the comments shown and counted, and
 * type 2 gives the reviews, whose author names are joined into one string. Nothing is cached, so
 * each call recomputes from the lists as they are now. Other helpers search a list passed in, find
 * assignee names or ids, and join them with commas.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.offcieautomation.constants.PrefName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页动态列表
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeLine implements Serializable {
	private int timelineId;
	private int timelineContentId;// 关联类型ID
	@JsonIgnoreProperties
	private int dailyState;
	@JsonIgnoreProperties
	private String icon;// 头像
	private int author;
	private String authorname;
	private String title;
	private String title2;
	private String content;
	private List<Attachment> docs;
	/**
	 * These three lists start empty and are never null-checked; getActiveCommentList calls isEmpty on
	 * each, so the setters should not be given null.
	 */
	private List<Comment> timelineComments = new ArrayList<Comment>();// 动态评论
	private List<Comment> taskComments = new ArrayList<Comment>();// 任务评论
	private List<Comment> workreportComments = new ArrayList<Comment>();// 日志评论
	private List<LineImage> workreportImgs = new ArrayList<LineImage>();// 日志图片
	private long inserttime;
	private int type;
	/**
	 * The underscore stays in the accessor names, so Jackson maps these fields to the JSON keys
	 * click_to, invok_function, praise_function and comment_function exactly as written.
	 */
	private int click_to;
	private String invok_function;
	private String praise_function;
	private String comment_function;
	/**
	 * May be null or empty; getUsersName and getUsersId check for both and then return an empty
	 * string.
	 */
	private List<UserInfo> timelineUsers;// 任务执行人
	// 任务ID
	private int fkTaskId;
	// 进度
	private int progress;
	// 预计工时
	private long working_hours;
	private long report_createtime;

	// 界面上要显示的评论(整理后）
	@JsonIgnoreProperties
	private List<Comment> comments = new ArrayList<Comment>();
	@JsonIgnoreProperties
	private String userid;
	// 是否是评阅
	@JsonIgnoreProperties
	private boolean isReView;
	@JsonIgnoreProperties
	private String reviewString;

    //日志类型
    @JsonIgnoreProperties
    private int workreportType;

	public List<Attachment> getDocs() {
		return docs;
	}

	public void setDocs(List<Attachment> docs) {
		this.docs = docs;
	}

	public long getReport_createtime() {
		return report_createtime;
	}

	public void setReport_createtime(long report_createtime) {
		this.report_createtime = report_createtime;
	}

	public long getWorking_hours() {
		return working_hours;
	}

	public void setWorking_hours(long working_hours) {
		this.working_hours = working_hours;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

    // 优先级
    private int important;

    public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

    public int getWorkreportType() {
        return workreportType;
    }

    public void setWorkreportType(int workreportType) {
        this.workreportType = workreportType;
    }

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getDailyState() {
		return dailyState;
	}

	public void setDailyState(int dailyState) {
		this.dailyState = dailyState;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(int timelineId) {
		this.timelineId = timelineId;
	}

	public int getAuthor() {
		return author;
	}

	public void setAuthor(int author) {
		this.author = author;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getInserttime() {
		return inserttime;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getClick_to() {
		return click_to;
	}

	public void setClick_to(int click_to) {
		this.click_to = click_to;
	}

	public String getInvok_function() {
		return invok_function;
	}

	public void setInvok_function(String invok_function) {
		this.invok_function = invok_function;
	}

	public String getPraise_function() {
		return praise_function;
	}

	public void setPraise_function(String praise_function) {
		this.praise_function = praise_function;
	}

	public String getComment_function() {
		return comment_function;
	}

	public void setComment_function(String comment_function) {
		this.comment_function = comment_function;
	}

	public List<Comment> getTimelineComments() {
		return timelineComments;
	}

	public void setTimelineComments(List<Comment> timelineComments) {
		this.timelineComments = timelineComments;
	}

	public List<Comment> getTaskComments() {
		return taskComments;
	}

	public void setTaskComments(List<Comment> taskComments) {
		this.taskComments = taskComments;
	}

	public List<Comment> getWorkreportComments() {
		return workreportComments;
	}

	public void setWorkreportComments(List<Comment> workreportComments) {
		this.workreportComments = workreportComments;
	}

	public List<LineImage> getWorkreportImgs() {
		return workreportImgs;
	}

	public void setWorkreportImgs(List<LineImage> workreportImgs) {
		this.workreportImgs = workreportImgs;
	}

	/**
	 * Returns the type-1 comments of the active list in their original order, or null when all
	 * three comment lists are empty. A non-null result can still be empty if the active list holds
	 * only other types. A new list is built on every call, so adding to or removing from it leaves
	 * the stored lists unchanged.
	 */
	public List<Comment> getComments() {
		return getActiveCommentList() != null ? reviewComments(getActiveCommentList())
				: null;
	}

	@JsonIgnoreProperties
	private List<Comment> reviewComments(List<Comment> comments) {
		List<Comment> commentList = new ArrayList<Comment>();
		for (Comment comment : comments) {
			// Only type 1 is kept here; type-2 entries are the reviews that getReviews and
			// getReview handle.
			if (comment.getType() == 1) {
				commentList.add(comment);
			}
		}
		return commentList;
	}

	@JsonIgnoreProperties
	private List<Comment> getReviews() {
		// Stays null when no list is active, so "no comments at all" (null) differs from "comments
		// but no reviews" (an empty list).
		List<Comment> list = null;
		if (getActiveCommentList() != null) {
			List<Comment> comments = getActiveCommentList();
			list = new ArrayList<Comment>();
			for (Comment comment : comments) {
				if (comment.getType() == 2) {
					list.add(comment);
				}
			}
		}
		return list;
	}

	@JsonIgnoreProperties
	public String getReviewString() {
		// Gives an empty string rather than null when no list is active, and also when the active
		// list has no type-2 comment.
		return getActiveCommentList() != null ? getReview(getActiveCommentList()) : "";
	}

	@JsonIgnoreProperties
	private String getReview(List<Comment> comments) {
		StringBuffer sb = new StringBuffer();
		for (Comment comment : comments) {
			if (comment.getType() == 2) {
				sb.append(",").append(comment.getAuthorname());
			}
		}
		// Each name is put after a comma, so substring(1) drops only the leading one: authors A
		// and B build ",A,B" and return "A,B". A single review with an empty author name leaves
		// just ",", of length 1, so the result is empty.
		return sb.length() > 1 ? sb.substring(1) : "";
	}
    @JsonIgnoreProperties
    public int isAgreeReview(List<Comment> comments) {
        int reviewId = -1;
        for (Comment comment : comments) {
            if (comment.getType() == 2
                    && PrefName.getId() == comment.getAuthorId()) {
                reviewId = comment.getId();
                break;
            }
        }
        return reviewId;
    }

    @JsonIgnoreProperties
    public Comment getCommet(List<Comment> comments, int commet_id) {
        Comment commet = null;
        Iterator<Comment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            Comment comment = iterator.next();
            if (comment.getId() == commet_id) {
                commet = comment;
                break;
            }
        }
        return commet;
    }




	public int getReviewCount() {
		return getReviews() != null && getReviews().size() > 0 ? getReviews()
				.size() : 0;
	}

	/**
	 * A null result from getComments counts as 0. For example, an active list with comments of
	 * types 1, 2 and 1 gives 2 here and 1 from getReviewCount.
	 */
	public int getCommentCount() {
		return getComments() != null && getComments().size() > 0 ? getComments()
				.size() : 0;
	}

	/**
	 * Checks the same condition as isAgreeReview, type 2 and author id equal to PrefName.getId(),
	 * but reports only whether such a comment exists.
	 */
	public boolean isLoginUser(List<Comment> comments) {
		boolean b = false;
		for (Comment comment : comments) {
			if (comment.getType() == 2
					&& PrefName.getId() == comment.getAuthorId()) {
				b = true;
				break;
			}
		}
		return b;
	}


	/**
	 * Chooses one list and never merges them: timelineComments if it is non-empty, then
	 * taskComments, then workreportComments, else null. For example, with timelineComments empty
	 * and taskComments holding three entries, the task comments are used even if
	 * workreportComments is filled too.
	 */
	private List<Comment> getActiveCommentList() {
		return !timelineComments.isEmpty() ? timelineComments
				: !taskComments.isEmpty() ? taskComments
						: !workreportComments.isEmpty() ? workreportComments
								: null;
	}

	/**
	 * Joins the usernames of timelineUsers with commas, so users a and b give "a,b".
	 */
	public String getUsersName() {
		String mStr = "";
		if (timelineUsers != null && !timelineUsers.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for (UserInfo user : timelineUsers) {
				sb.append(",").append(user.getUsername());
			}
			// The list is non-empty here, so the buffer begins with a comma, and substring(1)
			// removes it.
			if (sb.length() > 0) {
				mStr = sb.substring(1);
			}
		}
		return mStr;
	}

    /**
     * Joins the same way as getUsersName but uses each userid, so both strings list the same users
     * in the same order.
     */
    public String getUsersId() {
        String mStr = "";
        if (timelineUsers != null && timelineUsers.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (UserInfo user : timelineUsers) {
                sb.append(",").append(user.getUserid());

            }
            if (sb.length() > 0) {
                mStr = sb.substring(1);
            }
        }
        return mStr;
    }

	public List<UserInfo> getTimelineUsers() {
		return timelineUsers;
	}

	public void setTimelineUsers(List<UserInfo> timelineUsers) {
		this.timelineUsers = timelineUsers;
	}

	private int fkTemaId;// 项目ID
	public int getFkTemaId() {
		return fkTemaId;
	}

	public void setFkTemaId(int fkTemaId) {
		this.fkTemaId = fkTemaId;
	}

	public int getFkTaskId() {
		return fkTaskId;
	}

	public void setFkTaskId(int fkTaskId) {
		this.fkTaskId = fkTaskId;
	}
	private int fkWorkreportId;// 日志ID
	public int getFkWorkreportId() {
		return fkWorkreportId;
	}

	public void setFkWorkreportId(int fkWorkreportId) {
		this.fkWorkreportId = fkWorkreportId;
	}

	public int getTimelineContentId() {
		return timelineContentId;
	}

	public void setTimelineContentId(int timelineContentId) {
		this.timelineContentId = timelineContentId;
	}
}
