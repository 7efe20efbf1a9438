/*
 * File helpers rooted in the cache folder from getCacheFilePath, where downloads, photos, images
 * and format copies each get their own subfolder, made on demand. The other helpers turn a picked
 * image uri into a path, open a file by its extension's MIME type, tell the media scanner about a
 * file, and delete a folder tree.
 */
package com.zallevan.offcieautomation.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.zallevan.offcieautomation.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * The app's own cache folder (external if there is one): no storage permission is needed.
	 */
	public static String getCacheFilePath() {
		Context context = MyApplication.getContext();
		File dir = context.getExternalCacheDir();
		// The external cache can be null when shared storage is unavailable, so the internal cache
		// is the fallback.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getPath();
	}

	/**
	 * A file named after the url's last segment under the cache folder's "apk" folder, which is
	 * where AttachmentCheck looks for an attachment already downloaded.
	 */
	public static File getAppDownloadFile(String url) {
		// For example, "files/app.apk" gives cache/apk/app.apk; a url ending in "/" still takes
		// the last non-empty segment, because split drops trailing empty strings.
		String[] nameStrs = url.split("/");
		File file = new File(getCacheFilePath() + "/apk/" + nameStrs[nameStrs.length - 1]);
		// mkdirs is harmless when the folder already exists; its result is not checked.
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Update apks share the download folder and naming, so an update and an attachment with the
	 * same file name overwrite each other.
	 */
	public static File getAppUpdateFile(String url) {
		return getAppDownloadFile(url);
	}

	/**
	 * A new file for the camera to write a photo into.
	 */
	public static File getTempPhotoFile() {
		File dir = new File(getCacheFilePath() + "/photo");
		dir.mkdirs();
		// The file is named by the current millisecond, for example 1700000000000.jpg.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Saves the bitmap as a jpg in the cache's "image" folder and returns its path. A blank name
	 * gives a new unique name.
	 */
	public static String storeImageToFile(Context context, String name, Bitmap bitmap)
			throws IOException {
		File dir = new File(getCacheFilePath() + "/image");
		dir.mkdirs();
		File file;
		// A blank name gets a unique file such as img123.jpg from createTempFile; a given name
		// overwrites any existing name.jpg.
		if (StringUtil.isBlank(name)) {
			file = File.createTempFile("img", ".jpg", dir);
		} else {
			file = new File(dir, name + ".jpg");
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG at quality 90; the finally block closes the stream even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/**
	 * Keeps a copy of a picked image's bitmap in the cache's "formats" folder as name.JPEG.
	 */
	public static void saveBitmap(Bitmap bm, String name, Context context) {
		File dir = new File(getCacheFilePath() + "/formats");
		dir.mkdirs();
		try {
			// The upper-case ".JPEG" extension is part of the name, and an existing file of that
			// name is replaced; an IOException is only printed.
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the media scanner about a new photo.
	 */
	public static void refreshImageFile(Context context, File file) {
		if (file != null) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(file)));
		}
	}

	/**
	 * The file path behind a picked image's uri, or null.
	 */
	public static String getPath(Context context, Uri uri) {
		// A file uri already holds the path; any other uri is queried for MediaStore's DATA
		// column, and only the first row is read, so no row gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Opens the file in an app that views its type (found from the extension).
	 */
	public static void openFile(File file, boolean newTask) {
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// This uses the application context, and Android generally needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity from one, so callers normally pass newTask as true.
		MyApplication.getContext().startActivity(intent);
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteDir(File dir) {
		// Children are deleted first because a folder must be empty to delete; for a plain file
		// listFiles returns null, so the file is deleted directly. Failed deletes are ignored.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		dir.delete();
	}
}
