/*
 * Names each request the app can make and ties it to the result class its answer is parsed into,
 * which callers read through getResultClass. Several requests share a class, so the class alone
 * cannot tell which request an answer came from, and the constant has to travel with it. A new
 * request needs a constant here together with a BaseResult subclass.
 */
package com.zallevan.offcieautomation.constants;

import com.zallevan.offcieautomation.protocol.result.AppVersionResult;
import com.zallevan.offcieautomation.protocol.result.BaseResult;
import com.zallevan.offcieautomation.protocol.result.ContactsResult;
import com.zallevan.offcieautomation.protocol.result.CustomContactResult;
import com.zallevan.offcieautomation.protocol.result.DailyResult;
import com.zallevan.offcieautomation.protocol.result.GroupDetailResult;
import com.zallevan.offcieautomation.protocol.result.GroupListResult;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReviewResult;
import com.zallevan.offcieautomation.protocol.result.MessageListResult;
import com.zallevan.offcieautomation.protocol.result.MsgSwitchResult;
import com.zallevan.offcieautomation.protocol.result.ParentGroupResult;
import com.zallevan.offcieautomation.protocol.result.ReportResult;
import com.zallevan.offcieautomation.protocol.result.ReviewResult;
import com.zallevan.offcieautomation.protocol.result.TaskDailyResult;
import com.zallevan.offcieautomation.protocol.result.TaskDetailResult;
import com.zallevan.offcieautomation.protocol.result.TeamUserResult;
import com.zallevan.offcieautomation.protocol.result.TimeLineResult;
import com.zallevan.offcieautomation.protocol.result.UserInfoResult;
import com.zallevan.offcieautomation.protocol.result.WorkBoardResult;

/**
 * 请求类型, each with the class its answer is parsed into.
 */
public enum ProtocolType {
	USERLOGIN(UserInfoResult.class),
	NETCONTACTS(ContactsResult.class),
	CUSTOMCONTACT(CustomContactResult.class),
	NEWVERSION(AppVersionResult.class),
	TIMELINES(TimeLineResult.class),
	GROUPLIST(GroupListResult.class),
	PARENTGROUP(ParentGroupResult.class),
	GROUPDETAIL(GroupDetailResult.class),
	GROUPTASKLIST(GroupTaskReviewResult.class),
	TASKDEATIL(TaskDetailResult.class),
	TASKGROUP(TaskDailyResult.class),
	REPORTLIST(ReportResult.class),
	DAILYDETAIL(DailyResult.class),
	WORKBOARD(WorkBoardResult.class),
	MESSAGELIST(MessageListResult.class),
	MESSAGESWITCH(MsgSwitchResult.class),
	/**
	 * Contact tasks and group users both come back as TeamUserResult.
	 */
	CONTACTTASK(TeamUserResult.class),
	GROUPUSERS(TeamUserResult.class),
	/**
	 * All four review requests parse into ReviewResult.
	 */
	TASKREVIEW(ReviewResult.class),
	ADDREVIEW(ReviewResult.class),
	AGREEVIEW(ReviewResult.class),
	CALREVIEW(ReviewResult.class),
	/**
	 * These three parse into BaseResult itself rather than a subclass.
	 */
	ONETASK(BaseResult.class),
	ADDDAILY(BaseResult.class),
	ADDGROUP(BaseResult.class);

	/**
	 * Set once per constant when the enum loads. The bound keeps every entry a BaseResult subtype.
	 */
	private final Class<? extends BaseResult> resultClass;

	ProtocolType(Class<? extends BaseResult> resultClass) {
		this.resultClass = resultClass;
	}

	public Class<? extends BaseResult> getResultClass() {
		return resultClass;
	}
}
