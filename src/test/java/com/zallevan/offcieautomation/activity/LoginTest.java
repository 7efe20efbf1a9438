/*
 * Drives the app's login paths on Robolectric against a local TaskServer and checks the
 * preferences the app writes. Each test seeds the shared preferences, starts HomeActivity,
 * NewLoginActivity or LoginActivity through AppDriver's start, and follows the intents those
 * screens queue with assertStarted and nextStarted. The server's store shows which tokens were
 * issued and which messages were marked read. installHelper and helperAnswers act as the other app
 * in a WaferLoginActivity round trip, so a test calls installHelper before starting the screen and
 * helperAnswers after it.
 */
package com.zallevan.offcieautomation.activity;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.offcieautomation.activity.mine.AttentionFragmentActivity;
import com.zallevan.offcieautomation.activity.task.TaskDetailActivity;
import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.officeautomation.R;
import com.zallevan.wfauthorize.authorize.WaferLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TaskServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Taken fresh from AppDriver in setUp; its store maps issued tokens to user ids, and tests
	 * read that map to see which login the app performed.
	 */
	private TaskServer server;
	/**
	 * The application's own preferences object, so what a test writes here is exactly what
	 * HomeActivity and the login screens read when they start.
	 */
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		server = server();
		pref = MyApplication.getPref();
	}

	/**
	 * Starting happens after asynchronous work, so waitFor polls until an intent is queued before
	 * the class name is compared. peek leaves the intent in the queue, so a later nextStarted or
	 * getNextStartedActivity still finds it.
	 */
	private void assertStarted(Activity from, Class<?> cls) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(cls.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
	}

	private EditText edit(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	@Test
	public void startWithNothingSavedOpensTheLoginScreen() throws Exception {
		// With no token, remembered login or server URL saved, HomeActivity has nothing to log in
		// with.
		pref.edit().clear().commit();
		HomeActivity home = start(HomeActivity.class, new Intent());
		assertStarted(home, NewLoginActivity.class);
	}

	@Test
	public void loginWithTheTypedServerUrlFillsContactsAndOpensTheMainScreen() throws Exception {
		pref.edit().clear().commit();
		NewLoginActivity login = start(NewLoginActivity.class, new Intent());
		View logo = login.findViewById(R.id.home_logo_iv);
		EditText url = edit(login, R.id.login_server_url);
		// The URL field stays GONE after two long presses and turns VISIBLE on the third, so the
		// number of presses matters.
		logo.performLongClick();
		logo.performLongClick();
		assertEquals(View.GONE, url.getVisibility());
		logo.performLongClick();
		assertEquals(View.VISIBLE, url.getVisibility());
		// Typing the test server's address makes the login go there rather than to any saved URL.
		url.setText(server.getUrl());
		edit(login, R.id.user_id).setText("zhangsan@example.com");
		edit(login, R.id.password).setText("123456");
		login.findViewById(R.id.sign_in_button).performClick();
		// The loading dialog is already showing when performClick returns, before the main screen
		// is awaited.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertStarted(login, AttentionFragmentActivity.class);
		assertEquals("zhangsan", pref.getString("userid", ""));
		assertEquals("张三", pref.getString("username", ""));
		assertEquals(1, pref.getInt("id", 0));
		// The saved currenttoken must be a token the server issued to zhangsan, not merely some
		// non-empty value.
		assertEquals("zhangsan", server.store().tokens.get(pref.getString("currenttoken", "")));
		assertEquals(server.getUrl(), pref.getString("serverURL", ""));
		// Login also fills the local contact table, so a colleague's name resolves without any
		// further request.
		assertEquals("李四", new ContactDataUpdate(login).getNameById("lisi"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyPasswordSendsNothing() throws Exception {
		pref.edit().putString("serverURL", server.getUrl()).commit();
		NewLoginActivity login = start(NewLoginActivity.class, new Intent());
		edit(login, R.id.user_id).setText("zhangsan@example.com");
		// Pressing Done with an empty password starts no request, so no loading dialog ever
		// appears.
		edit(login, R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNull(ShadowDialog.getLatestDialog());
		edit(login, R.id.password).setText("wrong-one");
		login.findViewById(R.id.sign_in_button).performClick();
		// The dialog closes only once the server's refusal has arrived and been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The toast repeats the server's message text as sent.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(server.store().tokens.isEmpty());
	}

	/** Logs in as zhangsan on the login screen, with "Remember me" ticked or not, and takes the main screen it opens. */
	private void logIn(Activity login, boolean remember) throws Exception {
		((CheckBox) login.findViewById(R.id.loging_remmber_user_checkbox)).setChecked(remember);
		edit(login, R.id.user_id).setText("zhangsan@example.com");
		edit(login, R.id.password).setText("123456");
		login.findViewById(R.id.sign_in_button).performClick();
		// Consumes the main-screen intent that assertStarted only peeked.
		assertStarted(login, AttentionFragmentActivity.class);
		nextStarted(login);
	}

	@Test
	public void thePasswordIsKeptOnlyForRememberMeWhoseNextStartLogsInAgain() throws Exception {
		logIn(start(NewLoginActivity.class, new Intent()), false);
		// Without "Remember me" no password is stored, and the same holds for LoginActivity on the
		// next line.
		assertEquals("", pref.getString("userpasswd", ""));
		logIn(start(LoginActivity.class, new Intent()), false);
		assertEquals("", pref.getString("userpasswd", ""));

		logIn(start(NewLoginActivity.class, new Intent()), true);
		// Once "Remember me" has stored the password, HomeActivity skips the login screen and
		// opens the main screen directly.
		assertStarted(start(HomeActivity.class, new Intent()), AttentionFragmentActivity.class);
	}

	/** As after a login with "Remember me": a saved token, user id and password. */
	private void remembered(String password) {
		// The token "old" is not one the server issued, so a test that checks currenttoken
		// afterwards shows that a fresh login happened with the saved id and password.
		pref.edit().putString("currenttoken", "old").putBoolean("remmberloginstatus", true)
				.putString("fullUserid", "zhangsan@example.com").putString("userpasswd", password).commit();
	}

	@Test
	public void startAfterARememberedLoginLogsInAgain() throws Exception {
		remembered("123456");
		HomeActivity home = start(HomeActivity.class, new Intent());
		assertStarted(home, AttentionFragmentActivity.class);
		assertEquals("zhangsan", server.store().tokens.get(pref.getString("currenttoken", "")));
	}

	@Test
	public void refusedOrFailedAutomaticLoginShowsWhyThenTheLoginScreen() throws Exception {
		// A saved password that no longer matches makes the automatic login fail on the server's
		// side.
		remembered("changed");
		HomeActivity home = start(HomeActivity.class, new Intent());
		assertStarted(home, NewLoginActivity.class);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		nextStarted(home);

		// A path the server does not serve makes the request fail rather than be refused, so the
		// app shows its own login_failed text instead of a server message.
		pref.edit().putString("serverURL", server.getUrl() + "/gone").commit();
		home = start(HomeActivity.class, new Intent());
		assertStarted(home, NewLoginActivity.class);
		assertEquals(home.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
	}

	/** The office-helper app, another program, installed here. */
	private void installHelper() {
		// Registers a package under the helper's name with the shadow package manager, so the app
		// finds the helper installed.
		PackageInfo helper = new PackageInfo();
		helper.packageName = "com.zallevan.officehelper";
		helper.versionName = "2.0.12";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(helper);
	}

	/** The helper answers the caller's request with this token. */
	private void helperAnswers(Activity caller, String token) {
		// getNextStartedActivity removes the intent; it has to be the WaferLoginActivity that
		// forwards the request.
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(WaferLoginActivity.class.getName(), started.getComponent().getClassName());
		// setup() takes the proxy through create, start and resume, and along the way it sends its
		// request to the helper.
		WaferLoginActivity proxy = Robolectric.buildActivity(WaferLoginActivity.class, started).setup().get();
		Intent ask = shadowOf(proxy).getNextStartedActivityForResult().intent;
		shadowOf(proxy).getNextStartedActivity();
		// The forwarded request is addressed to the helper's package.
		assertEquals("com.zallevan.officehelper", ask.getPackage());
		// Returns RESULT_OK with the auth JSON the proxy expects: a user object holding the token
		// and the full userid.
		shadowOf(proxy).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(WaferLoginActivity.EXTRA_AUTH_INFO,
				"{\"user\":{\"token\":\"" + token + "\",\"userid\":\"zhangsan@example.com\"}}"));
	}

	@Test
	public void savedTokenWithoutPasswordAsksTheOfficeHelper() throws Exception {
		// Leaves a saved login with no password, which is the case HomeActivity hands to the
		// helper.
		signIn("zhangsan");
		installHelper();
		HomeActivity home = start(HomeActivity.class, new Intent());
		// "token-zhangsan" is the token the test server maps to zhangsan, so this answer matches
		// the saved login.
		helperAnswers(home, "token-zhangsan");
		// The welcome: the logo fades; at the fade's end (a frame Robolectric doesn't draw) the title shows.
		View logo = home.findViewById(R.id.home_logo_layout);
		assertEquals(View.INVISIBLE, logo.getVisibility());
		// Asking for the transformation 1000 ms after the current animation time carries the fade
		// past its end, which runs the end listener that sets the title.
		logo.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, new Transformation());
		assertEquals(home.getString(R.string.welcome_title), ((TextView) home.findViewById(R.id.home_name_tv)).getText().toString());
		assertStarted(home, AttentionFragmentActivity.class);

		home = start(HomeActivity.class, new Intent());
		// A helper token that differs from the saved one is refused, and the app falls back to the
		// login screen.
		helperAnswers(home, "another-token");
		assertStarted(home, NewLoginActivity.class);

		// A last login 8 days ago (8 × 24 × 3600 × 1000 = 691,200,000 ms, computed as a long
		// because of 1000L) sends the user to the login screen even though the helper's token
		// matches.
		pref.edit().putLong("lastLoginTime", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
		home = start(HomeActivity.class, new Intent());
		helperAnswers(home, "token-zhangsan");
		assertStarted(home, NewLoginActivity.class);
	}

	@Test
	public void missingOfficeHelperShowsItsErrorCodeThenTheLoginScreen() throws Exception {
		signIn("zhangsan");
		HomeActivity home = start(HomeActivity.class, new Intent());
		// Without installHelper the helper cannot be found, and the toast shows "1" before the
		// login screen opens.
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		assertStarted(home, NewLoginActivity.class);
	}

	@Test
	public void loginThroughTheOfficeHelperFromTheLoginScreen() throws Exception {
		signIn("zhangsan");
		// With the token and username removed, only the helper's answer can fill them in.
		pref.edit().remove("currenttoken").remove("username").commit();
		installHelper();
		NewLoginActivity login = start(NewLoginActivity.class, new Intent());
		edit(login, R.id.login_server_url).setText(server.getUrl());
		// This layout starts the helper round trip from the login screen rather than the password
		// form.
		login.findViewById(R.id.login_new_ly).performClick();
		helperAnswers(login, "token-zhangsan");
		assertStarted(login, AttentionFragmentActivity.class);
		assertEquals("张三", pref.getString("username", ""));
		assertEquals("token-zhangsan", pref.getString("currenttoken", ""));
	}

	/**
	 * A fresh instance for each test; backkey carries the linked item's type, teamId, taskId and
	 * f_id as comma-separated pairs.
	 */
	private final Intent link = new Intent(Intent.ACTION_VIEW,
			Uri.parse("officeauto://open?backkey=type=task,teamId=2,taskId=4,f_id=4"));

	@Test
	public void notificationLinkMarksTheMessageReadAndOpensItsScreen() throws Exception {
		remembered("123456");
		HomeActivity home = start(HomeActivity.class, link);
		assertStarted(home, AttentionFragmentActivity.class);
		// The read flag on the server's message is set asynchronously, so the test polls for it.
		waitFor(() -> server.store().messages.get(1).is_read == 1);
		Intent main = shadowOf(home).getNextStartedActivity();
		Bundle linkBundle = main.getBundleExtra("linkBundle");
		// The link's data travels in linkBundle; msgFlag "1" is the value this link produces.
		assertEquals("1", linkBundle.getString("msgFlag"));
		// create() alone is enough, because the main screen acts on linkBundle in onCreate by
		// starting TaskDetailActivity.
		AttentionFragmentActivity attention = Robolectric.buildActivity(AttentionFragmentActivity.class, main).create().get();
		Intent detail = shadowOf(attention).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertNotNull(detail.getSerializableExtra("task"));
	}

	@Test
	public void notificationLinkWhileLoggedOutOpensItsScreenAfterTheLogin() throws Exception {
		pref.edit().clear().putString("serverURL", server.getUrl()).commit();
		HomeActivity home = start(HomeActivity.class, link);
		assertStarted(home, NewLoginActivity.class);
		// Starting the login screen with the intent HomeActivity queued carries the link's extras
		// through the login.
		NewLoginActivity login = start(NewLoginActivity.class, nextStarted(home));
		edit(login, R.id.user_id).setText("zhangsan@example.com");
		edit(login, R.id.password).setText("123456");
		login.findViewById(R.id.sign_in_button).performClick();
		assertStarted(login, AttentionFragmentActivity.class);
		AttentionFragmentActivity attention = Robolectric.buildActivity(AttentionFragmentActivity.class, nextStarted(login)).create().get();
		Intent detail = nextStarted(attention);
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		start(TaskDetailActivity.class, detail);
		// In this path the read flag is awaited only after TaskDetailActivity has started.
		waitFor(() -> server.store().messages.get(1).is_read == 1);
	}

	@Test
	public void loginActivityLogsInAndAnswersAnotherAppWithOk() throws Exception {
		pref.edit().clear().putString("serverURL", server.getUrl()).commit();
		// With isAuthorLogin set, a successful login finishes with RESULT_OK instead of opening
		// the main screen.
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("isAuthorLogin", true));
		edit(login, R.id.user_id).setText("lisi@example.com");
		edit(login, R.id.password).setText("123456");
		login.findViewById(R.id.sign_in_button).performClick();
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("lisi", pref.getString("userid", ""));

		// No user id is typed, so the screen fills it in itself, here from lisi's earlier login.
		login = start(LoginActivity.class, new Intent());
		edit(login, R.id.password).setText("123456");
		login.findViewById(R.id.sign_in_button).performClick();
		assertStarted(login, AttentionFragmentActivity.class);
	}
}
