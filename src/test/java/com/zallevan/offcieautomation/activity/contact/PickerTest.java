/*
 * Exercises the contact, group, report-type and task pickers on Robolectric against the test
 * server. setUp signs in as zhangsan and runs InitData's update so the local contact table holds
 * the server's tree; a test deletes rows to make a picker fetch them again. Helpers read lists
 * through their adapters, stepping past HeaderViewListAdapter so header rows don't shift
 * positions, find rows by the name they show, and read the result intent a picker sets as it
 * finishes. Robolectric does not run the tab activities of ContactSelectTabActivity, so tab()
 * starts a tab's content intent as its own activity, and strip() reads the picks shown on the tab
 * screen.
 */
package com.zallevan.offcieautomation.activity.contact;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.daily.DailyTaskActivity;
import com.zallevan.offcieautomation.activity.daily.DailyTypeActivity;
import com.zallevan.offcieautomation.activity.group.GroupListActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectOneActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectTabActivity;
import com.zallevan.offcieautomation.base.InitData;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.contact.Node;
import com.zallevan.offcieautomation.database.DataBase;
import com.zallevan.offcieautomation.groups.GroupNode;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Store;
import stubs.TaskServer;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	/**
	 * From AppDriver; tests edit its store's users, depts, teams, tasks and tokens to shape what
	 * the pickers receive.
	 */
	private TaskServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = server();
		signIn("zhangsan");
		context = RuntimeEnvironment.getApplication();
		// As after a login: the contact tree comes from the server into the local table.
		final boolean[] done = {false};
		// A lambda can only capture an effectively final variable, so the completion flag sits in
		// a one-element array that the callback sets and waitFor polls.
		new InitData(context).startUpdate(() -> done[0] = true, true, true);
		waitFor(() -> done[0]);
	}

	private Contacts contact(String id) {
		// Reads from the local table, so a pick passed in is the same record the picker shows.
		return new ContactDataUpdate(context).getContacts(id);
	}

	private void deleteContacts(String where, String... args) {
		// A null where clause deletes every row in contact_table.
		new DataBase(context).getWritableDatabase().delete("contact_table", where, args);
	}

	/** The items of a list's adapter, headers left out. */
	private List<Object> items(ListView list) {
		Adapter a = list.getAdapter();
		// Without this unwrapping, the header rows would count as items and every position would
		// be off.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			items.add(a.getItem(i));
		}
		return items;
	}

	private List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object o : items) {
			// An item that is not a Node or GroupNode is cast to Contacts. Group title rows are
			// non-null GroupNodes whose name is null, which is why some tests expect null entries.
			names.add(o instanceof Node ? ((Node) o).getName() : o instanceof GroupNode ? ((GroupNode) o).getName()
					: ((Contacts) o).getName());
		}
		return names;
	}

	/** The names a list of people shows, headers left out. */
	private List<String> shown(ListView list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a new row, so the text is what it would
			// draw now and not a recycled view's text.
			View row = a.getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.contact_list_personal_name_tv)).getText().toString());
		}
		return names;
	}

	/** The adapter's row showing this name (a tree row's listeners are set on the row itself). */
	private View row(ListView list, String name) {
		// The cast assumes the list has header views, as the contact tree's search header
		// provides.
		Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int i = names(items(list)).indexOf(name);
		// Fails with the missing name, rather than indexing at -1.
		assertTrue(name + " shown", i >= 0);
		return a.getView(i, null, list);
	}

	private CheckBox box(View row) {
		return (CheckBox) row.findViewById(R.id.contact_list_personal_cb);
	}

	private Intent result(Activity activity) {
		// Checks RESULT_OK and that the picker is finishing before the intent is handed back, so a
		// picker that only set a result fails here.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent();
	}

	private List<String> ids(Serializable contacts) {
		List<String> ids = new ArrayList<String>();
		// Unchecked cast: the extra has to be a list of Contacts, or iterating it throws
		// ClassCastException.
		for (Contacts c : (List<Contacts>) contacts) {
			ids.add(c.getId());
		}
		return ids;
	}

	/** The picker's tree, once it shows. */
	private ListView tree(Activity picker) throws Exception {
		ListView list = (ListView) picker.findViewById(R.id.enterprise_contact_lv);
		// 研发部 appearing means the top level of the tree has loaded.
		waitFor(() -> names(items(list)).contains("研发部"));
		return list;
	}

	/**
	 * A tree picker reloads the tree from the server when it starts; starting from an empty table,
	 * the first tree shown is that reload's, so no later reload redraws it.
	 */
	private ContactSelectTabActivity pickMany(Intent intent) {
		// Every row is removed, so the picker's own reload draws the first tree.
		deleteContacts(null);
		return start(ContactSelectTabActivity.class, intent);
	}

	/** Robolectric does not run a tab's activity, so the test starts the tab's intent itself. */
	private <T extends Activity> T tab(ContactSelectTabActivity tab, String tag, Class<T> cls) {
		TabHost.TabSpec spec = shadowOf(tab.getTabHost()).getSpecByTag(tag);
		// The shadow of the tab spec returns the intent set as the tab's content, which is then
		// started directly.
		return start(cls, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
	}

	private ContactSelectActivity treeTab(ContactSelectTabActivity tab) {
		return tab(tab, "ContactSelectTabActivity", ContactSelectActivity.class);
	}

	private List<String> strip(ContactSelectTabActivity tab) {
		return texts(tab.findViewById(R.id.contact_select_lv));
	}

	/** Opens the search from the tree's search header and returns the result list. */
	private ListView openSearch(Activity picker, ListView tree) {
		// Position 0 of the full adapter, headers included, is the search header.
		tree.getAdapter().getView(0, null, tree).performClick();
		// Runs the queued main-thread work so the search fragment is attached before its list is
		// looked up.
		idle();
		return (ListView) picker.findViewById(R.id.contact_record_lv);
	}

	/** Pulls the list down from its top. */
	private void pull(ListView list) {
		// 300 dp turned into pixels keeps the drag the same length on any density; at density 1.5,
		// y is 450 px.
		float y = 300 * list.getResources().getDisplayMetrics().density;
		// Down at y 10, move and up at y, at times 0, 50 and 100 ms, form one downward drag that
		// starts at the top.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private void pressEnter(Activity picker) {
		// Both the key-down and the key-up events are sent, so a handler on either one sees the
		// Enter.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void pickSeveralColleaguesFromTheTree() throws Exception {
		Intent intent = new Intent();
		// lisi is handed in as an existing pick, to come back ticked.
		intent.putExtra("selectContactsList", new ArrayList<Contacts>(Arrays.asList(contact("lisi"))));
		ContactSelectTabActivity tab = pickMany(intent);
		Activity picker = treeTab(tab);
		ListView tree = tree(picker);
		assertEquals(Arrays.asList("研发部", "市场部", "行政部"), names(items(tree)));
		// 研发部's people are not local yet (a server may send the tree level by level), so
		// expanding fetches that department.
		deleteContacts("pId like ?", "研发部%");
		row(tree, "研发部").performClick();
		waitFor(() -> names(items(tree)).contains("李四"));
		assertTrue("a given pick comes back ticked", box(row(tree, "李四")).isChecked());
		row(tree, "市场部").performClick();
		row(tree, "移动组").performClick();
		// Expanding inserts a node's children right after it: 研发部's group 移动组 and its people, then
		// 李四, then 市场部 with 王五.
		assertEquals(Arrays.asList("研发部", "移动组", "张三", "赵六", "李四", "市场部", "王五", "行政部"), names(items(tree)));
		box(row(tree, "张三")).performClick();
		box(row(tree, "赵六")).performClick();
		box(row(tree, "王五")).performClick();
		// Position 1 is 移动组, which becomes ticked once both 张三 and 赵六 are ticked.
		assertTrue("a department with all its people ticked is ticked", ((Node) items(tree).get(1)).isChecked());
		// The strip lists the given pick first, then the rest in the order they were ticked.
		assertEquals(Arrays.asList("李四", "张三", "赵六", "王五"), strip(tab));
		assertEquals("OK(4)", ((Button) tab.findViewById(R.id.contact_select_tab_select_bt)).getText());

		// A tap in the strip removes that pick and unticks it in the tree.
		((ViewGroup) ((ViewGroup) tab.findViewById(R.id.contact_select_lv)).getChildAt(0)).getChildAt(2).performClick();
		assertEquals(Arrays.asList("李四", "张三", "王五"), strip(tab));
		assertFalse(box(row(tree, "赵六")).isChecked());
		assertFalse(((Node) items(tree).get(1)).isChecked());

		tab.findViewById(R.id.contact_select_tab_select_bt).performClick();
		// The result follows the strip's order and no longer contains 赵六.
		assertEquals(Arrays.asList("lisi", "zhangsan", "wangwu"),
				ids(result(tab).getSerializableExtra("selectContactsList")));
	}

	@Test
	public void groupTabListsTheTeamsMembersOrTheFrequentColleagues() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("isGroup", true);
		// With isGroup set, the second tab lists the members of team "3".
		intent.putExtra("teamId", "3");
		intent.putExtra("selectContactsList", new ArrayList<Contacts>(Arrays.asList(contact("wangwu"))));
		ContactSelectTabActivity tab = pickMany(intent);
		ListView tree = tree(treeTab(tab));
		// Under the search bar, the header that opens the second tab.
		tree.getAdapter().getView(1, null, tree).performClick();
		assertEquals("ContactGroupSelectActivity", tab.getTabHost().getCurrentTabTag());
		Activity members = tab(tab, "ContactGroupSelectActivity", GroupUserActivity.class);
		ListView list = (ListView) members.findViewById(R.id.group_contact_lv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("王五", "张三", "孙七"), shown(list));
		assertTrue("a given pick shows ticked", box(list.getAdapter().getView(0, null, list)).isChecked());
		// Position 2 is 孙七; ticking it adds 孙七 after the given 王五.
		box(list.getAdapter().getView(2, null, list)).performClick();
		assertEquals(Arrays.asList("王五", "孙七"), strip(tab));
		// Back returns to the tree tab.
		members.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("ContactSelectTabActivity", tab.getTabHost().getCurrentTabTag());
		// A pick dropped from the strip there shows unticked when the tab shows again.
		((ViewGroup) ((ViewGroup) tab.findViewById(R.id.contact_select_lv)).getChildAt(0)).getChildAt(0).performClick();
		// Resuming makes the members screen check its boxes against the current picks again.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(members);
		assertFalse(box(list.getAdapter().getView(0, null, list)).isChecked());

		// Without a teamId, the second tab lists frequent colleagues instead of a team's members.
		intent.removeExtra("teamId");
		tab = pickMany(intent);
		tree(treeTab(tab));
		ListView frequent = (ListView) tab(tab, "ContactGroupSelectActivity", GroupUserActivity.class)
				.findViewById(R.id.group_contact_lv);
		waitFor(() -> frequent.getAdapter() != null);
		assertEquals(Arrays.asList("李四", "王五", "赵六", "孙七"), shown(frequent));
	}

	@Test
	public void searchColleaguesByNameOrPinyin() throws Exception {
		ContactSelectTabActivity tab = pickMany(new Intent());
		Activity picker = treeTab(tab);
		ListView tree = tree(picker);
		// A colleague who joined after the tree was loaded is known only to the server.
		Store.User qian = new Store.User();
		qian.id = 6;
		qian.userid = "qianba";
		qian.username = "钱八";
		qian.pinyin = "qianba";
		qian.dept = "12";
		qian.icon = "avatars/lisi.png";
		// Added to the server's store only, after the local table was filled, so local searches
		// cannot find this user.
		server.store().users.add(qian);
		row(tree, "市场部").performClick();
		ListView results = openSearch(picker, tree);
		EditText key = (EditText) results.findViewById(R.id.widget_search_bar_et);
		key.requestFocus();
		// Typing filters the local contacts by Chinese name.
		key.setText("王");
		assertEquals(Arrays.asList("王五"), shown(results));
		// A pinyin fragment matches as well.
		key.setText("zhao");
		assertEquals(Arrays.asList("赵六"), shown(results));
		key.setText("qian");
		assertEquals(0, shown(results).size());
		// Enter sends the key to the server, and the server's match replaces the empty local
		// result.
		pressEnter(picker);
		waitFor(() -> shown(results).equals(Arrays.asList("钱八")));
		// Position 1 skips the search bar header of the results list.
		box(results.getAdapter().getView(1, null, results)).performClick();
		assertEquals(Arrays.asList("钱八"), strip(tab));
		key.setText("qianb");
		// A pick made in one search shows ticked when a later search lists the same person.
		assertTrue("a pick shows ticked in a new search", box(results.getAdapter().getView(1, null, results)).isChecked());

		// No match anywhere: nothing shows, and the tree still picks from the local table.
		key.setText("nobody");
		pressEnter(picker);
		// Waiting for the request and then running the main looper makes sure the server's empty
		// answer has been handled before the list is checked.
		waitForRequests();
		idle();
		assertEquals(0, shown(results).size());
		// Popping the search fragment returns to the tree, which still draws on the local table.
		picker.getFragmentManager().popBackStackImmediate();
		box(row(tree, "王五")).performClick();
		assertEquals(Arrays.asList("钱八", "王五"), strip(tab));
	}

	@Test
	public void pickOneColleagueFromTheTreeOrTheSearch() throws Exception {
		deleteContacts(null);
		ContactSelectOneActivity one = start(ContactSelectOneActivity.class, new Intent());
		ListView tree = tree(one);
		row(tree, "研发部").performClick();
		// The single picker returns the tapped person at once, with no confirm step.
		row(tree, "李四").performClick();
		assertEquals("lisi", ((Contacts) result(one).getSerializableExtra("selectContact")).getId());

		ContactSelectOneActivity two = start(ContactSelectOneActivity.class, new Intent());
		ListView results = openSearch(two, tree(two));
		((EditText) results.findViewById(R.id.widget_search_bar_et)).setText("wang");
		// Position 1 is the first match, because position 0 is the search bar header.
		results.performItemClick(null, 1, 0);
		assertEquals("王五", ((Contacts) result(two).getSerializableExtra("selectContact")).getName());
	}

	@Test
	public void aTreeReloadThatFailsLetsTheNextOneRun() throws Exception {
		deleteContacts(null);
		ContactSelectOneActivity one = start(ContactSelectOneActivity.class, new Intent());
		ListView tree = tree(one);
		// The login has lapsed: a pull's reload and a department's fetch are refused.
		server.store().tokens.remove("token-zhangsan");
		pull(tree);
		// Each refused request is allowed to finish and its reply is handled on the main thread
		// before the next step.
		waitForRequests();
		idle();
		deleteContacts("pId like ?", "研发部%");
		row(tree, "研发部").performClick();
		waitForRequests();
		idle();
		assertFalse("the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());

		// With the token back and a new department on the server, the next pull's reload has to
		// run and show that department.
		server.store().tokens.put("token-zhangsan", "zhangsan");
		Store.Dept finance = new Store.Dept();
		finance.id = "15";
		finance.name = "财务部";
		server.store().depts.add(finance);
		pull(tree);
		waitFor(() -> names(items(tree)).contains("财务部"));
		// The refused requests did not close the picker.
		assertFalse(one.isFinishing());
	}

	@Test
	public void pickTaskReceiversAmongTheGroupsMembers() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("mTask", "1");
		// ids lists the receivers to tick at the start, comma-separated user ids.
		intent.putExtra("ids", "lisi,wangwu");
		ContactTaskSelectActivity picker = start(ContactTaskSelectActivity.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.enterprise_contact_lv);
		// The wait covers the four laid-out children too, because the checks read rows through
		// getChildAt.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
		assertEquals(Arrays.asList("张三", "李四", "赵六", "王五"), names(items(list)));
		List<Boolean> ticked = new ArrayList<Boolean>();
		for (int i = 0; i < 4; i++) {
			ticked.add(box(list.getChildAt(i)).isChecked());
		}
		assertEquals(Arrays.asList(false, true, false, true), ticked);
		// A tap on the row ticks it; a tap on the box unticks.
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertTrue(box(list.getChildAt(2)).isChecked());
		// Position 3 is 王五, unticked here, which leaves lisi and zhaoliu.
		box(list.getChildAt(3)).performClick();
		ToolBar.right_text_btn.performClick();
		assertEquals(Arrays.asList("lisi", "zhaoliu"),
				ids(result(picker).getSerializableExtra("selectContactsList")));

		// Members that could not load: save closes with no result, so the task keeps its receivers.
		server.store().tokens.remove("token-zhangsan");
		ContactTaskSelectActivity failed = start(ContactTaskSelectActivity.class, intent);
		waitForRequests();
		idle();
		ToolBar.right_text_btn.performClick();
		assertTrue(failed.isFinishing());
		// With no members loaded, save finishes with RESULT_CANCELED, so the caller gets no new
		// receivers.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
	}

	@Test
	public void pickOneOfMyGroupsFromTheTreeByRole() throws Exception {
		// zhangsan manages 客户端改版 too, so it sits below 移动办公项目.
		server.store().teams.get(1).managers.add("zhangsan");
		Intent intent = new Intent();
		intent.putExtra("flag", "4");
		GroupSelectOneActivity picker = start(GroupSelectOneActivity.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.group_tree_list);
		waitFor(() -> list.getAdapter() != null);
		// Null names are the title rows above each role's groups.
		assertEquals(Arrays.asList(null, "移动办公项目", null, "市场推广"), names(items(list)));
		List<String> shown = texts(list);
		assertTrue(shown.containsAll(Arrays.asList("Groups I manage", "Groups I take part in")));
		assertFalse(shown.contains("Groups I am copied on"));
		// A title row picks nothing.
		list.performItemClick(null, 0, 0);
		assertFalse(picker.isFinishing());
		// The arrows control expands a group, inserting its child right after it.
		list.getAdapter().getView(1, null, list).findViewById(R.id.group_tree_arrows_ly).performClick();
		assertEquals("客户端改版", names(items(list)).get(2));
		// Position 2 now holds the child 客户端改版, which the picker returns with its name and id.
		list.performItemClick(null, 2, 2);
		Intent data = result(picker);
		assertEquals("客户端改版", data.getStringExtra("name"));
		assertEquals(2, data.getIntExtra("id", 0));
	}

	@Test
	public void pickAGroupFromAFlatList() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("flag", "1");
		GroupListActivity picker = start(GroupListActivity.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.group_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The star tap reaches the screen's handler and breaks nothing.
		list.getAdapter().getView(0, null, list).findViewById(R.id.group_list_row_star_ly).performClick();
		idle();
		// Position 2 is 市场推广, returned as its name, its id and the whole GroupList.
		list.performItemClick(null, 2, 2);
		Intent data = result(picker);
		assertEquals("市场推广", data.getStringExtra("name"));
		assertEquals(3, data.getIntExtra("id", 0));
		assertEquals(3, ((GroupList) data.getSerializableExtra("group")).getId());

		// The parents 移动办公项目 may have: never itself nor its child 客户端改版.
		intent = new Intent();
		intent.putExtra("parent", true);
		// teamid is put as a long, so the picker has to read it as one.
		intent.putExtra("teamid", 1L);
		GroupListActivity parents = start(GroupListActivity.class, intent);
		ListView parentList = (ListView) parents.findViewById(R.id.group_list);
		waitFor(() -> parentList.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < parentList.getAdapter().getCount(); i++) {
			names.add(((TextView) parentList.getAdapter().getView(i, null, parentList)
					.findViewById(R.id.group_list_row_name)).getText().toString());
		}
		assertEquals(Arrays.asList("市场推广"), names);

		// 孙七 is only copied on groups: the list shows its "No groups" header alone, picking nothing.
		signIn("sunqi");
		GroupListActivity none = start(GroupListActivity.class, new Intent().putExtra("flag", "1"));
		ListView noneList = (ListView) none.findViewById(R.id.group_list);
		// The wait is for the single header shown when zhangsan's successor has no groups to list.
		waitFor(() -> noneList.getHeaderViewsCount() == 1);
		noneList.performItemClick(null, 0, 0);
		assertFalse(none.isFinishing());
	}

	@Test
	public void pickSeveralGroups() throws Exception {
		GroupList given = new GroupList();
		given.setId(3);
		given.setName("市场推广");
		Intent intent = new Intent();
		// 市场推广 (id 3) is passed in as an existing pick, to come back ticked.
		intent.putExtra("selectGroupsList", new ArrayList<GroupList>(Arrays.asList(given)));
		GroupSelectTabActivity picker = start(GroupSelectTabActivity.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.group_tree_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList(null, "移动办公项目", null, "客户端改版", "市场推广"), names(items(list)));
		CheckBox market = (CheckBox) list.getAdapter().getView(4, null, list).findViewById(R.id.group_tree_cb);
		assertTrue(market.isChecked());
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.group_tree_cb)).performClick();
		market.performClick();
		ToolBar.right_text_btn.performClick();
		List<GroupList> picked = (List<GroupList>) result(picker).getSerializableExtra("selectGroupsList");
		assertEquals(1, picked.size());
		assertEquals("移动办公项目", picked.get(0).getName());
	}

	@Test
	public void pickAReportTypeAndATaskOfAGroup() throws Exception {
		DailyTypeActivity types = start(DailyTypeActivity.class, new Intent());
		((ListView) types.findViewById(R.id.daily_type_list)).performItemClick(null, 1, 1);
		Intent data = result(types);
		// Position 1 returns the second entry of the daily_state array as type and "2" as id.
		assertEquals(context.getResources().getStringArray(R.array.daily_state)[1], data.getStringExtra("type"));
		assertEquals("2", data.getStringExtra("id"));

		Intent intent = new Intent();
		// teamId is put as an int for DailyTaskActivity.
		intent.putExtra("teamId", 1);
		DailyTaskActivity tasks = start(DailyTaskActivity.class, intent);
		ListView list = (ListView) tasks.findViewById(R.id.daily_type_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1);
		data = result(tasks);
		assertEquals("接口开发", data.getStringExtra("name"));
		assertEquals(2, data.getIntExtra("id", 0));

		// With team 3 left with no tasks on the server, the screen only shows a toast.
		server.store().tasks.removeIf(t -> t.teamId == 3);
		intent.putExtra("teamId", 3);
		start(DailyTaskActivity.class, intent);
		waitFor(() -> "This group has no tasks".equals(ShadowToast.getTextOfLatestToast()));
	}
}
