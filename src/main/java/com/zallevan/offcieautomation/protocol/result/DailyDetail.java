/*
 * Holds the full detail of one work report: timestamps, hours, progress, importance, author,
 * linked task and team, tagged users, comments, images and attachments. It also holds two flags
 * saying whether the report may be deleted or updated. It is Serializable and is filled through
 * its setters.
 */
package com.zallevan.offcieautomation.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志详情
 */
public class DailyDetail implements Serializable {
	/**
	 * Unlike the other lists, docs has no initial value, so it stays null until setDocs runs.
	 */
	private List<Attachment> docs;
	/**
	 * No conversion happens here: createtime, working_hours and updateTime keep the raw long
	 * values they are set to.
	 */
	private long createtime;
	private long working_hours;
	private int progress;
	private int important;
	/**
	 * The field keeps the is prefix, but its accessors are isAllowToDelete and setAllowToDelete,
	 * so bean tools such as Jackson see the property as allowToDelete.
	 */
	private boolean isAllowToDelete;
	private String author_head_img;
	/**
	 * id and author are ints, so ids above Integer.MAX_VALUE cannot be held here.
	 */
	private int id;
	private TaskDaily taskVo;
	private GroupList teamVo;
	private String name;
	private String content;
	private String category;
	private int type;
	private String location;
	/**
	 * usersVo, workreportComments and workreportImgs start empty, so readers can loop without a
	 * null check until a setter stores null.
	 */
	private List<UserInfo> usersVo = new ArrayList<>();
	private int author;
	private String authorname;
	private long updateTime;
	private List<Comment> workreportComments = new ArrayList<>();
	private List<LineImage> workreportImgs = new ArrayList<>();

    /**
     * 是否允许修改工作报告
     */
    private boolean isAllowToUpdate;

	public List<Attachment> getDocs() {
		return docs;
	}

	public void setDocs(List<Attachment> docs) {
		this.docs = docs;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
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

	public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public boolean isAllowToDelete() {
		return isAllowToDelete;
	}

	public void setAllowToDelete(boolean isAllowToDelete) {
		this.isAllowToDelete = isAllowToDelete;
	}

	public String getAuthor_head_img() {
		return author_head_img;
	}

	public void setAuthor_head_img(String author_head_img) {
		this.author_head_img = author_head_img;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public TaskDaily getTaskVo() {
		return taskVo;
	}

	public void setTaskVo(TaskDaily taskVo) {
		this.taskVo = taskVo;
	}

	public GroupList getTeamVo() {
		return teamVo;
	}

	public void setTeamVo(GroupList teamVo) {
		this.teamVo = teamVo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<UserInfo> getUsersVo() {
		return usersVo;
	}

	public void setUsersVo(List<UserInfo> usersVo) {
		this.usersVo = usersVo;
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

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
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
     * Like isAllowToDelete, this accessor pair gives a bean property named allowToUpdate, which is
     * false until set.
     */
    public boolean isAllowToUpdate() {
        return isAllowToUpdate;
    }

    public void setAllowToUpdate(boolean isAllowToUpdate) {
        this.isAllowToUpdate = isAllowToUpdate;
    }
}
