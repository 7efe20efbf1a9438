/*
 * Robolectric tests that drive the Mine, Attention, filter, message-list and message-switch
 * screens, plus the update check, against a stub task server. Each test gets a fresh server and
 * store, signs in, and seeds or alters the store. It then acts on real views and polls with
 * waitFor until the lists or the store show the expected state. settle drains requests still in
 * flight so a later step does not race an earlier answer. Some tests point BaseActivity.serverUrl
 * at a throwaway HTTP server and must set it back to the stub's URL. Removing a user's token from
 * the store makes that user's requests fail until it is put back.
 */
package com.zallevan.offcieautomation.activity.mine;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.daily.DailyDetailActivity;
import com.zallevan.offcieautomation.activity.daily.DailyTaskActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectOneActivity;
import com.zallevan.offcieautomation.activity.personal.MessageListActivity;
import com.zallevan.offcieautomation.activity.personal.MessageSwitchActivity;
import com.zallevan.offcieautomation.activity.task.TaskDetailActivity;
import com.zallevan.offcieautomation.adapter.MessageListAdapter;
import com.zallevan.offcieautomation.adapter.TimeLinesWorkMomentAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.FilterObj;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.protocol.result.MessageList;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.service.FileDownloadService;
import com.zallevan.offcieautomation.widget.SlideSwitch;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.Store;
import stubs.TaskServer;

/** The Mine lists, the report filter, messages, message switches and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Replaced before every test, so store changes made by one test never reach the next.
	 */
	private TaskServer server;

	@Before
	public void setUp() throws Exception {
		// The server is created before signing in, so the session and its token entry belong to
		// this test's store.
		server = server();
		signIn("zhangsan");
	}

	/**
	 * Short for the live store behind the server; tests change it directly, and screens see the
	 * changes on their next request.
	 */
	private Store store() {
		return server.store();
	}

	@Test
	public void mineShowsMyReportsPagedFilteredAndMyCommentedReports() throws Exception {
		// Seeds ten reports, ids 100 to 109, dated 10 to 19 days back (i = 0 gives 10 × 86,400,000
		// ms), so they sort behind zhangsan's existing reports.
		for (int i = 0; i < 10; i++) {
			Store.Report rp = new Store.Report();
			rp.id = 100 + i;
			rp.author = "zhangsan";
			rp.content = "old " + i;
			rp.createtime = rp.updateTime = System.currentTimeMillis() - (10 + i) * 86400000L;
			store().reports.add(rp);
		}
		MyFragmentActivity mine = start(MyFragmentActivity.class, new Intent());
		mine.findViewById(R.id.my_fragment_report).performClick();
		idle();
		PullToRefreshExpandableListView reports = (PullToRefreshExpandableListView) mine.findViewById(R.id.my_report_listview);
		// The first page stops at ten rows; the pull-up brings the total to 13, so the store holds
		// three more zhangsan reports than the ten seeded.
		waitFor(() -> reportIds(reports).size() == 10);
		// Lets the first page's requests finish before the pull-up, so its answer cannot overwrite
		// the next page.
		settle();
		pullUp(reports);
		waitFor(() -> reportIds(reports).size() == 13);

		// comment on my newest report from its row; the bar stays open across the filter's reload
		rowView(reports, indexOf(reports, 8)).findViewById(R.id.time_line_row_review).performClick();
		idle();
		// The checkbox is stored as the "myReportCheckBox" preference (1 when ticked) and reloads
		// the list down to reports 8 and 2.
		mine.findViewById(R.id.my_report_checkbox).performClick();
		assertEquals(1, MyApplication.getPref().getInt("myReportCheckBox", 0));
		waitFor(() -> reportIds(reports).equals(Arrays.asList(8, 2)));
		settle();
		// The comment bar opened on report 8 survives the reload, so the text below still goes to
		// report 8.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.time_line_review_ly).getVisibility());
		((EditText) mine.findViewById(R.id.time_line_input_edit)).setText("看过了");
		mine.findViewById(R.id.time_line_send_btn).performClick();
		// A sent comment hides the bar; the store must then hold a comment on report 8 with that
		// exact text.
		waitFor(() -> mine.findViewById(R.id.time_line_review_ly).getVisibility() == View.GONE);
		assertTrue(store().report(8).comments.stream().anyMatch(c -> "看过了".equals(c.content)));

		// only one of the two TIMELINES lists is attached
		mine.findViewById(R.id.my_fragment_comment).performClick();
		idle();
		// Switching tabs detaches the reports list, so its id no longer resolves.
		assertNull(mine.findViewById(R.id.my_report_listview));
		PullToRefreshExpandableListView commented = (PullToRefreshExpandableListView) mine.findViewById(R.id.my_comment_listview);
		// The commented list now starts with report 8, which gained a comment above, followed by 4
		// and 1.
		waitFor(() -> reportIds(commented).equals(Arrays.asList(8, 4, 1)));
		settle();

		// like a report I commented on
		rowView(commented, indexOf(commented, 4)).findViewById(R.id.time_line_row_like).performClick();
		// A comment of type 2 is a like; the adapter's copy is polled first, then the store must
		// credit the like to zhangsan.
		waitFor(() -> line(commented, 4).getWorkreportComments().stream().anyMatch(c -> c.getType() == 2));
		assertTrue(store().report(4).comments.stream().anyMatch(c -> c.type == 2 && "zhangsan".equals(c.author)));
	}

	@Test
	public void mainTabSwitchesBetweenAttentionAndMine() throws Exception {
		// Robolectric runs no activities inside a TabHost: the tab switch itself is checked
		MainTabActivity tabs = start(MainTabActivity.class, new Intent());
		// The activity starts on tab 0, where the label that switches back to it stays hidden.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(View.GONE, tabs.findViewById(R.id.toolbar_attention_text).getVisibility());

		// Each toolbar label moves the TabHost and swaps which of the two labels is visible, so
		// only the one leading to the other tab shows.
		tabs.findViewById(R.id.toolbar_my_text).performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.toolbar_attention_text).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.toolbar_my_text).getVisibility());

		tabs.findViewById(R.id.toolbar_attention_text).performClick();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.toolbar_my_text).getVisibility());
	}

	@Test
	public void filterFromMainScreenShowsMatchingReports() throws Exception {
		// Only report 8 is moved to the present; the filter built below must end with report 8
		// alone.
		store().report(8).updateTime = System.currentTimeMillis();
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		main.findViewById(R.id.toolbar_centre_text).performClick();
		clickItem(main.getString(R.string.work_time_line_filter_dialog_filter));
		// nextStarted only returns the intent the screen asked for, so the test starts
		// FilterActivity from it itself.
		Intent toFilter = nextStarted(main);
		assertEquals(FilterActivity.class.getName(), toFilter.getComponent().getClassName());

		FilterActivity filter = start(FilterActivity.class, toFilter);
		// no group yet: the people picker gets no team
		filter.findViewById(R.id.add_personal_iv).performClick();
		assertFalse(nextStarted(filter).hasExtra("teamId"));
		filter.findViewById(R.id.filter_task_ly).performClick();
		assertEquals(filter.getString(R.string.daily_group_alert), ShadowToast.getTextOfLatestToast());

		filter.findViewById(R.id.filter_group_ly).performClick();
		// Plays the group picker answering with team 1.
		pick(filter, GroupSelectOneActivity.class, new Intent().putExtra("name", "移动办公项目").putExtra("id", 1));
		filter.findViewById(R.id.filter_task_ly).performClick();
		Intent toTask = pick(filter, DailyTaskActivity.class, new Intent().putExtra("name", "接口开发").putExtra("id", 2));
		// The task picker gets the team as an int extra, while the people picker below gets it as
		// the String "1"; both types are checked.
		assertEquals(1, toTask.getIntExtra("teamId", 0));
		filter.findViewById(R.id.add_personal_iv).performClick();
		Contacts me = new Contacts();
		me.setId("zhangsan");
		me.setName("张三");
		Intent toPeople = pick(filter, ContactSelectTabActivity.class,
				new Intent().putExtra("selectContactsList", new ArrayList<>(Arrays.asList(me))));
		assertEquals("1", toPeople.getStringExtra("teamId"));
		filter.findViewById(R.id.filter_type_ly).performClick();
		// Item 0 of the type dialog and of the importance dialog both end up as "1" in the
		// FilterObj.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		filter.findViewById(R.id.filter_important_ly).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(texts(filter).containsAll(Arrays.asList("移动办公项目", "接口开发", "张三")));

		filter.findViewById(R.id.toolbar_right_button).performClick();
		Intent toResults = nextStarted(filter);
		FilterObj obj = (FilterObj) toResults.getSerializableExtra("filterObj");
		// The FilterObj carries every choice as a string, in the order team, task, author, type,
		// important.
		assertEquals(Arrays.asList("1", "2", "zhangsan", "1", "1"), Arrays.asList(obj.getTeamdId(), obj.getTaskId(),
				obj.getAuthorUserLdapId(), obj.getWorkreportType(), obj.getImportant()));
		FilterReportActivity results = start(FilterReportActivity.class, toResults);
		PullToRefreshExpandableListView list = (PullToRefreshExpandableListView) results.findViewById(R.id.filter_report_listview);
		waitFor(() -> reportIds(list).equals(Arrays.asList(8)));
	}

	@Test
	public void filterResultsArePaged() throws Exception {
		// Ten team-1 reports by lisi, ids 100 to 109, all created now, so they come before the
		// team's older reports.
		for (int i = 0; i < 10; i++) {
			Store.Report rp = new Store.Report();
			rp.id = 100 + i;
			rp.author = "lisi";
			rp.teamId = 1;
			rp.createtime = rp.updateTime = System.currentTimeMillis();
			store().reports.add(rp);
		}
		FilterReportActivity results = start(FilterReportActivity.class, new Intent().putExtra("filterObj", teamFilter()));
		PullToRefreshExpandableListView list = (PullToRefreshExpandableListView) results.findViewById(R.id.filter_report_listview);
		waitFor(() -> reportIds(list).size() == 10);
		pullUp(list);
		// Ten rows on the first page, then four more: the second page holds team 1's older
		// reports.
		waitFor(() -> reportIds(list).size() == 14);
		// Index 9 is the last of the ten seeded reports (id 100); indices 10 to 13 are the older
		// reports 8, 4, 2 and 1.
		assertEquals(Arrays.asList(100, 8, 4, 2, 1), reportIds(list).subList(9, 14));
	}

	@Test
	public void filterResultsTakeAnEmptyAnswerAFailedPageAndADeleteUnderTheCommentBar() throws Exception {
		FilterReportActivity results = start(FilterReportActivity.class, new Intent().putExtra("filterObj", teamFilter()));
		PullToRefreshExpandableListView list = (PullToRefreshExpandableListView) results.findViewById(R.id.filter_report_listview);
		// Team 1's seeded reports, newest first.
		waitFor(() -> reportIds(list).equals(Arrays.asList(8, 4, 2, 1)));

		// an answer with no list empties the screen; the next refresh fills it again
		BaseActivity.serverUrl = answering("{\"resObjs\":null}");
		pullDown(list);
		waitFor(() -> reportIds(list).isEmpty());
		// Restored before the next pull, or every later request would keep getting the null
		// answer.
		BaseActivity.serverUrl = server.getUrl();
		pullDown(list);
		waitFor(() -> reportIds(list).size() == 4);

		// a refused next page: the refresh after it replaces the list
		store().tokens.remove("token-zhangsan");
		pullUp(list);
		settle();
		store().tokens.put("token-zhangsan", "zhangsan");
		pullDown(list);
		settle();
		assertEquals(Arrays.asList(8, 4, 2, 1), reportIds(list));

		// the comment bar opened on report 8 closes when I delete my comment on report 1
		rowView(list, indexOf(list, 8)).findViewById(R.id.time_line_row_review).performClick();
		idle();
		View bar = results.findViewById(R.id.filter_report_review_ly);
		assertEquals(View.VISIBLE, bar.getVisibility());
		ExpandableListView lv = list.getRefreshableView();
		// The first child of report 1's group is its first comment; performItemClick takes a flat
		// position, so the packed child position is converted first.
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(indexOf(list, 1), 0)), 0);
		clickItem(results.getString(R.string.personal_message_delete));
		// Comment 201 is the one on report 1 that the item menu deletes; the bar closes only after
		// that answer is handled.
		waitFor(() -> store().report(1).comments.stream().noneMatch(c -> c.id == 201));
		settle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void aFailedRefreshOfTheFollowedGroupsEndsItsSpinner() throws Exception {
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		((RadioGroup) main.findViewById(R.id.attention_fragment_rg)).check(R.id.attention_fragment_groups);
		// The groups page is attached only after the radio check, so its list is looked up once it
		// appears.
		waitFor(() -> main.findViewById(R.id.attention_group_expandablelistview) != null);
		PullToRefreshExpandableListView board = (PullToRefreshExpandableListView) main.findViewById(R.id.attention_group_expandablelistview);
		settle();
		// With the token gone, the refresh request fails; the spinner must still stop once that
		// failure comes back.
		store().tokens.remove("token-zhangsan");
		pullDown(board);
		assertTrue(board.isRefreshing());
		settle();
		assertFalse(board.isRefreshing());
	}

	@Test
	public void filterRefusesAnEndBeforeTheStart() throws Exception {
		FilterActivity filter = start(FilterActivity.class, new Intent());
		// Sets the end date to January 1 of last year, before the start date.
		filter.findViewById(R.id.end_time_ly).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(lastYear.get(Calendar.YEAR), 0, 1);
		// The date is accepted through the dialog's negative button.
		picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		filter.findViewById(R.id.toolbar_right_button).performClick();
		// Submitting with the end before the start shows the meeting_cycle_alert toast and starts
		// no result screen.
		assertEquals(filter.getString(R.string.meeting_cycle_alert), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(filter));
	}

	@Test
	public void messagesArePagedMarkedAndOpenWhatTheyName() throws Exception {
		// Twenty read messages, ids 100 to 119, fill exactly the first page.
		for (int i = 0; i < 20; i++) {
			Store.Message msg = new Store.Message();
			msg.id = 100 + i;
			msg.owner = "zhangsan";
			msg.type = "readOnly";
			msg.url = "readOnly";
			msg.is_read = 1;
			msg.msg_title = "通知 " + i;
			store().messages.add(msg);
		}
		Intent toMessages = fromMine(R.string.personal_message_list);
		assertEquals(MessageListActivity.class.getName(), toMessages.getComponent().getClassName());
		MessageListActivity messages = start(MessageListActivity.class, toMessages);
		PullToRefreshListView ptr = (PullToRefreshListView) messages.findViewById(R.id.messagelist_list);
		MessageListAdapter adapter = (MessageListAdapter) ((android.widget.HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 20);
		pullUp(ptr);
		// The pull-up adds seven more, the same seven messages that the later tests see on their
		// own.
		waitFor(() -> adapter.getCount() == 27);

		// Message 2 is an unread task message, shown with the unread mark and the "新任务" text.
		int task = indexOf(adapter, 2);
		View row = adapter.getView(task, null, ptr.getRefreshableView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_list_row_unread).getVisibility());
		assertTrue(texts(row).contains("新任务"));
		ListView lv = ptr.getRefreshableView();
		// ListView positions count the pull-to-refresh header row, so adapter index task is list
		// position task + 1.
		lv.performItemClick(row, task + 1, task + 1);
		Intent opened = nextStarted(messages);
		assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, ((GroupTaskReview) opened.getSerializableExtra("task")).getId());
		// A fresh view of the row drops the unread mark at once; the store is only polled
		// afterwards, since marking it read there is a request that returns later.
		assertEquals(View.GONE, adapter.getView(task, null, lv).findViewById(R.id.message_list_row_unread).getVisibility());
		waitFor(() -> store().messages.stream().filter(m -> m.id == 2).findFirst().get().is_read == 1);

		// Message 7 opens a daily report detail carrying report id 3.
		int notice = indexOf(adapter, 7);
		lv.performItemClick(null, notice + 1, notice + 1);
		opened = nextStarted(messages);
		assertEquals(DailyDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3, ((TimeLine) opened.getSerializableExtra("timeLine")).getFkWorkreportId());
		// Also waits for the progress dialog to close, so no request is still pending when the
		// test ends.
		waitFor(() -> store().messages.stream().filter(m -> m.id == 7).findFirst().get().is_read == 1
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messageLongPressDeletesAndMarkAllReads() throws Exception {
		MessageListActivity messages = start(MessageListActivity.class, new Intent());
		PullToRefreshListView ptr = (PullToRefreshListView) messages.findViewById(R.id.messagelist_list);
		ListView lv = ptr.getRefreshableView();
		MessageListAdapter adapter = (MessageListAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 7);

		int task = indexOf(adapter, 2);
		// The long-press listener is called directly, with the same header offset of one as a
		// click.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, task + 1, task + 1);
		clickItem(messages.getString(R.string.personal_message_delete));
		// The row leaves the adapter only after the server confirms the delete, which the success
		// toast reports.
		waitFor(() -> adapter.getCount() == 6);
		assertEquals(-1, indexOf(adapter, 2));
		assertTrue(store().messages.stream().noneMatch(m -> m.id == 2));
		assertEquals(messages.getString(R.string.daily_delete_success), ShadowToast.getTextOfLatestToast());

		messages.findViewById(R.id.toolbar_right_button).performClick();
		clickItem(messages.getString(R.string.personal_message_read));
		// Mark-all-read updates the adapter at once, so the rows are checked without waiting; the
		// store follows asynchronously.
		for (int i = 0; i < adapter.getCount(); i++) {
			assertEquals(1, ((MessageList) adapter.getItem(i)).getIs_read());
		}
		waitFor(() -> store().messages.stream().allMatch(m -> m.is_read == 1) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pullingUpAnEmptyMessageListSaysNoMore() throws Exception {
		// lisi has no messages, so the first load is empty.
		signIn("lisi");
		MessageListActivity messages = start(MessageListActivity.class, new Intent());
		// Waits for the first load to finish, so the pull-up counts as a next-page request on an
		// empty list.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pullUp((PullToRefreshListView) messages.findViewById(R.id.messagelist_list));
		assertEquals(messages.getString(R.string.work_moment_data_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesTakeAnEmptyAnswerAndAFailedPage() throws Exception {
		MessageListActivity messages = start(MessageListActivity.class, new Intent());
		PullToRefreshListView ptr = (PullToRefreshListView) messages.findViewById(R.id.messagelist_list);
		MessageListAdapter adapter = (MessageListAdapter) ((android.widget.HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 7);

		// A dataList of null from the throwaway server empties the adapter; restoring the URL and
		// refreshing brings the seven back.
		BaseActivity.serverUrl = answering("{\"resObj\":{\"dataList\":null}}");
		pullDown(ptr);
		waitFor(() -> adapter.getCount() == 0);
		BaseActivity.serverUrl = server.getUrl();
		pullDown(ptr);
		waitFor(() -> adapter.getCount() == 7);

		// A refused next page followed by a refresh must leave exactly the seven messages, with no
		// duplicates.
		store().tokens.remove("token-zhangsan");
		pullUp(ptr);
		settle();
		store().tokens.put("token-zhangsan", "zhangsan");
		pullDown(ptr);
		settle();
		assertEquals(7, adapter.getCount());
	}

	@Test
	public void aFailedLikeDoesNotBlockTheNextLike() throws Exception {
		MyFragmentActivity mine = start(MyFragmentActivity.class, new Intent());
		mine.findViewById(R.id.my_fragment_comment).performClick();
		idle();
		PullToRefreshExpandableListView commented = (PullToRefreshExpandableListView) mine.findViewById(R.id.my_comment_listview);
		// Before any change, zhangsan has commented on reports 4 and 1.
		waitFor(() -> reportIds(commented).equals(Arrays.asList(4, 1)));
		settle();
		// Deleting report 4 from the store makes the like on its row fail with the server's
		// not-found message, shown as a toast.
		store().reports.remove(store().report(4));
		rowView(commented, indexOf(commented, 4)).findViewById(R.id.time_line_row_like).performClick();
		idle();
		waitFor(() -> "该日志不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		// A second like must still go through after the failure, so the first attempt cannot leave
		// the like action stuck.
		rowView(commented, indexOf(commented, 1)).findViewById(R.id.time_line_row_like).performClick();
		idle();
		// report 1 carries my like: this tap takes it back
		waitFor(() -> line(commented, 1).getWorkreportComments().stream().noneMatch(c -> c.getType() == 2));
		assertTrue(store().report(1).comments.stream().noneMatch(c -> c.type == 2));
	}

	@Test
	public void messageSwitchesLoadWithoutSavingAndSaveEachChange() throws Exception {
		// The task switch starts off in the store; the comment switch is expected to start on,
		// since one tap turns it to 0.
		store().switches.get("zhangsan").put("task", 0);
		Intent toSwitches = fromMine(R.string.personal_message_setting);
		assertEquals(MessageSwitchActivity.class.getName(), toSwitches.getComponent().getClassName());
		// Any earlier ONETASK result is dropped, so the check after loading shows whether loading
		// itself sent an update.
		BaseActivity.requestResults.remove(ProtocolType.ONETASK);
		MessageSwitchActivity switches = start(MessageSwitchActivity.class, toSwitches);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		settle();
		// loading sent no update
		assertFalse(BaseActivity.requestResults.containsKey(ProtocolType.ONETASK));

		SlideSwitch task = (SlideSwitch) switches.findViewById(R.id.task_message_switch);
		task.performClick();
		// Each tap saves right away; the store flips the task switch from 0 to 1.
		waitFor(() -> store().switchOf("zhangsan", "task") == 1);
		switches.findViewById(R.id.comment_message_switch).performClick();
		waitFor(() -> store().switchOf("zhangsan", "comment") == 0 && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void versionCheckSaysNoNewVersionOrDownloadsAndInstalls() throws Exception {
		MyFragmentActivity mine = start(MyFragmentActivity.class, new Intent());
		mine.findViewById(R.id.toolbar_right_button).performClick();
		clickItem(mine.getString(R.string.hosts_check_version));
		// With the store's version no newer than the app's, the check only shows the
		// no-new-version toast.
		waitFor(() -> mine.getString(R.string.setting_about_update_no_new_version).equals(ShadowToast.getTextOfLatestToast()));

		// A higher version number and a note make the check offer an update dialog with that note.
		store().version.versionNo = "1.0.1";
		store().version.updateNote = "修复若干问题";
		mine.findViewById(R.id.toolbar_right_button).performClick();
		clickItem(mine.getString(R.string.hosts_check_version));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("修复若干问题"));
		// Accepting starts FileDownloadService and posts one notification for the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(MyApplication.getInstance()).getNextStartedService();
		assertEquals(FileDownloadService.class.getName(), download.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) mine.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// quitApp ends the process after the installer is started: keep the test JVM
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			// Runs the download service by hand with flags 0 and start id 1, using the intent the
			// dialog queued.
			Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);
			waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
		} finally {
			System.setSecurityManager(before);
		}
		Intent install = nextStarted(mine);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is opened on the downloaded APK, whose bytes must equal the store's file,
		// and the download notification is removed.
		assertArrayEquals(store().fileData.get(store().version.file),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(0, shadowOf(nm).size());
	}

	// ------------------------------------------------------------------ helpers

	/** The Mine screen's "more" menu entry; returns the screen it starts. */
	private Intent fromMine(int entry) throws Exception {
		// Opens the Mine screen's toolbar list dialog, picks the entry by its string, and returns
		// the intent it started without starting it.
		MyFragmentActivity mine = start(MyFragmentActivity.class, new Intent());
		mine.findViewById(R.id.toolbar_right_button).performClick();
		clickItem(mine.getString(entry));
		return nextStarted(mine);
	}

	/** Taps the entry of the latest list dialog (an ActionSheetDialog or an item menu). */
	private static void clickItem(String text) {
		// Matches items by their exact text, so a changed string resource makes the test fail,
		// listing the items it found.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (text.equals(items[i].toString())) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no item " + text + " in " + Arrays.toString(items));
	}

	/** Checks the picker the activity started and hands back its answer. */
	private static Intent pick(Activity activity, Class<?> picker, Intent answer) {
		// Checks that the last start request was for this picker, then feeds it the answer as a
		// RESULT_OK result.
		Intent started = nextStarted(activity);
		assertEquals(picker.getName(), started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer);
		idle();
		return started;
	}

	/** As a pull from the end of the list. */
	private static void pullUp(PullToRefreshBase<?> ptr) throws Exception {
		// Calls the screen's refresh listener directly, as the library would at the end of a pull.
		listener(ptr).onPullUpToRefresh(ptr);
	}

	/** As a pull from the top of the list: its spinner turns until the answer ends it. */
	private static void pullDown(PullToRefreshBase<?> ptr) throws Exception {
		// Puts the view into its refreshing state first (the argument only skips the scroll), so
		// the answer has a spinner to stop.
		ptr.setRefreshing(false);
		listener(ptr).onPullDownToRefresh(ptr);
	}

	private static PullToRefreshBase.OnRefreshListener2 listener(PullToRefreshBase<?> ptr) throws Exception {
		// The library keeps the two-way listener in this private field; reflection reads it, since
		// the view offers no getter.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2) f.get(ptr);
	}

	/** A server that answers every request with success and this data, which the stub server never sends. */
	private static String answering(String data) throws Exception {
		// Wraps the data in a success envelope with an empty msg, the same answer for every
		// request and path.
		byte[] body = ("{\"success\":true,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port; the returned URL carries the port it got.
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			// Reads the whole request body before answering, then sends the fixed body with its
			// exact length.
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fake.start();
		return "http://127.0.0.1:" + fake.getAddress().getPort();
	}

	/** Team 1's reports of any date. */
	private static FilterObj teamFilter() {
		// Task "0", the empty author, type and importance, and a range from 0 to now select every
		// team-1 report.
		FilterObj obj = new FilterObj();
		obj.setTeamdId("1");
		obj.setTaskId("0");
		obj.setAuthorUserLdapId("");
		obj.setWorkreportType("");
		obj.setImportant("");
		obj.setStartTime("0");
		obj.setEndTime(System.currentTimeMillis() + "");
		return obj;
	}

	/** Lets requests still in flight come back. */
	private static void settle() throws Exception {
		// Waits for outstanding requests, then runs the main looper so their answers reach the
		// views.
		waitForRequests();
		idle();
	}

	private static TimeLinesWorkMomentAdapter adapter(PullToRefreshExpandableListView ptr) {
		ExpandableListView list = ptr.getRefreshableView();
		return (TimeLinesWorkMomentAdapter) list.getExpandableListAdapter();
	}

	/** The report ids of the list's rows, date rows left out. */
	private static List<Integer> reportIds(PullToRefreshExpandableListView ptr) {
		List<Integer> ids = new ArrayList<>();
		// A list that was never loaded gives no ids, so this check does not throw before the first
		// answer.
		if (adapter(ptr).getList() != null) {
			for (TimeLine line : adapter(ptr).getList()) {
				// Rows of type -1 are the date headers between reports; they carry no report id.
				if (line.getType() != -1) {
					ids.add(line.getFkWorkreportId());
				}
			}
		}
		return ids;
	}

	/**
	 * Returns the group index in the adapter list, date rows included, or -1 when the report is
	 * not shown.
	 */
	private static int indexOf(PullToRefreshExpandableListView ptr, int reportId) {
		List<TimeLine> list = adapter(ptr).getList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() != -1 && list.get(i).getFkWorkreportId() == reportId) {
				return i;
			}
		}
		return -1;
	}

	private static TimeLine line(PullToRefreshExpandableListView ptr, int reportId) {
		// Throws if the report is not in the list, since indexOf then gives -1.
		return adapter(ptr).getList().get(indexOf(ptr, reportId));
	}

	private static View rowView(PullToRefreshExpandableListView ptr, int group) {
		// Builds a new group view each call, bound to the adapter's current row, so the clicks
		// reach the adapter's handlers.
		return adapter(ptr).getGroupView(group, true, null, ptr.getRefreshableView());
	}

	/**
	 * Returns the adapter index, without the header offset, or -1 when no row has that message id.
	 */
	private static int indexOf(MessageListAdapter adapter, int messageId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((MessageList) adapter.getItem(i)).getId() == messageId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Depth-first search that returns the first view of the type, the view itself included, or
	 * null if none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
