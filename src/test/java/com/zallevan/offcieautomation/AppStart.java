/*
 * The launcher activity's class is loaded by name from the launch intent and built with that
 * intent. After each screen, the run waits for that screen to start another activity and builds
 * it, stopping after five screens or when no new activity starts within waitFor's ten seconds. A
 * login screen is recognised by having both a sign-in button and login_new_ly.
 */
package com.zallevan.offcieautomation;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.officeautomation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from the manifest's launcher against the stub server and prints
 * each screen it shows. Not a test: run it with -Dtest=AppStart (see the README); -Duser and
 * -Dpassword log in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		String url = server().getUrl();
		// Cleared after server() has written serverURL, so the app starts with no saved login and
		// no server address.
		MyApplication.getPref().edit().clear().commit();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		for (int screens = 0; activity != null && screens < 5; screens++) {
			idle();
			System.out.println("screen: " + activity.getClass().getName() + " " + texts(activity));
			// Runs only when -Duser is set. The stub server's URL is typed into the server field
			// so the login goes to it.
			if (System.getProperty("user") != null && activity.findViewById(R.id.sign_in_button) != null
					&& activity.findViewById(R.id.login_new_ly) != null) {
				((EditText) activity.findViewById(R.id.login_server_url)).setText(url);
				((EditText) activity.findViewById(R.id.user_id)).setText(System.getProperty("user"));
				((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password"));
				activity.findViewById(R.id.sign_in_button).performClick();
			}
			final Activity shown = activity;
			try {
				// peek leaves the intent queued; getNextStartedActivity below then takes it.
				waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
			} catch (AssertionError e) {
				// A screen that starts nothing ends the run without a failure.
				return;
			}
			Intent next = shadowOf(shown).getNextStartedActivity();
			// The earlier activity is left as it is; only the newest one is printed and driven.
			activity = Robolectric.buildActivity(Activity.class.getClassLoader()
					.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}
}
