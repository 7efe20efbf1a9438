/*
 * Robolectric tests that drive the daily-report screens against the TaskServer from server(),
 * whose Store the tests edit directly to arrange data and then read back to check what each screen
 * sent. Each test starts activities, taps views or builds rows straight from list adapters, waits
 * on adapter contents, and then compares the drawn rows and the Store records. Picker screens
 * never run: their answers are handed back with shadowOf(...).receiveResult. Several tests rely on
 * lifecycle order, pausing or stopping an activity before a result arrives and resuming it
 * afterwards, because the screens reload on resume.
 */
package com.zallevan.offcieautomation.activity.daily;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zallevan.offcieautomation.activity.contact.ContactSelectTabActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectOneActivity;
import com.zallevan.offcieautomation.activity.group.GroupSelectTabActivity;
import com.zallevan.offcieautomation.activity.group.GroupTaskActivity;
import com.zallevan.offcieautomation.activity.mine.AttentionFragmentActivity;
import com.zallevan.offcieautomation.activity.mine.IndividualReportActivity;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.model.WorkMomentPicItem;
import com.zallevan.offcieautomation.polites.GestureImageView;
import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.TimeLine;
import com.zallevan.offcieautomation.service.FileDownloadService;
import com.zallevan.offcieautomation.util.TimeUtil;
import com.zallevan.offcieautomation.widget.SlideSwitch;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import stubs.Store;
import stubs.TaskServer;

/** The timeline, a report's detail, writing and editing reports, attachments. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Rows are found by their content, so this text must equal the content of the seeded report
	 * with id 8, the one the tests fetch with store().report(8); otherwise group() fails with an
	 * AssertionError.
	 */
	private static final String R8 = "完成任务与日志接口，上传界面截图。";
	/**
	 * A fresh server for each test; the tests mutate server.store() to set up cases and read it
	 * afterwards.
	 */
	private TaskServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		signIn("zhangsan");
		// BimpTools keeps its picked images in static fields, which outlive one test in the same
		// process. Clearing them gives every test an empty image grid, which addImage needs, since
		// it taps position bmp.size() as the add cell.
		BimpTools.paths.clear();
		BimpTools.bmp.clear();
		BimpTools.decodedCount = 0;
	}

	@Test
	public void timelineShowsReportsByDayNewestFirstAndRefreshes() throws Exception {
		// The seeded reports are copied and the store emptied so the first load shows the
		// empty-state text; they are put back before the pull-down.
		List<Store.Report> seed = new ArrayList<>(server.store().reports);
		server.store().reports.clear();
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		String none = main.getString(R.string.no_attention_data);
		waitFor(() -> shown(main).contains(none));

		server.store().reports.addAll(seed);
		// A pull-down reloads the first page, which now holds the eight seeded reports; date rows
		// are not counted by reports().
		pull(main.findViewById(R.id.attention_listview), true);
		ExpandableListView list = list(main, R.id.attention_listview);
		waitFor(() -> reports(list).size() == 8);
		assertFalse(shown(main).contains(none));
		// a date row, once per day, heads that day's reports, newest first
		Set<String> days = new HashSet<>();
		// day starts null, so a report row with no date row before it fails the equality check
		// below. last starts at Integer.MAX_VALUE so the first id always passes.
		String day = null;
		int last = Integer.MAX_VALUE;
		for (TimeLine row : rows(list)) {
			if (row.getType() == -1) {
				// Set.add returns false for a repeated date, so a day that heads two groups of
				// rows fails here.
				assertTrue(days.add(day = TimeUtil.getSimpleDateStr(row.getReport_createtime())));
			} else {
				assertEquals(day, TimeUtil.getSimpleDateStr(row.getReport_createtime()));
				// last is not reset at a new day, so ids must fall across the whole list: rows
				// [date A, 8, 7, date B, 5] pass, while [date A, 7, date B, 8] fail at 8.
				assertTrue(row.getTimelineId() < last);
				last = row.getTimelineId();
			}
		}
	}

	@Test
	public void followedPeopleAndGroupsAreWhatTheTimelineShows() throws Exception {
		// A controller rather than start(), so follow() can pause and resume this screen around
		// each picker result.
		ActivityController<AttentionFragmentActivity> c = Robolectric.buildActivity(AttentionFragmentActivity.class).setup();
		ExpandableListView list = list(c.get(), R.id.attention_listview);
		waitFor(() -> reports(list).size() == 8);

		Intent pick = follow(c, 3, ContactSelectTabActivity.class, "selectContactsList", contact("lisi", "李四"));
		// Item 3 of the title menu opens the contact picker; nothing is followed yet, so the list
		// it is given is empty.
		assertTrue(((List<?>) pick.getSerializableExtra("selectContactsList")).isEmpty());
		waitFor(() -> authors(list).equals(Set.of("李四")));

		GroupList team = new GroupList();
		team.setId(3);
		team.setName("市场推广");
		follow(c, 4, GroupSelectTabActivity.class, "selectGroupsList", team);
		// Following team 3 adds its reports' authors to the one person already followed.
		waitFor(() -> authors(list).equals(Set.of("李四", "王五", "孙七")));

		c.get().findViewById(R.id.toolbar_centre_text).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// Reopening the contact picker passes the person followed earlier, so the choice persists.
		List<?> now = (List<?>) nextStarted(c.get()).getSerializableExtra("selectContactsList");
		assertEquals("lisi", ((Contacts) now.get(0)).getId());
	}

	@Test
	public void timelineRowTakesCommentsRepliesDeletesAndLikes() throws Exception {
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		ExpandableListView list = list(main, R.id.attention_listview);
		waitFor(() -> reports(list).size() == 8);
		Store.Report r8 = server.store().report(8);
		EditText input = main.findViewById(R.id.time_line_input_edit);
		View send = main.findViewById(R.id.time_line_send_btn);

		tap(list, R8, R.id.time_line_row_review);
		assertEquals(View.VISIBLE, main.findViewById(R.id.time_line_review_ly).getVisibility());
		// Both refusals happen before any request; the store is unchanged.
		assertRefused(input, send, R.string.time_line_review_error, R.string.review_content_error);
		// A new report is added and the list refreshed while the comment bar is open for report 8,
		// shifting that report's row down by one; the comment sent next must still land on report
		// 8.
		addReport("lisi", "新到的日志");
		pull(main.findViewById(R.id.attention_listview), true);
		waitFor(() -> reports(list).size() == 9);
		input.setText("好的");
		send.performClick();
		waitFor(() -> row(list, R8).getCommentCount() == 2);
		// Index 2 is the new entry because the report's comments list already holds its seeded
		// entries, likes (type 2) included.
		assertEquals("好的", r8.comments.get(2).content);

		// Child 0 of report 8 is a comment by another author, so tapping it turns the next comment
		// into a reply, shown by the hint.
		tapChild(list, group(list, R8), 0);
		assertTrue(input.getHint().toString().contains("李四"));
		input.setText("收到");
		send.performClick();
		waitFor(() -> row(list, R8).getCommentCount() == 3);
		assertEquals("李四", r8.comments.get(3).replyusername);

		// Child 1 is now the signed-in user's own comment; item 0 of its menu deletes it, dropping
		// the count back to 2.
		tapChild(list, group(list, R8), 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> row(list, R8).getCommentCount() == 2);
		assertTrue(r8.comments.stream().noneMatch(x -> "好的".equals(x.content)));

		tap(list, R8, R.id.time_line_row_review);
		// The report is removed from the store so the like request is answered with the not-found
		// toast.
		server.store().reports.remove(r8);
		tap(list, R8, R.id.time_line_row_like);
		waitFor(() -> "该日志不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		// a like ends with the list's merge: the comment bar closes
		assertEquals(View.GONE, main.findViewById(R.id.time_line_review_ly).getVisibility());
		// Put back, the report takes likes again: the first tap adds the signed-in user after the
		// seeded liker, and the second removes them.
		server.store().reports.add(r8);
		tap(list, R8, R.id.time_line_row_like);
		waitFor(() -> "李四,张三".equals(row(list, R8).getReviewString()));
		assertEquals(List.of("lisi", "zhangsan"), likers(r8));
		tap(list, R8, R.id.time_line_row_like);
		waitFor(() -> "李四".equals(row(list, R8).getReviewString()));
		assertEquals(List.of("lisi"), likers(r8));
	}

	@Test
	public void aRecycledRowShowsNoTypeForAReportWithoutOne() throws Exception {
		// type 0 gives a report with no type; it is the newest, so it heads the timeline.
		addReport("lisi", "无类型").type = 0;
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		ExpandableListView list = list(main, R.id.attention_listview);
		waitFor(() -> reports(list).size() == 9);
		// A null convertView makes the adapter inflate a fresh row for report 8, which does show a
		// type.
		View row = list.getExpandableListAdapter().getGroupView(group(list, R8), false, null, list);
		TextView type = row.findViewById(R.id.time_line_row_type);
		assertEquals("Daily report", type.getText().toString());
		// The same view is passed back as convertView for the typeless report. An empty type
		// proves the adapter clears the text rather than leaving report 8's.
		list.getExpandableListAdapter().getGroupView(group(list, "无类型"), false, row, list);
		assertEquals("", type.getText().toString());
	}

	@Test
	public void showAllListsThatPersonsReportsPaged() throws Exception {
		// Nine new reports from one author plus the eight seeded make 17 on the timeline; the
		// content of the last one added is what the show-all tap targets.
		for (int i = 0; i < 9; i++) {
			addReport("lisi", "第" + i + "条");
		}
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		ExpandableListView list = list(main, R.id.attention_listview);
		waitFor(() -> reports(list).size() == 17);
		tap(list, "第8条", R.id.time_line_row_show_all);
		IndividualReportActivity one = start(IndividualReportActivity.class, nextStarted(main));
		ExpandableListView mine = list(one, R.id.individual_report_listview);
		// The individual list shows ten of that author's reports at first; a pull-up appends the
		// one that is left, 11 in all, the last being a seeded report.
		waitFor(() -> reports(mine).size() == 10);
		assertEquals(Set.of("李四"), authors(mine));
		pull(one.findViewById(R.id.individual_report_listview), false);
		waitFor(() -> reports(mine).size() == 11);
		assertEquals("首页和消息页设计稿出图。", reports(mine).get(9).getContent());
	}

	@Test
	public void reportDetailShowsItsFieldsImagesAndTakesCommentsAndLikes() throws Exception {
		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		ExpandableListView list = list(main, R.id.attention_listview);
		waitFor(() -> reports(list).size() == 8);
		tap(list, R8, R.id.time_line_row_review);
		// The row is built expanded and clicked on its root view, which opens the detail screen
		// and also closes the open comment bar.
		list.getExpandableListAdapter().getGroupView(group(list, R8), true, null, list).performClick();
		idle();
		// the comment bar closes with the report it was for
		assertEquals(View.GONE, main.findViewById(R.id.time_line_review_ly).getVisibility());
		DailyDetailActivity detail = start(DailyDetailActivity.class, nextStarted(main));
		waitFor(() -> shown(detail).contains("接口开发"));
		assertTrue(shown(detail).containsAll(List.of(R8, "张三", "Daily report", "移动办公项目", "6 h", "40%", "李四")));

		AdapterView<?> grid = detail.findViewById(R.id.daily_detail_gridview);
		grid.performItemClick(null, 0, 0);
		Intent pager = nextStarted(detail);
		// Image URLs are built from the server URL plus the report's file path; item 0 is the
		// first image.
		assertEquals(server.getUrl() + "/files/reports/r8-1.png", pager.getStringArrayExtra("image_urls")[0]);
		ImagePagerActivity full = start(ImagePagerActivity.class, pager);
		assertTrue(((ViewGroup) full.findViewById(R.id.image_pager_container)).getChildAt(0) instanceof GestureImageView);

		Store.Report r8 = server.store().report(8);
		EditText input = detail.findViewById(R.id.daily_detail_input_edit);
		View send = detail.findViewById(R.id.daily_detail_send_btn);
		detail.findViewById(R.id.daily_detail_review).performClick();
		assertRefused(input, send, R.string.time_line_review_error, R.string.review_content_error);
		input.setText("看过了");
		send.performClick();
		ListView comments = detail.findViewById(R.id.daily_detail_listview);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("看过了", r8.comments.get(2).content);
		// Item 0 of the detail's comment list is the other author's comment, so the next send is a
		// reply to them.
		comments.performItemClick(null, 0, 0);
		assertTrue(input.getHint().toString().contains("李四"));
		input.setText("好");
		send.performClick();
		waitFor(() -> comments.getAdapter().getCount() == 3);
		assertEquals("李四", r8.comments.get(3).replyusername);

		TextView likes = detail.findViewById(R.id.daily_detail_likes);
		detail.findViewById(R.id.daily_detail_like).performClick();
		waitFor(() -> "李四,张三".equals(likes.getText().toString()));
		assertEquals(List.of("lisi", "zhangsan"), likers(r8));
		detail.findViewById(R.id.daily_detail_like).performClick();
		waitFor(() -> "李四".equals(likes.getText().toString()));
		assertEquals(List.of("lisi"), likers(r8));

		// Item 1 is the signed-in user's comment; deleting it leaves the reply at index 1 of what
		// the screen hands back.
		comments.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertTrue(r8.comments.stream().noneMatch(x -> "看过了".equals(x.content)));

		detail.findViewById(R.id.toolbar_left_back_btn).performClick();
		// The back button returns the updated TimeLine in the result intent, so the calling list
		// can merge it without reloading.
		TimeLine back = (TimeLine) shadowOf(detail).getResultIntent().getSerializableExtra("timeLine");
		assertEquals(PrefName.getId(), back.getComments().get(1).getAuthorId());
	}

	@Test
	public void onlyTheAuthorDeletesTheReport() throws Exception {
		// Report 1 has another author, so neither delete nor edit shows; report 2 belongs to the
		// signed-in user.
		DailyDetailActivity other = openDetail(1);
		waitFor(() -> shown(other).contains("李四"));
		assertEquals(View.GONE, other.findViewById(R.id.daily_detail_delete).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.toolbar_right_button).getVisibility());

		DailyDetailActivity mine = openDetail(2);
		waitFor(() -> mine.findViewById(R.id.daily_detail_delete).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.daily_detail_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(mine::isFinishing);
		// report(2) gives null once the report is gone from the store.
		assertNull(server.store().report(2));
		assertEquals(mine.getString(R.string.daily_delete_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editShowsTheReportAndSavesTheChange() throws Exception {
		Store.Report r2 = server.store().report(2);
		// updateTime is kept to show that saving an edit leaves it unchanged.
		long date = r2.updateTime;
		DailyDetailActivity detail = openDetail(2);
		TextView edit = detail.findViewById(R.id.toolbar_right_button);
		waitFor(() -> edit.getVisibility() == View.VISIBLE);
		edit.performClick();
		UpdateDailyActivity update = start(UpdateDailyActivity.class, nextStarted(detail));
		EditText content = update.findViewById(R.id.daily_image_text);
		assertEquals(r2.content, content.getText().toString());
		assertTrue(shown(update).containsAll(List.of("移动办公项目", "接口开发", "Daily report", "8", "30")));

		content.setText("接口框架搭建完成。");
		update.findViewById(R.id.toolbar_right_button).performClick();
		waitFor(update::isFinishing);
		assertEquals("接口框架搭建完成。", r2.content);
		assertEquals(date, r2.updateTime);
		// working_hours is compared as 8L: List.of would box a plain 8 as Integer, and Integer 8
		// never equals Long 8.
		assertEquals(List.of(1, 2, 1, 8L, 30), List.of(r2.teamId, r2.taskId, r2.type, r2.working_hours, r2.progress));
	}

	@Test
	public void textKeptForAPhotoStaysWithItsReport() throws Exception {
		ActivityController<UpdateDailyActivity> c = Robolectric.buildActivity(UpdateDailyActivity.class, edit(2)).setup();
		EditText content = c.get().findViewById(R.id.daily_image_text);
		content.setText("草稿");
		// Choice 1 opens the gallery, but no result comes back, so no image is added and the grid
		// keeps only its add cell.
		addImage(c.get(), 1);
		// Two full stop/restart cycles check that a kept draft does not overwrite text typed
		// since.
		c.pause().stop().restart().resume();
		content.setText("草稿二");
		c.pause().stop().restart().resume();
		assertEquals("草稿二", content.getText().toString());
		leaveWithTextKept(c.get());
		// Text kept on leaving report 2's edit screen must not appear when report 8 is edited, nor
		// on a new report below.
		assertEquals(R8, content(start(UpdateDailyActivity.class, edit(8))));
		leaveWithTextKept(start(CreateDailyActivity.class, new Intent()));
		assertEquals("", content(start(CreateDailyActivity.class, new Intent())));
	}

	@Test
	public void writeAReportWithPickersImagesAndLocation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The location manager and geocoder are read from MyApplication's LocManage by reflection,
		// so the shadows steer the same instances the create screen uses.
		LocationManager lm = (LocationManager) field(MyApplication.getLocManage(), "mLocationManager");
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "上海市黄浦区");
		shadowOf((Geocoder) field(MyApplication.getLocManage(), "mGeocoder")).setFromLocation(List.of(address));

		AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		main.findViewById(R.id.toolbar_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.time_dialog_picture).performClick();
		ActivityController<CreateDailyActivity> c = Robolectric.buildActivity(CreateDailyActivity.class, nextStarted(main)).setup();
		CreateDailyActivity create = c.get();
		int before = server.store().reports.size();
		EditText content = create.findViewById(R.id.daily_image_text);
		View save = create.findViewById(R.id.toolbar_right_button);
		save.performClick();
		assertEquals(create.getString(R.string.task_content_null_error), ShadowToast.getTextOfLatestToast());
		// 3001 characters, one over the limit this check shows, give the too-long message; the
		// save is refused and no report is added.
		content.setText(new String(new char[3001]).replace('\0', '字'));
		save.performClick();
		assertEquals(create.getString(R.string.daily_content_error), ShadowToast.getTextOfLatestToast());

		content.setText("新的日志");
		pick(create, R.id.daily_group_ly, GroupSelectOneActivity.class, new Intent().putExtra("name", "移动办公项目").putExtra("id", 1));
		pick(create, R.id.daily_type_ly, DailyTypeActivity.class, new Intent().putExtra("type", "Weekly report").putExtra("id", "2"));
		// The task picker is given the team chosen just before, so the group must be picked first.
		Intent task = pick(create, R.id.daily_task_ly, DailyTaskActivity.class, new Intent().putExtra("name", "接口开发").putExtra("id", 2));
		assertEquals(1, task.getIntExtra("teamId", 0));
		// The signed-in user is among the receivers, yet the saved ccUsers hold only the other
		// person.
		ArrayList<Contacts> receivers = new ArrayList<>(List.of(contact("lisi", "李四"), contact("zhangsan", "张三")));
		pick(create, R.id.add_receiver_iv, ContactSelectTabActivity.class, new Intent().putExtra("selectContactsList", receivers));
		((EditText) create.findViewById(R.id.workinghours_et)).setText("");
		((SeekBar) create.findViewById(R.id.progress_seekbar)).setProgress(60);
		((SlideSwitch) create.findViewById(R.id.important_sw)).setChecked(true);

		// Choice 0 starts the camera with an output URI; a real PNG is written there, since the
		// screen reads the image back from that file.
		Intent camera = addImage(create, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result arrives while the screen is stopped, as it would after the camera app; the
		// grid is refreshed on resume, giving one image plus the add and delete cells.
		c.pause().stop().restart();
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		c.resume();
		waitFor(() -> cells(create) == 3);

		assertEquals(ImagePicActivity.class.getName(), addImage(create, 1).getComponent().getClassName());
		WorkMomentPicItem picked = new WorkMomentPicItem();
		picked.imagePath = writePng(new File(app.getCacheDir(), "gallery.png")).getPath();
		c.pause().stop();
		// The album screen is started directly with one picture; selecting it and confirming
		// stores it where the create screen picks it up on restart, making four cells.
		ImagePicItemActivity album = start(ImagePicItemActivity.class,
				new Intent().putExtra(ImagePicItemActivity.EXTRA_IMAGE_LIST, new ArrayList<>(List.of(picked))));
		AdapterView<?> photos = album.findViewById(R.id.work_moment_pic_item_gridview);
		photos.getAdapter().getView(0, null, photos).performClick();
		album.findViewById(R.id.toolbar_right_button).performClick();
		c.restart().resume();
		waitFor(() -> cells(create) == 4);

		c.get().findViewById(R.id.toolbar_right_button).performClick();
		waitFor(create::isFinishing);
		assertEquals(before + 1, server.store().reports.size());
		Store.Report r = server.store().reports.get(before);
		// The type id "2" from the picker is stored as 2, empty working hours as 0L, the switch as
		// important 1, and both images are uploaded.
		assertEquals(List.of("新的日志", 1, 2, 2, List.of("lisi"), 0L, 60, 1, 2), List.of(r.content, r.teamId, r.taskId,
				r.type, r.ccUsers, r.working_hours, r.progress, r.important, r.images.size()));
		// Location is stored as latitude, longitude and the geocoded address line, comma-joined.
		assertEquals("31.23,121.47,上海市黄浦区", r.location);

		ExpandableListView list = list(start(AttentionFragmentActivity.class, new Intent()), R.id.attention_listview);
		waitFor(() -> reports(list).size() == 9);
		assertEquals(2, row(list, "新的日志").getWorkreportImgs().size());
	}

	@Test
	public void writeAReportFromAGroup() throws Exception {
		GroupList team = new GroupList();
		team.setId(3);
		team.setName("市场推广");
		GroupTaskActivity group = start(GroupTaskActivity.class, new Intent().putExtra("group", team));
		group.findViewById(R.id.toolbar_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.time_dialog_picture).performClick();
		// Started from a group's home, the create screen gets that group, so only content is
		// needed; the report is saved to team 3 with type 1.
		CreateDailyActivity create = start(CreateDailyActivity.class, nextStarted(group));
		assertTrue(shown(create).contains("市场推广"));
		((EditText) create.findViewById(R.id.daily_image_text)).setText("渠道报价汇总");
		create.findViewById(R.id.toolbar_right_button).performClick();
		waitFor(create::isFinishing);
		Store.Report r = server.store().reports.get(server.store().reports.size() - 1);
		assertEquals(List.of("渠道报价汇总", 3, 1), List.of(r.content, r.teamId, r.type));
	}

	@Test
	public void attachmentIsDownloadedWithProgressThenOpensAtOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DailyDetailActivity detail = openDetail(1);
		ListView docs = detail.findViewById(R.id.daily_detail_attachment_lv);
		waitFor(() -> docs.getAdapter().getCount() == 1);
		docs.getAdapter().getView(0, null, docs).performClick();
		idle();
		// The first tap shows a progress dialog and starts FileDownloadService, but Robolectric
		// never runs it by itself.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloadService.class.getName(), download.getComponent().getClassName());
		// The service is built and given the start intent by hand; the dialog closes when the
		// download ends.
		Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> !progress.isShowing());
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file opened with ACTION_VIEW is the downloaded one, read back as UTF-8 text.
		String text = new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8");
		assertTrue(text.startsWith("需求评审记录"));

		docs.getAdapter().getView(0, null, docs).performClick();
		idle();
		// A second tap opens the same file at once: no service is started and no download happens
		// again.
		assertEquals(open.getData(), shadowOf(app).getNextStartedActivity().getData());
		assertNull(shadowOf(app).getNextStartedService());
	}

	// ---------------------------------------------------------------- helpers

	/** The visible texts once the screen is drawn again. */
	private static List<String> shown(Activity a) {
		// Idling the main looper for 50 ms runs posted UI work before the texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return texts(a);
	}

	private static ExpandableListView list(Activity a, int id) {
		// The pull-to-refresh wrapper holds the real ExpandableListView whose adapter the helpers
		// read.
		return ((PullToRefreshExpandableListView) a.findViewById(id)).getRefreshableView();
	}

	/** Every row of the list: date rows (type -1) and reports. */
	private static List<TimeLine> rows(ExpandableListView list) {
		List<TimeLine> rows = new ArrayList<>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			rows.add((TimeLine) adapter.getGroup(i));
		}
		return rows;
	}

	private static List<TimeLine> reports(ExpandableListView list) {
		// Date rows have type -1; all other rows are reports.
		return rows(list).stream().filter(t -> t.getType() != -1).collect(Collectors.toList());
	}

	private static Set<String> authors(ExpandableListView list) {
		return reports(list).stream().map(TimeLine::getAuthorname).collect(Collectors.toSet());
	}

	/**
	 * Gives the group position of the first row whose content matches; failing to find one ends
	 * the test with an AssertionError.
	 */
	private static int group(ExpandableListView list, String content) {
		List<TimeLine> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (content.equals(rows.get(i).getContent())) {
				return i;
			}
		}
		throw new AssertionError("no row " + content);
	}

	private static TimeLine row(ExpandableListView list, String content) {
		return rows(list).get(group(list, content));
	}

	/** Taps a view of the report's row, as drawn by the list's adapter. */
	private static void tap(ExpandableListView list, String content, int viewId) {
		// The row is built by the adapter and is not part of the list, so the click reaches only
		// listeners the adapter sets on it.
		list.getExpandableListAdapter().getGroupView(group(list, content), true, null, list).findViewById(viewId).performClick();
		idle();
	}

	private static void tapChild(ExpandableListView list, int group, int child) {
		// Packed position to flat position: the group must be expanded, or the child has no flat
		// position to click.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		idle();
	}

	/** The device stand-ins LocManage holds: the one application of a process keeps it. */
	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pull(PullToRefreshBase<?> view, boolean down) throws Exception {
		// The refresh listener is private to PullToRefreshBase; the view must have an
		// OnRefreshListener2 set, or the call below fails with a null.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (down) {
			// The listener is called directly, so no pull gesture or header animation is involved.
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** Blank text, then text over 255 characters: each shows its message. */
	private static void assertRefused(EditText input, View send, int blank, int tooLong) {
		// Two spaces count as blank, so text is checked after trimming.
		input.setText("  ");
		send.performClick();
		assertEquals(input.getContext().getString(blank), ShadowToast.getTextOfLatestToast());
		// 256 characters, one over the 255 allowed.
		input.setText(new String(new char[256]).replace('\0', 'x'));
		send.performClick();
		assertEquals(input.getContext().getString(tooLong), ShadowToast.getTextOfLatestToast());
	}

	private static List<String> likers(Store.Report report) {
		// Likes are kept in the comments list as type 2 entries, listed in store order.
		return report.comments.stream().filter(x -> x.type == 2).map(x -> x.author).collect(Collectors.toList());
	}

	private static Contacts contact(String id, String name) {
		Contacts contacts = new Contacts();
		contacts.setId(id);
		contacts.setName(name);
		return contacts;
	}

	/** Picks from the title menu's item, as the picker returns it, while the main screen is paused. */
	private static Intent follow(ActivityController<? extends Activity> c, int item, Class<?> picker, String key,
			Serializable picked) {
		c.get().findViewById(R.id.toolbar_centre_text).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent pick = nextStarted(c.get());
		assertEquals(picker.getName(), pick.getComponent().getClassName());
		// The result is delivered while paused and the screen resumed afterwards, matching the
		// order a real picker would produce.
		c.pause();
		ArrayList<Serializable> list = new ArrayList<>(List.of(picked));
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(key, list));
		c.resume();
		return pick;
	}

	/** Taps the view, checks the picker it opens and hands back its answer. */
	private static Intent pick(Activity a, int viewId, Class<?> picker, Intent answer) {
		a.findViewById(viewId).performClick();
		Intent pick = nextStarted(a);
		assertEquals(picker.getName(), pick.getComponent().getClassName());
		// Delivered without pausing; these screens handle picker answers in onActivityResult.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, answer);
		return pick;
	}

	/** The cells of the image grid: the images, then add and (with images) delete. */
	private static int cells(Activity a) {
		AdapterView<?> grid = a.findViewById(R.id.daily_gridview);
		// 0 while the grid has no adapter, so callers can wait for it to be set.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/** Taps the grid's add cell and the choice (0 camera, 1 gallery); gives what it starts. */
	private static Intent addImage(Activity a, int choice) throws Exception {
		AdapterView<?> grid = a.findViewById(R.id.daily_gridview);
		waitFor(() -> cells(a) > 0);
		// Images come first in the grid, so position bmp.size() is the add cell: with one image it
		// is position 1.
		grid.performItemClick(null, BimpTools.bmp.size(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		return nextStarted(a);
	}

	/** Types, taps the photo cell and cancels its choice, then leaves with the back button. */
	private static void leaveWithTextKept(Activity a) throws Exception {
		((EditText) a.findViewById(R.id.daily_image_text)).setText("留下的字");
		waitFor(() -> cells(a) > 0);
		((AdapterView<?>) a.findViewById(R.id.daily_gridview)).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		a.findViewById(R.id.toolbar_left_back_btn).performClick();
	}

	private static String content(Activity a) {
		return ((EditText) a.findViewById(R.id.daily_image_text)).getText().toString();
	}

	/** The edit screen's intent, as the report's detail starts it. */
	private static Intent edit(int reportId) throws Exception {
		DailyDetailActivity detail = openDetail(reportId);
		View edit = detail.findViewById(R.id.toolbar_right_button);
		waitFor(() -> edit.getVisibility() == View.VISIBLE);
		edit.performClick();
		return nextStarted(detail);
	}

	private static File writePng(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 40 by 30 PNG, so the screens can decode the file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private Store.Report addReport(String author, String content) {
		Store.Report r = new Store.Report();
		// newId() gives an id clear of the seeded reports; createtime set to now puts the report
		// first on the timeline.
		r.id = server.store().newId();
		r.author = author;
		r.teamId = 1;
		r.content = content;
		r.createtime = r.updateTime = System.currentTimeMillis();
		server.store().reports.add(r);
		return r;
	}

	private static DailyDetailActivity openDetail(int reportId) {
		TimeLine timeLine = new TimeLine();
		// Only the report id is set; the detail screen loads the rest itself.
		timeLine.setFkWorkreportId(reportId);
		return start(DailyDetailActivity.class, new Intent().putExtra("timeLine", timeLine));
	}
}
