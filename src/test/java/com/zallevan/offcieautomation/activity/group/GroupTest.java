/*
 * Robolectric tests for the group screens against the TaskServer from server(): the Mine list by
 * role, a group's home with its tasks, reports and files, the detail, create, edit and delete
 * screens, and the board of followed groups. Each test edits the shared Store to set up a case,
 * drives the activities by clicks, adapter-built rows and handed-back picker results, and then
 * checks what is drawn, what is started and what reached the Store. Some steps depend on order,
 * such as loading contacts before the create screen opens, or clearing the store's tokens so that
 * a request is refused.
 */
package com.zallevan.offcieautomation.activity.group;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.offcieautomation.activity.contact.ContactSelectOneActivity;
import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.daily.CreateDailyActivity;
import com.zallevan.offcieautomation.activity.mine.AttentionFragmentActivity;
import com.zallevan.offcieautomation.activity.mine.MyFragmentActivity;
import com.zallevan.offcieautomation.activity.personal.MessageListActivity;
import com.zallevan.offcieautomation.activity.task.CreateTaskActivity;
import com.zallevan.offcieautomation.activity.task.TaskDetailActivity;
import com.zallevan.offcieautomation.base.InitData;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Store;
import stubs.TaskServer;

/** My groups, a group's home, detail, create, edit, delete, follow and the followed groups' board. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/**
	 * The server's Store, shared by the test and the running screens.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		TaskServer server = server();
		signIn("zhangsan");
		store = server.store();
	}

	private static Intent group(int id, String name) {
		GroupList g = new GroupList();
		g.setId(id);
		g.setName(name);
		// The screens read their group from the "group" extra; a null name lets the screen load
		// it.
		return new Intent().putExtra("group", g);
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row every call, so clicks go to
		// views the adapter has just bound.
		return list.getAdapter().getView(i, null, list);
	}

	private static int count(ListView list) {
		// -1 while no adapter is set, so a list not loaded yet is never mistaken for an empty one.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static void assertStarted(Intent intent, Class<?> cls) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static Contacts contact(String id, String name) {
		Contacts c = new Contacts();
		c.setId(id);
		c.setName(name);
		return c;
	}

	/** Opens a role's picker with its button and answers it with these people. */
	private static void pick(Activity activity, int button, Contacts... people) {
		activity.findViewById(button).performClick();
		Intent picker = nextStarted(activity);
		assertStarted(picker, ContactSelectTabActivity.class);
		// The picked people are wrapped in an ArrayList so the extra is Serializable, the form the
		// screens read back.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("selectContactsList", (Serializable) new ArrayList<Contacts>(Arrays.asList(people))));
	}

	private static void save(Activity activity) {
		activity.findViewById(R.id.toolbar_right_button).performClick();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void myGroupsByRoleExpandOpenAndFollow() throws Exception {
		// Team 9 is a child of team 1 managed by the signed-in user; moving that user from partner
		// to cc of team 3 gives each role tab exactly one top-level row.
		Store.Team child = new Store.Team();
		child.id = 9;
		child.parentId = 1;
		child.name = "移动端测试";
		child.managers.add("zhangsan");
		store.teams.add(child);
		store.team(3).partners.remove("zhangsan");
		store.team(3).ccs.add("zhangsan");
		MyFragmentActivity mine = start(MyFragmentActivity.class, new Intent());
		// Opening Mine records 2 under theFromActivity; the followed-groups board records 1.
		assertEquals(2, MyApplication.getPref().getInt("theFromActivity", 0));
		ListView managed = (ListView) mine.findViewById(R.id.fragment_listview);
		waitFor(() -> count(managed) == 1);
		assertTrue(texts(row(managed, 0)).contains("移动办公项目"));
		// The arrow expands team 1 to show its child, and a second tap collapses it.
		row(managed, 0).findViewById(R.id.group_tree_arrows_ly).performClick();
		assertEquals(2, count(managed));
		assertTrue(texts(row(managed, 1)).contains("移动端测试"));
		row(managed, 0).findViewById(R.id.group_tree_arrows_ly).performClick();
		assertEquals(1, count(managed));

		managed.performItemClick(row(managed, 0), 0, 0);
		Intent home = nextStarted(mine);
		assertStarted(home, GroupTaskActivity.class);
		assertEquals(1, ((GroupList) home.getSerializableExtra("group")).getId());
		// A group opened from the managed tab gets pager "1"; from the partner tab it gets "2".
		assertEquals("1", home.getStringExtra("pager"));
		row(managed, 0).findViewById(R.id.group_tree_star_ly).performClick();
		// Team 1 starts followed, so the star unfollows it; team 2 starts unfollowed and the star
		// follows it.
		waitFor(() -> !store.follows("zhangsan", 1));

		((RadioGroup) mine.findViewById(R.id.my_fragment_rg)).check(R.id.my_fragment_group_p);
		idle();
		ListView partner = (ListView) mine.findViewById(R.id.fragment_listview);
		waitFor(() -> count(partner) == 1);
		assertTrue(texts(row(partner, 0)).contains("客户端改版"));
		row(partner, 0).findViewById(R.id.group_tree_star_ly).performClick();
		waitFor(() -> store.follows("zhangsan", 2));
		partner.performItemClick(row(partner, 0), 0, 0);
		assertEquals("2", nextStarted(mine).getStringExtra("pager"));

		((RadioGroup) mine.findViewById(R.id.my_fragment_rg)).check(R.id.my_fragment_group_c);
		idle();
		ListView cc = (ListView) mine.findViewById(R.id.fragment_listview);
		waitFor(() -> count(cc) == 1);
		assertTrue(texts(row(cc, 0)).contains("市场推广"));
	}

	@Test
	public void groupHomeShowsHeaderTasksReportsFilesAndAddMenu() throws Exception {
		// Task 3 is given another author and no partners and set to state 4, so the "mine"
		// checkbox below drops it.
		store.task(3).author = "lisi";
		store.task(3).partners.clear();
		store.task(3).state = 4;
		// Eight extra reports for team 1 make twelve in all: a first page of ten and two more on
		// pull-up.
		for (int i = 0; i < 8; i++) {
			Store.Report rp = new Store.Report();
			rp.id = 100 + i;
			rp.author = "lisi";
			rp.teamId = 1;
			rp.content = "日志 " + i;
			store.reports.add(rp);
		}
		GroupTaskActivity home = start(GroupTaskActivity.class, group(1, "移动办公项目").putExtra("pager", "1"));
		waitFor(() -> home.findViewById(R.id.group_task_listview) != null);
		List<String> texts = texts(home);
		assertTrue(texts.containsAll(Arrays.asList("移动办公项目", string(R.string.state_1), store.team(1).target)));
		ListView tasks = (ListView) home.findViewById(R.id.group_task_listview);
		assertEquals(3, count(tasks));
		// Task 3, not started, on the recycled row of task 2: no days left of task 2 show.
		View recycled = tasks.getAdapter().getView(2, row(tasks, 1), tasks);
		// The view for row 1 is reused for task 3, which has no start, so the days text must be
		// cleared.
		assertEquals("", ((TextView) recycled.findViewById(R.id.work_board_child_days)).getText().toString());
		home.findViewById(R.id.group_task_checkbox).performClick();
		assertEquals(2, count(tasks));
		tasks.performItemClick(row(tasks, 0), 0, 0);
		Intent task = nextStarted(home);
		assertStarted(task, TaskDetailActivity.class);
		assertEquals(1, ((GroupTaskReview) task.getSerializableExtra("task")).getId());
		home.findViewById(R.id.group_task_header_ly).performClick();
		Intent detail = nextStarted(home);
		assertStarted(detail, GroupDetailActivity.class);
		// The header opens the detail with userType 1 for a group the user manages.
		assertEquals(1, detail.getIntExtra("userType", 0));

		home.findViewById(R.id.group_task_middle_report).performClick();
		waitFor(() -> home.findViewById(R.id.report_fragment_listview) != null);
		PullToRefreshListView reports = (PullToRefreshListView) home.findViewById(R.id.report_fragment_listview);
		ListView reportList = reports.getRefreshableView();
		waitFor(() -> reportList.getAdapter() != null
				&& ((HeaderViewListAdapter) reportList.getAdapter()).getWrappedAdapter().getCount() == 10);
		// The first page is asked for twice, on creation and on resume: both answers come first.
		waitForRequests();
		idle();
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(reports)).onPullUpToRefresh(reports);
		waitFor(() -> ((HeaderViewListAdapter) reportList.getAdapter()).getWrappedAdapter().getCount() == 12);
		// A refused pull-up, then a pull-down: the first page replaces the list.
		store.tokens.clear();
		((PullToRefreshBase.OnRefreshListener2) listener.get(reports)).onPullUpToRefresh(reports);
		Thread.sleep(100);
		waitForRequests();
		idle();
		store.tokens.put("token-zhangsan", "zhangsan");
		((PullToRefreshBase.OnRefreshListener2) listener.get(reports)).onPullDownToRefresh(reports);
		// The pull-down gives ten again: the first page replaces the list instead of being
		// appended.
		waitFor(() -> ((HeaderViewListAdapter) reportList.getAdapter()).getWrappedAdapter().getCount() == 10);

		home.findViewById(R.id.group_task_right_attachment).performClick();
		waitFor(() -> count((ListView) home.findViewById(R.id.group_attachment_listview)) == 6);

		home.findViewById(R.id.toolbar_right_btn).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The add menu of a group's home hides the create-group entry; the other two open task and
		// report creation with this group.
		assertEquals(View.GONE, menu.findViewById(R.id.time_dialog_writte).getVisibility());
		menu.findViewById(R.id.time_dialog_photo).performClick();
		Intent createTask = nextStarted(home);
		assertStarted(createTask, CreateTaskActivity.class);
		assertEquals(1, ((GroupList) createTask.getSerializableExtra("group")).getId());
		home.findViewById(R.id.toolbar_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.time_dialog_picture).performClick();
		Intent createDaily = nextStarted(home);
		assertStarted(createDaily, CreateDailyActivity.class);
		assertEquals("移动办公项目", ((GroupList) createDaily.getSerializableExtra("group")).getName());
	}

	@Test
	public void aCommentWrittenOnAGroupsTaskIsSent() throws Exception {
		GroupTaskActivity home = start(GroupTaskActivity.class, group(1, "移动办公项目"));
		waitFor(() -> home.findViewById(R.id.group_task_listview) != null);
		// Message 0 with object 2 opens the comment bar for task 2, which starts with two
		// comments.
		home.mHandler.obtainMessage(0, 2).sendToTarget();
		idle();
		((TextView) home.findViewById(R.id.daily_detail_input_edit)).setText("今天联调");
		home.findViewById(R.id.daily_detail_send_btn).performClick();
		waitFor(() -> store.task(2).comments.size() == 3);
		assertEquals("今天联调", store.task(2).comments.get(2).content);
	}

	@Test
	public void aGoneGroupsHeaderStillOpensItsDetail() throws Exception {
		// Team 99 is not in the store, yet the header must still open the detail after the load
		// fails.
		GroupTaskActivity home = start(GroupTaskActivity.class, group(99, "旧团队"));
		waitForRequests();
		idle();
		home.findViewById(R.id.group_task_header_ly).performClick();
		assertStarted(nextStarted(home), GroupDetailActivity.class);
	}

	@Test
	public void mineSurvivesATabTappedWhileItLoadsAndARecreate() throws Exception {
		ActivityController<MyFragmentActivity> c = Robolectric.buildActivity(MyFragmentActivity.class, new Intent()).setup();
		// The partner tab, tapped before the managed list has come.
		((RadioGroup) c.get().findViewById(R.id.my_fragment_rg)).check(R.id.my_fragment_group_p);
		waitForRequests();
		idle();
		// Recreated, as on a turn: the partner tab again, following with the user's token.
		c.recreate();
		// After recreation the partner tab is shown again with two rows, and following still works
		// with the signed-in user's token.
		waitFor(() -> count((ListView) c.get().findViewById(R.id.fragment_listview)) == 2);
		ListView list = (ListView) c.get().findViewById(R.id.fragment_listview);
		assertTrue(texts(row(list, 0)).contains("客户端改版"));
		row(list, 0).findViewById(R.id.group_tree_star_ly).performClick();
		waitFor(() -> store.follows("zhangsan", 2));
	}

	@Test
	public void groupDetailShowsTheGroupSwitchesMessagesAndOpensFilesAndEdit() throws Exception {
		// Team 2 is a child of team 1 and is not managed by the user, so the edit button stays
		// hidden.
		GroupDetailActivity child = start(GroupDetailActivity.class, group(2, null));
		waitFor(() -> texts(child).contains("客户端改版"));
		assertTrue(texts(child).containsAll(Arrays.asList("移动办公项目", "李四", "张三", "0个")));
		assertEquals(View.GONE, child.findViewById(R.id.toolbar_right_button).getVisibility());

		GroupDetailActivity detail = start(GroupDetailActivity.class, group(1, null));
		waitFor(() -> texts(detail).contains("移动办公项目"));
		assertTrue(texts(detail).containsAll(Arrays.asList(store.team(1).target, string(R.string.state_1),
				"张三", "李四,赵六", "王五", "3个")));
		detail.findViewById(R.id.group_message_switch).performClick();
		// The switch adds team 1 to the user's list of muted report messages, and a second tap
		// empties it.
		waitFor(() -> store.reportMsgOff.getOrDefault("zhangsan", List.of()).contains(1));
		detail.findViewById(R.id.group_message_switch).performClick();
		waitFor(() -> store.reportMsgOff.get("zhangsan").isEmpty());

		detail.findViewById(R.id.group_attachment_ly).performClick();
		Intent files = nextStarted(detail);
		assertStarted(files, GroupAttachmentActivity.class);
		assertEquals(1, ((GroupList) files.getSerializableExtra("group")).getId());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_right_button).getVisibility());
		detail.findViewById(R.id.toolbar_right_button).performClick();
		Intent edit = nextStarted(detail);
		assertStarted(edit, UpdateGroupActivity.class);
		// The edit screen receives all four members: manager, both partners and the cc.
		assertEquals(4, ((GroupList) edit.getSerializableExtra("group")).getTeamUser().size());

		// With msgFlag "1", a missing team shows a dialog; its negative button closes the screen.
		GroupDetailActivity gone = start(GroupDetailActivity.class, group(99, null).putExtra("msgFlag", "1"));
		waitFor(() -> "该团队不存在或已被删除".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(gone.isFinishing());
	}

	@Test
	public void createGroupFromTheMainScreenChecksItsFieldsThenSaves() throws Exception {
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		boolean[] contactsLoaded = {false};
		// Contacts are loaded first so the create screen can fill the signed-in user in as default
		// manager.
		new InitData(main).startUpdate(() -> contactsLoaded[0] = true, true, true);
		waitFor(() -> contactsLoaded[0]);
		main.findViewById(R.id.toolbar_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.time_dialog_writte).performClick();
		Intent started = nextStarted(main);
		assertStarted(started, CreateGroupActivity.class);
		CreateGroupActivity create = start(CreateGroupActivity.class, started);
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		TextView name = (TextView) create.findViewById(R.id.name_et);
		save(create);
		assertEquals(string(R.string.task_name_null_error), ShadowToast.getTextOfLatestToast());
		// 21 characters, one over what the name check allows.
		name.setText("一二三四五六七八九十一二三四五六七八九十一");
		save(create);
		assertEquals(string(R.string.group_name_error), ShadowToast.getTextOfLatestToast());
		name.setText("新团队");
		ViewGroup managers = (ViewGroup) ((ViewGroup) create.findViewById(R.id.manager_group_container)).getChildAt(0);
		assertEquals(Arrays.asList("张三"), texts(managers));
		managers.getChildAt(0).performClick();
		save(create);
		assertEquals(string(R.string.group_manager_null_error), ShadowToast.getTextOfLatestToast());
		pick(create, R.id.add_manager_iv, contact("lisi", "李四"));
		save(create);
		assertEquals(string(R.string.group_receiver_null_error), ShadowToast.getTextOfLatestToast());
		pick(create, R.id.add_receiver_iv, contact("lisi", "李四"), contact("zhaoliu", "赵六"));
		// The person already picked as manager is dropped from the partners, with a toast naming
		// them.
		assertEquals("李四" + string(R.string.group_user_alert1), ShadowToast.getTextOfLatestToast());
		pick(create, R.id.add_cc_iv, contact("wangwu", "王五"));
		TextView end = (TextView) create.findViewById(R.id.end_value_tv);
		long start = (Long) ((TextView) create.findViewById(R.id.start_value_tv)).getTag();
		// An end one minute before the start is refused, and nothing is saved: the store still has
		// its three teams.
		end.setTag(start - 60000);
		save(create);
		assertEquals(string(R.string.meeting_cycle_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(3, store.teams.size());

		create.findViewById(R.id.group_manager_ly).performClick();
		Intent one = nextStarted(create);
		assertStarted(one, ContactSelectOneActivity.class);
		// The single-contact picker adds the signed-in user back, after the manager already
		// picked.
		shadowOf(create).receiveResult(one, Activity.RESULT_OK, new Intent().putExtra("selectContact", contact("zhangsan", "张三")));
		create.findViewById(R.id.parent_group_ly).performClick();
		Intent parent = nextStarted(create);
		assertStarted(parent, GroupListActivity.class);
		assertTrue(parent.getBooleanExtra("parent", false));
		shadowOf(create).receiveResult(parent, Activity.RESULT_OK, new Intent().putExtra("id", 1).putExtra("name", "移动办公项目"));
		create.findViewById(R.id.logo_ly).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = nextStarted(create);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery answer carries the bitmap in "data"; the camera answer is followed by a crop
		// step whose result sets the logo.
		shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		create.findViewById(R.id.logo_ly).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted(create);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = nextStarted(create);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		((TextView) create.findViewById(R.id.content_et)).setText("新的目标");
		end.setTag(start + 86400000L);
		// Without tokens the save is refused with the login toast, and the save button must be
		// enabled again for a retry.
		store.tokens.clear();
		save(create);
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(create.findViewById(R.id.toolbar_right_button).isEnabled());
		store.tokens.put("token-zhangsan", "zhangsan");
		save(create);
		waitFor(create::isFinishing);
		// The new team is appended after the three seeded ones, at index 3.
		Store.Team team = store.teams.get(3);
		assertEquals(Arrays.asList("新团队", "新的目标", 1, 1, start),
				Arrays.asList(team.name, team.target, team.state, team.parentId, team.startTime));
		assertEquals(Arrays.asList(List.of("lisi", "zhangsan"), List.of("zhaoliu"), List.of("wangwu")),
				Arrays.asList(team.managers, team.partners, team.ccs));
		// The logo upload reached the store as non-empty file data.
		assertTrue(store.fileData.get(team.logo).length > 0);
	}

	@Test
	public void editAGroupThenDeleteItAndReturnToMine() throws Exception {
		GroupDetailActivity detail = start(GroupDetailActivity.class, group(1, null));
		waitFor(() -> texts(detail).contains("移动办公项目"));
		detail.findViewById(R.id.toolbar_right_button).performClick();
		Intent editIntent = nextStarted(detail);
		UpdateGroupActivity edit = start(UpdateGroupActivity.class, editIntent);
		assertTrue(texts(edit).containsAll(Arrays.asList("移动办公项目", "张三", "李四", "赵六", "王五")));
		((TextView) edit.findViewById(R.id.name_et)).setText("移动办公二期");
		edit.findViewById(R.id.group_state_ly).performClick();
		// Item 2 of the state dialog is stored as state 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ViewGroup partners = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.reciever_group_container)).getChildAt(0);
		// Tapping the second partner removes them; the logo is left as it was.
		partners.getChildAt(1).performClick();
		save(edit);
		waitFor(edit::isFinishing);
		Store.Team team = store.team(1);
		assertEquals(Arrays.asList("移动办公二期", 3, "logos/t1.png"), Arrays.asList(team.name, team.state, team.logo));
		assertEquals(Arrays.asList(List.of("zhangsan"), List.of("lisi"), List.of("wangwu")),
				Arrays.asList(team.managers, team.partners, team.ccs));

		// Mine, then Messages and back: a tap on a group of Mine's list names Mine again.
		MyFragmentActivity mine = start(MyFragmentActivity.class, new Intent());
		start(MessageListActivity.class, new Intent());
		ListView managed = (ListView) mine.findViewById(R.id.fragment_listview);
		waitFor(() -> count(managed) == 1);
		managed.performItemClick(row(managed, 0), 0, 0);
		UpdateGroupActivity again = start(UpdateGroupActivity.class, editIntent);
		// The same edit intent opened again shows delete for the group's manager; deleting returns
		// to Mine and removes team 1.
		assertEquals(View.VISIBLE, again.findViewById(R.id.group_delete_button).getVisibility());
		again.findViewById(R.id.group_delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(again::isFinishing);
		assertStarted(nextStarted(again), MyFragmentActivity.class);
		assertEquals(null, store.team(1));

		GroupList managedByOthers = new GroupList();
		managedByOthers.setState(1);
		// A group with only its state set has no manager data for the user, so delete stays
		// hidden.
		UpdateGroupActivity notAllowed = start(UpdateGroupActivity.class, new Intent().putExtra("group", managedByOthers));
		assertEquals(View.GONE, notAllowed.findViewById(R.id.group_delete_button).getVisibility());
	}

	@Test
	public void followedGroupsBoardExpandsFiltersMineAndOpensGroupOrTask() throws Exception {
		// With task 3 given another author and no partners, the "mine" check leaves one of team
		// 1's two board tasks.
		store.task(3).author = "lisi";
		store.task(3).partners.clear();
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		((RadioGroup) main.findViewById(R.id.attention_fragment_rg)).check(R.id.attention_fragment_groups);
		waitFor(() -> main.findViewById(R.id.attention_group_expandablelistview) != null);
		ExpandableListView board = ((PullToRefreshExpandableListView) main
				.findViewById(R.id.attention_group_expandablelistview)).getRefreshableView();
		waitFor(() -> board.getExpandableListAdapter().getGroupCount() == 1);
		ExpandableListAdapter adapter = board.getExpandableListAdapter();
		View groupRow = adapter.getGroupView(0, board.isGroupExpanded(0), null, board);
		assertTrue(texts(groupRow).contains("移动办公项目"));
		// The board's only group starts expanded, and its show button toggles that.
		assertTrue(board.isGroupExpanded(0));
		assertEquals(2, adapter.getChildrenCount(0));
		assertTrue(texts(adapter.getChildView(0, 1, true, null, board)).contains("测试用例"));

		groupRow.findViewById(R.id.work_board_group_show).performClick();
		assertFalse(board.isGroupExpanded(0));
		adapter.getGroupView(0, false, null, board).findViewById(R.id.work_board_group_show).performClick();
		assertTrue(board.isGroupExpanded(0));

		View check = adapter.getGroupView(0, true, null, board).findViewById(R.id.work_board_group_check);
		check.performClick();
		assertEquals(1, adapter.getChildrenCount(0));
		check.performClick();
		// Unchecking reloads the tasks, so the count is waited for.
		waitFor(() -> board.getExpandableListAdapter().getChildrenCount(0) == 2);

		// Flat position 0 is the group row, opening its home with pager "2"; position 1 is its
		// first child, task 2.
		board.performItemClick(groupRow, 0, 0);
		Intent home = nextStarted(main);
		assertStarted(home, GroupTaskActivity.class);
		assertEquals("2", home.getStringExtra("pager"));
		assertEquals(1, MyApplication.getPref().getInt("theFromActivity", 0));
		board.performItemClick(groupRow, 1, 0);
		Intent task = nextStarted(main);
		assertStarted(task, TaskDetailActivity.class);
		assertEquals(2, ((GroupTaskReview) task.getSerializableExtra("task")).getId());
	}

	@Test
	public void aTapOnAGroupFileDownloadsIt() throws Exception {
		GroupAttachmentActivity files = start(GroupAttachmentActivity.class, group(1, "移动办公项目"));
		ListView list = (ListView) files.findViewById(R.id.group_attachment_listview);
		waitFor(() -> count(list) == 6);
		// Rows 0 and 2 are section headings for group and task files; row 1 is a file.
		assertEquals(Arrays.asList(string(R.string.group_attachment)), texts(row(list, 0)));
		assertTrue(texts(row(list, 1)).contains("项目计划.txt"));
		assertEquals(Arrays.asList(string(R.string.task_attachment)), texts(row(list, 2)));
		row(list, 0).performClick();
		row(list, 1).performClick();
		idle();
		// The first service started carries the file's URL, so tapping the heading started none.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PrefName.getPort() + "/taskreport/files/docs/plan.txt", download.getStringExtra("url"));
	}
}
