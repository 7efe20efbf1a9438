/*
 * Starts file downloads by handing the URL and target path to FileDownloadService in an Intent. A
 * static map keyed by string holds one listener per key. Progress and finish calls find the
 * listener by URL, so a listener is only reached if it was registered under that exact URL. The
 * finish call drops the entry, so hadDownloading is true from registration until finish.
 */
package com.zallevan.offcieautomation.server.impl;

import android.content.Context;
import android.content.Intent;

import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.service.FileDownloadService;
import com.zallevan.offcieautomation.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownlaodFile {

	private static final Map<String, OnDownlaodUpdate> downloadPool = new HashMap<String, DownlaodFile.OnDownlaodUpdate>();

	/**
	 * The target File comes from FileUtil using only the url, and the call is then handed to the
	 * two-argument overload.
	 */
	public static void downloadFile(String url) {
		File installFile = FileUtil.getAppDownloadFile(url);
		downloadFile(url, installFile);
	}

	public static void downloadFile(String url, File installFile) {
		Context ctx = MyApplication.getContext();
		Intent intent = new Intent(ctx, FileDownloadService.class);
		intent.putExtra("url", url);
		// The service gets the path as a String extra under "file", not the File itself.
		intent.putExtra("file", installFile.getPath());
		// Registers no listener itself; a caller wanting progress must call requestUpdateProgress
		// with the same url as key.
		ctx.startService(intent);
	}

	public static void onFileDownloadUpdate(String url, int status, int percent) {
		// An update for a url with no listener is dropped without error.
		OnDownlaodUpdate onDownlaodUpdate = downloadPool.get(url);
		if (onDownlaodUpdate != null) {
			onDownlaodUpdate.progressUpdate(status, percent, url);
		}
	}

	public static void onFileDownloadFinish(String url, File local) {
		OnDownlaodUpdate onDownlaodUpdate = downloadPool.get(url);
		if (onDownlaodUpdate != null) {
			onDownlaodUpdate.downloadFinish(local, url);
		}
		// Runs even when no listener was found, so a later registration under the same url will
		// not see this finish.
		downloadPool.remove(url);
	}

	public static void requestUpdateProgress(String id, OnDownlaodUpdate onDownlaodUpdate) {
		// A null id registers nothing; a repeat id replaces the earlier listener, since only one
		// is kept per key.
		if (id != null) {
			// Replace any listener already registered for this id
			if (downloadPool.containsKey(id)) {
				downloadPool.remove(id);
			}
			downloadPool.put(id, onDownlaodUpdate);
		}
	}

	public static boolean isWaiting(String id) {
		return false;
	}

	public static boolean hadDownloading(String id) {
		return downloadPool.containsKey(id);
	}

	public static void cancelInstall(String string) {
	}

	public interface OnDownlaodUpdate {
		void progressUpdate(int status, int percent, String id);

		void downloadFinish(File file, String id);
	}
}
