/*
 * Reports the fixed client type "android" and the installed app's versionName, falling back to ""
 * when the package lookup fails.
 */
package com.zallevan.offcieautomation.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlatformUtil {

	/**
	 * The client type sent with a login.
	 */
	public static String getClientInfo() {
		return "android";
	}

	/**
	 * The app's versionName, or "" if the package manager does not know it.
	 */
	public static String getClientVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
