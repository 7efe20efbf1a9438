/*
 * Robolectric tests that drive the task screens (create, detail, edit, delete, comments, reports
 * and attachments) against the stub TaskServer, then check what reached the server's Store. setUp
 * signs a user in and keeps the Store handle, so each test can rig server data directly before
 * acting and assert on the records afterwards. The helpers replay what the group and contact
 * pickers would return, type into views, click and then idle the main looper, and wait for
 * asynchronous loads with waitFor and waitForRequests from AppDriver. A picker helper must follow
 * the click that starts its picker, because it takes the next started intent.
 */
package com.zallevan.offcieautomation.activity.task;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.offcieautomation.activity.contact.ContactTaskSelectActivity;
import com.zallevan.offcieautomation.activity.daily.DailyDetailActivity;
import com.zallevan.offcieautomation.activity.group.GroupListActivity;
import com.zallevan.offcieautomation.activity.group.GroupTaskActivity;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.service.FileDownloadService;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.Store;
import stubs.TaskServer;

/** Tasks, from the screens a user starts each job from, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskTest {

	/**
	 * Server-side records shared by every test in this class, assigned in setUp; tests mutate
	 * teams, tasks, reports and tokens directly to make the server accept or refuse a request.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		// The store is read from the same server the app talks to, so the assertions see exactly
		// what the app's requests wrote.
		TaskServer server = server();
		signIn("zhangsan");
		store = server.store();
		// As a login writes it: a new comment shows it (an empty one reaches ImageTool as null).
		MyApplication.getPref().edit().putString("userPhoto", server.getUrl() + "/files/avatars/zhangsan.png").commit();
	}

	// ---------------------------------------------------------------- helpers

	/** As a group's task list or a message opens a task: the task and its group. */
	private static Intent detail(int taskId, int teamId) {
		// Only the id is set; the detail screen fetches the rest, so this matches an open from a
		// message, which carries nothing more.
		GroupTaskReview task = new GroupTaskReview();
		task.setId(taskId);
		// The group carries only its team id; its name is left null.
		return new Intent().putExtra("task", task).putExtra("group", group(teamId, null));
	}

	private static GroupList group(int id, String name) {
		GroupList g = new GroupList();
		g.setId(id);
		g.setName(name);
		return g;
	}

	/** Hands back what GroupListActivity returns for the tapped team. */
	private static void pickGroup(Activity a, int id, String name) {
		// Asserts that the click just made opened GroupListActivity in its "1" mode, then delivers
		// RESULT_OK with the name, the id and a serialized GroupList, as the real picker does.
		Intent started = nextStarted(a);
		assertEquals(GroupListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("flag"));
		shadowOf(a).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("name", name).putExtra("id", id).putExtra("group", group(id, name)));
	}

	/** Hands back what ContactTaskSelectActivity returns; checks the team it lists. */
	private static void pickReceivers(Activity a, String teamId, String... ids) {
		// The "mTask" extra must equal the team chosen earlier, which proves the picker lists that
		// team's members; each contact's id doubles as its name.
		Intent started = nextStarted(a);
		assertEquals(ContactTaskSelectActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(teamId, started.getStringExtra("mTask"));
		ArrayList<Contacts> picked = new ArrayList<Contacts>();
		for (String id : ids) {
			Contacts c = new Contacts();
			c.setId(id);
			c.setName(id);
			picked.add(c);
		}
		// The contacts go back as a serializable ArrayList under "selectContactsList", which is
		// the key the task screens read.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("selectContactsList", picked));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the work the click posted to the main looper, so the caller can assert on
		// toasts, dialogs or started intents right away.
		idle();
	}

	private static String toast(int res) {
		// Expected toast text is resolved from resources, so the assertions follow the string
		// table rather than hard-coded text.
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static TaskDetailActivity open(int taskId, int teamId) throws Exception {
		TaskDetailActivity a = start(TaskDetailActivity.class, detail(taskId, teamId));
		// The name view fills only after the detail response is applied, so callers can read every
		// field as soon as this returns.
		waitFor(() -> ((TextView) a.findViewById(R.id.task_detail_name)).length() > 0);
		return a;
	}

	/** The list of the tab now shown. */
	private static PullToRefreshListView tabList(Activity a) {
		// The container's fragment may be the pull-to-refresh list itself or a layout that holds
		// one under task_fragment_listview; both cases resolve to the list.
		View root = a.getFragmentManager().findFragmentById(R.id.task_detail_fragment_container).getView();
		return (PullToRefreshListView) (root instanceof PullToRefreshListView ? root
				: root.findViewById(R.id.task_fragment_listview));
	}

	private Store.Task newest() {
		// Relies on the stub appending each created task, so the last entry is the one the test
		// just saved.
		return store.tasks.get(store.tasks.size() - 1);
	}

	// ---------------------------------------------------------------- create

	@Test
	public void createFromTheMainMenuPicksGroupAndReceivers() throws Exception {
		CreateTaskActivity a = start(CreateTaskActivity.class, new Intent());
		type(a, R.id.name_et, "发布准备");
		type(a, R.id.content_et, "整理发布清单");
		type(a, R.id.workinghours_et, "8");
		click(a, R.id.task_group_ly);
		pickGroup(a, 1, "移动办公项目");
		click(a, R.id.add_receiver_iv);
		pickReceivers(a, "1", "lisi", "zhaoliu");
		// Save finishes the activity only after the server accepts, so waiting for isFinishing
		// means the task is already stored.
		click(a, R.id.toolbar_right_button);
		waitFor(a::isFinishing);

		assertEquals(toast(R.string.save_task_successful), ShadowToast.getTextOfLatestToast());
		Store.Task k = newest();
		assertEquals("发布准备", k.name);
		assertEquals("整理发布清单", k.desc);
		assertEquals("zhangsan", k.author);
		// A newly created task is expected to be stored with state 1.
		assertEquals(1, k.state);
		assertEquals(1, k.teamId);
		assertEquals(8, k.working_hours);
		assertEquals(List.of("lisi", "zhaoliu"), k.partners);
	}

	@Test
	public void createFromAGroupMenuStartsInThatGroup() throws Exception {
		CreateTaskActivity a = start(CreateTaskActivity.class, new Intent().putExtra("group", group(3, "市场推广")));
		assertTrue(texts(a).contains("市场推广"));
		type(a, R.id.name_et, "海报");
		type(a, R.id.content_et, "设计活动海报");
		// The hours field is blanked while the seek bar is set to 30, to show that a missing hours
		// value does not stop the progress from being sent.
		type(a, R.id.workinghours_et, "");
		((SeekBar) a.findViewById(R.id.progress_seekbar)).setProgress(30);
		click(a, R.id.toolbar_right_button);
		waitFor(a::isFinishing);
		assertEquals("海报", newest().name);
		assertEquals(3, newest().teamId);
		// The hours field was left empty: the progress set still goes out.
		assertEquals(30, newest().progress);
	}

	@Test
	public void createRefusesBlankNameEndBeforeStartAndReceiversWithoutGroup() throws Exception {
		// Counted first, so the end of the test proves that none of the three refusals added a
		// task.
		int tasks = store.tasks.size();
		CreateTaskActivity a = start(CreateTaskActivity.class, new Intent());
		// Adding receivers before a group is chosen is refused with a toast and starts no picker.
		click(a, R.id.add_receiver_iv);
		assertEquals(toast(R.string.daily_group_alert), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(a));

		click(a, R.id.toolbar_right_button);
		assertEquals(toast(R.string.task_name_null_error), ShadowToast.getTextOfLatestToast());

		click(a, R.id.task_group_ly);
		pickGroup(a, 1, "移动办公项目");
		type(a, R.id.name_et, "发布准备");
		type(a, R.id.content_et, "整理发布清单");
		// One day back from today; Calendar.add rolls the month, so on the 1st this gives the
		// previous month's last day, which still falls before the start.
		pickEndDay(a, -1);
		click(a, R.id.toolbar_right_button);
		assertEquals(toast(R.string.meeting_cycle_alert), ShadowToast.getTextOfLatestToast());

		// Any request that slipped out is allowed to finish before the store is counted, so a late
		// write would still be caught.
		waitForRequests();
		idle();
		assertEquals(tasks, store.tasks.size());
		assertFalse(a.isFinishing());
	}

	/** Sets the end, in its DateTimePickerDialog, to the day days from today. */
	private static void pickEndDay(Activity a, int days) {
		// Opens the end field's picker dialog, sets its DatePicker, then presses the negative
		// button, which this dialog uses to apply the date; the refusal in the blank-name test
		// proves the date takes effect.
		click(a, R.id.end_value_tv);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		findDatePicker(picker.getWindow().getDecorView()).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/**
	 * Depth-first walk of the dialog's view tree that returns the first DatePicker found, or null
	 * when the tree has none.
	 */
	private static DatePicker findDatePicker(View v) {
		if (v instanceof DatePicker) {
			return (DatePicker) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				DatePicker p = findDatePicker(((android.view.ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	@Test
	public void aRefusedCreateShowsWhyAndSaveCanBeTappedAgain() throws Exception {
		CreateTaskActivity a = start(CreateTaskActivity.class, new Intent().putExtra("group", group(3, "市场推广")));
		type(a, R.id.name_et, "海报");
		type(a, R.id.content_et, "设计活动海报");
		// Removing team 3 makes the server refuse the save with its own message; the same object
		// is added back later, so the retry succeeds with unchanged input.
		Store.Team team3 = store.team(3);
		store.teams.remove(team3);
		int tasks = store.tasks.size();
		click(a, R.id.toolbar_right_button);
		waitFor(() -> "该团队不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tasks, store.tasks.size());
		// After a refusal, Save must be enabled again, otherwise the retry below could not be
		// tapped.
		assertTrue(a.findViewById(R.id.toolbar_right_button).isEnabled());

		store.teams.add(team3);
		click(a, R.id.toolbar_right_button);
		waitFor(a::isFinishing);
		assertEquals("海报", newest().name);
	}

	// ---------------------------------------------------------------- open

	@Test
	public void openShowsTheTaskAndItsComments() throws Exception {
		// Task 2 in team 1 is opened with only its ids, so every text checked below comes from the
		// detail response.
		TaskDetailActivity a = open(2, 1);
		List<String> t = texts(a);
		for (String s : new String[] {"接口开发", "In progress", "Due in 10 days", "张三", "赵六,张三",
				"开发登录、通讯录、任务和日志接口。", "24 h", "40%", "接口文档在群里", " replied to 赵六:好的"}) {
			assertTrue(s + " in " + t, t.contains(s));
		}
		// Opened with only the ids, as from a message: the author still gets Edit and Delete.
		assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_right_button).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.task_detail_delete).getVisibility());

		// An end 47 hours in the past must read as overdue by 2 days, so a part-day counts as a
		// whole day.
		store.task(3).endtime = System.currentTimeMillis() - 47 * 3600000L;
		TaskDetailActivity late = open(3, 1);
		assertTrue(texts(late).contains("Overdue by 2 days"));
		// Task 6 in team 3 belongs to another user, so Delete is gone and Edit is not shown.
		TaskDetailActivity others = open(6, 3);
		assertEquals(View.GONE, others.findViewById(R.id.task_detail_delete).getVisibility());
		assertNotEquals(View.VISIBLE, others.findViewById(R.id.toolbar_right_button).getVisibility());
	}

	@Test
	public void aGoneTaskOpenedFromAMessageSaysSoAndCloses() throws Exception {
		store.tasks.remove(store.task(3));
		// The "msgFlag" extra marks an open from a message; for a deleted task this path shows an
		// alert instead of empty fields.
		TaskDetailActivity a = start(TaskDetailActivity.class, detail(3, 1).putExtra("msgFlag", "1"));
		waitFor(() -> "该任务不存在或已被删除".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the alert and closes the screen.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void reportsTabPagesTheTasksReportsAndOpensOne() throws Exception {
		// Task 2 has reports 2 and 8; eleven more make two pages.
		for (int i = 0; i < 11; i++) {
			Store.Report rp = new Store.Report();
			rp.id = store.newId();
			rp.taskId = 2;
			rp.teamId = 1;
			rp.author = "lisi";
			rp.content = "进展 " + i;
			rp.createtime = System.currentTimeMillis();
			store.reports.add(rp);
		}
		// The last report appended is the newest one, expected in the first row once the list
		// loads newest first.
		int newestId = store.reports.get(store.reports.size() - 1).id;
		TaskDetailActivity a = open(2, 1);
		click(a, R.id.task_right_report);
		// Thirteen reports give a first page of ten; the added 2 stays fixed across pages, so it
		// counts views beside the report rows.
		waitFor(() -> tabList(a).getRefreshableView().getAdapter().getCount() == 10 + 2);
		// The first page is asked for twice, on creation and on resume: both answers come first.
		waitForRequests();
		idle();

		TaskReportFragment f = (TaskReportFragment) a.getFragmentManager().findFragmentById(R.id.task_detail_fragment_container);
		// No pull gesture can be simulated here, so the fragment's private listener is fetched by
		// reflection and its callbacks are called directly.
		Field pull = TaskReportFragment.class.getDeclaredField("onRefreshListener");
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(f)).onPullUpToRefresh(tabList(a));
		// The second page adds the remaining 3 rows: 13 reports plus the 2 extra views.
		waitFor(() -> tabList(a).getRefreshableView().getAdapter().getCount() == 13 + 2);
		// A refused pull-up, then a pull-down: the first page replaces the list.
		store.tokens.clear();
		((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(f)).onPullUpToRefresh(tabList(a));
		// With the tokens cleared, the server refuses the pull-up; the sleep and waits let that
		// failed reply settle before the token is restored.
		Thread.sleep(100);
		waitForRequests();
		idle();
		store.tokens.put("token-zhangsan", "zhangsan");
		((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(f)).onPullDownToRefresh(tabList(a));
		// The pull-down reloads the first page and replaces the list, dropping back to 10 rows
		// plus 2 even after the refused pull-up.
		waitFor(() -> tabList(a).getRefreshableView().getAdapter().getCount() == 10 + 2);

		ListView lv = tabList(a).getRefreshableView();
		// Position 1 is the first report row; the opened DailyDetailActivity must carry that
		// report's id in its TimeLine.
		lv.performItemClick(null, 1, 0);
		Intent started = nextStarted(a);
		assertEquals(DailyDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(newestId, ((TimeLine) started.getSerializableExtra("timeLine")).getFkWorkreportId());
	}

	// ---------------------------------------------------------------- comments

	@Test
	public void commentReplyAndDeleteOwnComment() throws Exception {
		TaskDetailActivity a = open(2, 1);
		// The review button shows the input bar that comments and replies are sent from.
		click(a, R.id.task_detail_review);
		assertEquals(View.VISIBLE, a.findViewById(R.id.work_moment_review_ly).getVisibility());
		type(a, R.id.daily_detail_input_edit, "收到");
		click(a, R.id.daily_detail_send_btn);
		// the sent comment's row, not the input that still holds it
		waitFor(() -> ((EditText) a.findViewById(R.id.daily_detail_input_edit)).length() == 0 && texts(a).contains("收到"));
		// Task 2 starts with two comments, so the new one is stored third; a plain comment has an
		// empty reply name.
		Store.Comment c = store.task(2).comments.get(2);
		assertEquals("zhangsan", c.author);
		assertEquals("", c.replyusername);

		// Tapping 赵六's comment (row 1) replies to him.
		tabList(a).getRefreshableView().performItemClick(null, 1, 0);
		// Tapping another user's comment switches the input's hint to a reply to that user.
		idle();
		assertEquals("Reply to 赵六", ((EditText) a.findViewById(R.id.daily_detail_input_edit)).getHint().toString());
		type(a, R.id.daily_detail_input_edit, "明天给你");
		click(a, R.id.daily_detail_send_btn);
		waitFor(() -> texts(a).contains(" replied to 赵六:明天给你"));
		assertEquals("赵六", store.task(2).comments.get(3).replyusername);
		// The reply keeps the tapped comment's author as both the reply name and the reply user
		// id.
		assertEquals("4", store.task(2).comments.get(3).replyuserid);

		// Tapping my own comment (row 2) offers to delete it.
		tabList(a).getRefreshableView().performItemClick(null, 2, 0);
		idle();
		// On the user's own comment, the tap offers a list whose first item deletes it; the row
		// vanishes and the stored comment is gone.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		waitFor(() -> !texts(a).contains(" replied to 赵六:好的"));
		assertNull(store.task(2).comments.stream().filter(k -> k.id == 211).findFirst().orElse(null));
	}

	@Test
	public void theFirstCommentOnATaskShowsTheCommentSection() throws Exception {
		TaskDetailActivity a = open(3, 1);
		// Task 3 has no comments, so its comment section stays hidden until the first one is
		// posted.
		assertEquals(View.GONE, a.findViewById(R.id.task_detail_review_ly).getVisibility());
		click(a, R.id.task_detail_review);
		type(a, R.id.daily_detail_input_edit, "开始写");
		click(a, R.id.daily_detail_send_btn);
		waitFor(() -> ((EditText) a.findViewById(R.id.daily_detail_input_edit)).length() == 0 && texts(a).contains("开始写"));
		// The section becomes visible after the first send, without reopening the task.
		assertEquals(View.VISIBLE, a.findViewById(R.id.task_detail_review_ly).getVisibility());
	}

	// ---------------------------------------------------------------- edit, delete

	@Test
	public void authorEditsFieldsStateGroupAndReceivers() throws Exception {
		// Built through a controller that is kept, so the screen can be paused and resumed later
		// to make it reload.
		ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, detail(2, 1)).setup();
		TaskDetailActivity d = detail.get();
		waitFor(() -> texts(d).contains("接口开发"));
		click(d, R.id.toolbar_right_button);
		Intent edit = nextStarted(d);
		assertEquals(UpdateTaskActivity.class.getName(), edit.getComponent().getClassName());

		// The edit intent is only recorded, so the test starts UpdateTaskActivity itself with that
		// intent.
		UpdateTaskActivity a = start(UpdateTaskActivity.class, edit);
		assertTrue(texts(a).contains("移动办公项目"));
		type(a, R.id.name_et, "接口联调");
		click(a, R.id.task_state_ly);
		// Item 1 in the state dialog stores state 2, as asserted below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
		click(a, R.id.task_group_ly);
		pickGroup(a, 2, "客户端改版");
		click(a, R.id.add_receiver_iv);
		pickReceivers(a, "2", "lisi");
		click(a, R.id.toolbar_right_button);
		waitFor(a::isFinishing);
		Store.Task k = store.task(2);
		assertEquals("接口联调", k.name);
		assertEquals(2, k.state);
		assertEquals(2, k.teamId);
		assertEquals(List.of("lisi"), k.partners);

		// Back on the task, it reloads, and its next Edit starts in the new group.
		detail.pause().resume();
		// Resuming reloads the task, so the new name shows, and the next Edit must pass the new
		// group 2.
		waitFor(() -> texts(d).contains("接口联调"));
		click(d, R.id.toolbar_right_button);
		assertEquals(2, ((GroupList) nextStarted(d).getSerializableExtra("group")).getId());
	}

	@Test
	public void anOverdueTaskGivenALaterEndRunsAgain() throws Exception {
		TaskDetailActivity d = open(3, 1);
		click(d, R.id.toolbar_right_button);
		UpdateTaskActivity a = start(UpdateTaskActivity.class, nextStarted(d));
		// Task 3 is overdue; moving its end three days ahead should bring back "In progress", and
		// the blank hours field is expected to leave the stored progress at 60.
		pickEndDay(a, 3);
		type(a, R.id.workinghours_et, "");
		click(a, R.id.toolbar_right_button);
		waitFor(a::isFinishing);
		assertTrue(texts(open(3, 1)).contains("In progress"));
		assertEquals(60, store.task(3).progress);
	}

	@Test
	public void authorDeletesTaskAfterConfirming() throws Exception {
		TaskDetailActivity a = open(3, 1);
		click(a, R.id.task_detail_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(toast(R.string.task_delete_sign), shadowOf(confirm).getMessage().toString());
		// The negative button cancels, so the task must still be in the store.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(store.task(3));

		click(a, R.id.task_detail_delete);
		// Confirming with the positive button deletes the task, shows the success toast and closes
		// the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		assertEquals(toast(R.string.daily_delete_success), ShadowToast.getTextOfLatestToast());
		assertNull(store.task(3));

		// The group's task list is loaded afresh to show the deleted task no longer appears while
		// the others still do.
		GroupTaskActivity team = start(GroupTaskActivity.class, new Intent().putExtra("group", group(1, "移动办公项目")));
		waitFor(() -> texts(team).contains("接口开发"));
		assertFalse(texts(team).contains("测试用例"));
	}

	// ---------------------------------------------------------------- attachments

	@Test
	public void attachmentDownloadsThenOpensFromTheCache() throws Exception {
		TaskDetailActivity a = open(1, 1);
		assertTrue(texts(a).contains("Attachments (1)"));
		ListView lv = a.findViewById(R.id.task_detail_attachment_lv);
		lv.getChildAt(0).performClick();
		idle();
		// The tap only records a FileDownloadService start, with the download URL built from the
		// configured port, while a progress dialog shows.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		String url = PrefName.getPort() + "/taskreport/files/docs/requirements.txt";
		assertEquals(url, service.getStringExtra("url"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Robolectric does not run started services, so the service is built and given the
		// recorded intent here.
		Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
		File file = new File(service.getStringExtra("file"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(file.length() > 0);
		// Once the download finishes, the dialog closes and a VIEW intent opens the saved file by
		// its path.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());

		// A second tap finds the cached file, starts no download and opens the same path directly.
		lv.getChildAt(0).performClick();
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(file.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void anAttachmentTheServerNoLongerHasIsNotSavedAndItsDialogCloses() throws Exception {
		// Points the attachment at a file the server lacks, so the download fails: the dialog must
		// still close, no file may remain and no viewer may open.
		store.task(1).docs.get(0).file = "docs/gone.txt";
		TaskDetailActivity a = open(1, 1);
		((ListView) a.findViewById(R.id.task_detail_attachment_lv)).getChildAt(0).performClick();
		idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(service.getStringExtra("file")).exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
