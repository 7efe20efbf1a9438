package com.zallevan.offcieautomation.activity;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void startWithNothingSavedOpensTheLoginScreen() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent());
		assertEquals(NewLoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}
}
