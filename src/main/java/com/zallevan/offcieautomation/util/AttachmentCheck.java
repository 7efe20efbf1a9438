/*
 * Opens an attachment from the local cache when it is there; otherwise it downloads the file
 * through DownlaodFile while showing a notification and a progress dialog that the user cannot
 * dismiss. onDownlaodUpdate is registered for the URL, drives both indicators and opens the file
 * once the download finishes.
 */
package com.zallevan.offcieautomation.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

import com.zallevan.offcieautomation.protocol.result.Attachment;
import com.zallevan.offcieautomation.server.impl.DownlaodFile;
import com.zallevan.offcieautomation.server.impl.DownlaodFile.OnDownlaodUpdate;
import com.zallevan.offcieautomation.service.FileDownloadService;
import com.zallevan.offcieautomation.widget.DownlaodNotify;

import java.io.File;

public class AttachmentCheck {

	private Context mContext;
	private DownlaodNotify downlaodNotify;

	private ProgressDialog forceUpdatePrgDlg;

	public OnDownlaodUpdate onDownlaodUpdate = new OnDownlaodUpdate() {

		@Override
		public void progressUpdate(int state, int present, String url) {
			downlaodNotify.updateDownloadNotify(present);
			if (forceUpdatePrgDlg != null) {
				forceUpdatePrgDlg.setProgress(present);
			}
			// A failed download closes the dialog, which the user can't close.
			if (state == FileDownloadService.STATUS_ERROR) {
				downlaodNotify.removeDownloadNotify();
				if (forceUpdatePrgDlg != null) {
					forceUpdatePrgDlg.dismiss();
				}
			}
		}

		@Override
		public void downloadFinish(File file, String url) {
			downlaodNotify.removeDownloadNotify();
			if (forceUpdatePrgDlg != null) {
				forceUpdatePrgDlg.dismiss();
			}

			FileUtil.openFile(file, true);
		}
	};

	public AttachmentCheck(Context context) {
		mContext = context;
		downlaodNotify = new DownlaodNotify(mContext);
	}

	public void attachmentIsExist(Attachment info, String url) {
		// The last path segment becomes the file name, so "a/b/report.pdf" gives "report.pdf";
		// split drops trailing empty strings, so a URL ending in "/" still yields its last
		// non-empty segment.
		String[] nameStrs = url.split("/");
		String name = nameStrs[nameStrs.length - 1];
		String filePath = FileUtil.getCacheFilePath() + "/apk/" + name;
		boolean b = FileUtil.fileIsExists(filePath);
		File file = new File(filePath);
		// Only this cache path is checked, while the download target comes from
		// FileUtil.getAppDownloadFile(url).
		if (b) {
			FileUtil.openFile(file, true);
		} else {
			downloadAttachment(info, url);
		}
	}

	public void downloadAttachment(Attachment info, String url) {
		downlaodNotify.addDownloadNotify(info.getDoc_name());
		DownlaodFile.requestUpdateProgress(url, onDownlaodUpdate);
		File downloadFile = FileUtil.getAppDownloadFile(url);
		DownlaodFile.downloadFile(url, downloadFile);
		showForceProgress(info);
	}

	private void showForceProgress(Attachment info) {
		forceUpdatePrgDlg = new ProgressDialog(mContext);
		forceUpdatePrgDlg.setTitle(info.getDoc_name());
		forceUpdatePrgDlg.setCancelable(false);
		forceUpdatePrgDlg.setCanceledOnTouchOutside(false);
		forceUpdatePrgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		forceUpdatePrgDlg.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back presses are swallowed, so only a finish or error callback closes the
				// dialog.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		});
		forceUpdatePrgDlg.show();
	}

}
