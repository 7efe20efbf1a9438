/*
 * Reads and writes the app's settings in its private preferences file. Each getter returns a fixed
 * default when its key is missing: empty text, 0 for the id, or a built-in server url.
 */
package com.zallevan.offcieautomation.constants;

import com.zallevan.offcieautomation.base.MyApplication;

/**
 * 偏好设置: the values kept in the preferences file smartofficepreferences.
 */
public class PrefName {

	public static String getServerUrl() {
		return MyApplication.getPref().getString("serverURL", "https://server.example/taskreport");
	}

	public static String getToken() {
		return MyApplication.getPref().getString("currenttoken", "");
	}

	public static String getCurrUserId() {
		return MyApplication.getPref().getString("userid", "");
	}

	public static String getCurrUserName() {
		return MyApplication.getPref().getString("username", "");
	}

	public static int getId() {
		return MyApplication.getPref().getInt("id", 0);
	}

	public static String getUserPhoto() {
		return MyApplication.getPref().getString("userPhoto", "");
	}

	/**
	 * Contact photo urls are absolute, so they take no prefix.
	 */
	public static String getPhotoUrl() {
		return "";
	}

	/**
	 * The server's root: attachment urls are paths from it.
	 */
	public static String getPort() {
		String url = getServerUrl();
		// Drops the last path segment, so a server url ending in a /taskreport segment yields
		// everything before that slash. A url with no slash makes substring(0, -1) throw.
		return url.substring(0, url.lastIndexOf('/'));
	}

	public static void setNewVersionHasDownlaod(boolean hasDownlaod) {
		// commit writes synchronously, so the flag is stored by the time this returns.
		MyApplication.getPref().edit().putBoolean("newVersionHasDownlaod", hasDownlaod).commit();
	}
}
