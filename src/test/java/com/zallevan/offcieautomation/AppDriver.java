/*
 * server() prepares a clean run: it starts the shared stub server once, resets its data, discards
 * answers of earlier tests, closes the app's static database connection and points the app's
 * preferences at the server. The waiting helpers work together: waitForRequests polls the threads
 * for request code, and waitFor idles the main looper, where Robolectric runs the app's callbacks,
 * until a condition holds. start, nextStarted and texts drive and read screens.
 */
package com.zallevan.offcieautomation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.database.DataBase;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Store;
import stubs.TaskServer;

/**
 * Drives the app in Robolectric against the stub server, which runs in-process for the whole
 * test JVM.
 */
public class AppDriver {

	private static TaskServer server;

	/**
	 * The stub server, started once and set back to its seed. The app's database is dropped too:
	 * DataBase keeps its connection in a static field, which would outlive the test's application.
	 */
	public static TaskServer server() throws Exception {
		if (server == null) {
			server = new TaskServer();
			// Kept in a static field, so later tests reuse this server and only reset it.
			server.start(0);
		}
		// Reset on every call, so test data must be added after server(), or after signIn, which
		// calls it.
		server.reset();
		dropAnswersOfEarlierTests();
		Field db = DataBase.class.getDeclaredField("db");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((SQLiteDatabase) db.get(null)).close();
			db.set(null, null);
		}
		// Written with commit, which saves before returning, so the URL is in place when a screen
		// reads it.
		MyApplication.getPref().edit().putString("serverURL", server.getUrl()).commit();
		return server;
	}

	/** Waits until no request is out; their answers are then queued on the main looper. */
	public static void waitForRequests() throws Exception {
		// Waits up to 10 seconds, checking every 20 ms. On timeout it returns without error, so a
		// hung request shows up only through a later failing check.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream()
				.anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName()
						.startsWith(HttpProtocolService.class.getName())))) {
			Thread.sleep(20);
		}
	}

	/**
	 * Requests of an earlier test may still be out: waits for them and drops their answers, which
	 * would otherwise reach this test's screens.
	 */
	private static void dropAnswersOfEarlierTests() throws Exception {
		// Waiting first matters: a request still out after the clear below would post its answer
		// later, and that answer would survive.
		waitForRequests();
		// mainHandler is a static field; removeCallbacksAndMessages(null) removes everything
		// queued on it.
		Field handler = HttpProtocolService.class.getDeclaredField("mainHandler");
		handler.setAccessible(true);
		((Handler) handler.get(null)).removeCallbacksAndMessages(null);
	}

	/** As after a login of the seed user: a token the server knows and the saved preferences. */
	public static void signIn(String userid) throws Exception {
		// server() resets the store before the user is looked up. Example: userid u1 gives the
		// token token-u1, which the server knows and the app saves as currenttoken.
		Store.User user = server().store().user(userid);
		server.store().tokens.put("token-" + userid, userid);
		MyApplication.getPref().edit().putString("currenttoken", "token-" + userid)
				.putString("userid", userid).putString("username", user.username)
				.putInt("id", user.id).putBoolean("remmberloginstatus", true).commit();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// setup() takes the activity through create, start and resume and makes it visible; idle
		// then runs what those steps queued on the main looper.
		T activity = controller.setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while requests run on their threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check, so answers queued since the last pass are
			// handled. The check runs at least once, even if the time is already up.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The next activity the given one started. */
	public static Intent nextStarted(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is returned only once.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The texts of the visible text views under the view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// GONE and INVISIBLE views are both skipped, along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Any TextView subclass counts, such as buttons and edit fields. The order is
			// depth-first, with a view before its children.
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	public static List<String> texts(Activity activity) {
		// Starts at the decor view, so texts outside the content view are included too.
		return texts(activity.getWindow().getDecorView());
	}
}
