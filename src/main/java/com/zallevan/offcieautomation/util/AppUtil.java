/*
 * Starts the system installer on an apk through an ACTION_VIEW intent; FLAG_ACTIVITY_NEW_TASK lets
 * this start from a context that is not an activity.
 */
package com.zallevan.offcieautomation.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUtil {

	/**
	 * 安装应用: hands the downloaded apk to the system installer.
	 */
	public static void instanllFile(File apk, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
