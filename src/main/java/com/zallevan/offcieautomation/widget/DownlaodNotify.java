/*
 * Shows an ongoing status-bar notification with a custom progress layout during a download,
 * updates its percentage, and cancels it. addDownloadNotify must run first, because
 * updateDownloadNotify reuses the Notification and RemoteViews it creates.
 */
package com.zallevan.offcieautomation.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.zallevan.officeautomation.R;

/**
 * 下载新版本时的通知栏处理
 */
public class DownlaodNotify {
	private Context mContext;
	private Notification notification;
	private NotificationManager nm;
	private RemoteViews views;

	private int notifyId;

	public DownlaodNotify(Context context) {
		mContext = context;
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A random id from 0 to 99999, kept for this instance, so each update replaces the same
		// entry.
		notifyId = (int) (Math.random() * 100000);
	}

	@SuppressWarnings("deprecation")
	public void addDownloadNotify(String fileName) {
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = fileName + " "
				+ mContext.getString(R.string.downloading);
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// The ongoing flag stops the user from clearing it; removeDownloadNotify cancels it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		views = new RemoteViews(mContext.getPackageName(),
				R.layout.app_update);
		notification.contentView = views;
		nm.notify(notifyId, notification);
	}

	/**
	 * progress is out of 100: 42 shows "42%" and a bar filled 42/100.
	 */
	public void updateDownloadNotify(int progress) {
		views.setTextViewText(R.id.tvProcess, progress + "%");
		views.setProgressBar(R.id.pbDownload, 100, progress, false);
		notification.contentView = views;
		nm.notify(notifyId, notification);
	}

	public void removeDownloadNotify() {
		nm.cancel(notifyId);
	}
}
