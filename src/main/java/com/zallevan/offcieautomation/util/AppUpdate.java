/*
 * Checks the server for a newer Android build, asks the user to install it, downloads the package
 * and launches its installer. checkNewVersion sends the request, and getNewVersionResult compares
 * versions with isNeedUpdate before opening popNewVersionDailog. That dialog's start button calls
 * updateNewVewsion, which registers onDownlaodUpdate with DownlaodFile and begins the download.
 * When the file arrives, the listener installs it, sets the needAutoLogin preference and kills the
 * process. For forced versions, every way out of the dialogs leads to showStopAlert, whose confirm
 * button also quits. The static methods compare the running version with the one last saved in
 * preferences, so the first launch after an update can be detected.
 */
package com.zallevan.offcieautomation.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.KeyEvent;

import com.zallevan.offcieautomation.base.MyApplication;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.constants.ProtocolType;
import com.zallevan.offcieautomation.protocol.result.AppVersionInfo;
import com.zallevan.offcieautomation.protocol.result.AppVersionResult;
import com.zallevan.offcieautomation.protocol.send.CheckNewVersion;
import com.zallevan.offcieautomation.server.RequestResult;
import com.zallevan.offcieautomation.server.impl.DownlaodFile;
import com.zallevan.offcieautomation.server.impl.DownlaodFile.OnDownlaodUpdate;
import com.zallevan.offcieautomation.server.impl.HttpProtocolService;
import com.zallevan.offcieautomation.widget.DownlaodNotify;
import com.zallevan.officeautomation.R;

import java.io.File;
import java.lang.reflect.Field;

public class AppUpdate {

	private static final String APP_FILE_TYPE = "android";

	private Context mContext;
	/**
	 * When false, the "no new version", failure and error messages are suppressed; setShowToast
	 * sets it for silent checks.
	 */
	private boolean showToast = true;
	private DownlaodNotify downlaodNotify;

	/**
	 * Non-null only while a forced update is downloading; the progress and finish callbacks update
	 * or dismiss it only in that case.
	 */
	private ProgressDialog forceUpdatePrgDlg;

	private RequestResult getNewVersionResult = new RequestResult() {

		@Override
		public void onSuccess(Object object) {
			AppVersionResult versionResult = (AppVersionResult) object;
			final AppVersionInfo info = versionResult.getData().getResObj();
			// Example: an installed 1.2.3 and a server 1.2.10 give true, so the dialog opens.
			if (isNeedUpdate(info.getVersionNo())) {
				String url = info.getAndroidInstallUrl();
				popNewVersionDailog(info, url);

			} else {
				if (showToast) {
					Util.sendToast(mContext, mContext.getString(R.string.setting_about_update_no_new_version));
				}
			}
		}

		@Override
		public void onFailure(CharSequence failure) {
			if (showToast) {
				Util.sendToast(mContext, failure);
			}
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			if (showToast) {
				Util.print(error);
			}
		}
	};

	public OnDownlaodUpdate onDownlaodUpdate = new OnDownlaodUpdate() {

		@Override
		public void progressUpdate(int state, int present, String url) {
			// Every status, including waiting and error, moves the notification to the reported
			// percentage.
			downlaodNotify.updateDownloadNotify(present);
			if (forceUpdatePrgDlg != null) {
				forceUpdatePrgDlg.setProgress(present);
			}
		}

		@Override
		public void downloadFinish(File file, String url) {
			PrefName.setNewVersionHasDownlaod(true);
			downlaodNotify.removeDownloadNotify();
			if (forceUpdatePrgDlg != null) {
				forceUpdatePrgDlg.dismiss();
			}

			// The process ends right after the installer starts, and the auto-login flag is
			// written before that so the next launch can log in.
			AppUtil.instanllFile(file, mContext);
			signAutoLogin();
			quitApp();
		}
	};

	public AppUpdate(Context context) {
		mContext = context;
		downlaodNotify = new DownlaodNotify(mContext);
	}

	public void setShowToast(boolean show) {
		showToast = show;

	}

	public void checkNewVersion() {
		// Cleared so that a progress dialog left over from an earlier forced update is not driven
		// by this check's download.
		forceUpdatePrgDlg = null;

		CheckNewVersion checkNewVersion = new CheckNewVersion();
		checkNewVersion.setClientType(APP_FILE_TYPE);

		String url = PrefName.getServerUrl() + "/version/lastVersionWithPlatform";
		HttpProtocolService.sendProtocol(url, checkNewVersion, "POST", ProtocolType.NEWVERSION,
				getNewVersionResult);
	}

	public void updateNewVewsion(AppVersionInfo info, String url) {
		// Reset before the download starts, so the flag becomes true only in downloadFinish.
		PrefName.setNewVersionHasDownlaod(false);
		downlaodNotify.addDownloadNotify(mContext.getString(R.string.app_name));
		DownlaodFile.requestUpdateProgress(url, onDownlaodUpdate);
		File downloadFile = FileUtil.getAppUpdateFile(url);
		DownlaodFile.downloadFile(url, downloadFile);
		if (info.isForce()) {
			showForceProgress(info);
		}
	}

	private void showForceProgress(AppVersionInfo info) {
		forceUpdatePrgDlg = new ProgressDialog(mContext);
		forceUpdatePrgDlg.setTitle(info.getVersionNo());
		forceUpdatePrgDlg.setCancelable(false);
		forceUpdatePrgDlg.setCanceledOnTouchOutside(false);
		forceUpdatePrgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		forceUpdatePrgDlg.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed and turned into the stop prompt, because the dialog itself
				// cannot be cancelled.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					showStopAlert();
					return true;
				}
				return false;
			}
		});
		forceUpdatePrgDlg.show();
	}

	/**
	 * Confirming ends the whole process; the negative button only closes this alert and leaves the
	 * calling dialog up.
	 */
	private void showStopAlert() {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.stop_force_upgrade_alert)
				.setPositiveButton(mContext.getText(android.R.string.ok), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitApp();
					}
				}).setNegativeButton(mContext.getText(android.R.string.cancel), null).show();
	}

	protected void popNewVersionDailog(final AppVersionInfo info, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.setting_about_update_found_new_version) + info.getVersionNo());
		builder.setMessage(mContext.getString(R.string.setting_about_update_description_title) + info.getUpdateNote());
		builder.setPositiveButton(mContext.getString(R.string.setting_about_update_start), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateNewVewsion(info, url);
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.setting_about_update_later), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (info.isForce()) {
					try {
						// Setting the private mShowing field of the dialog's superclass to false
						// makes the framework's dismiss after this click a no-op, so the forced
						// dialog stays on screen behind the stop alert. If the reflection fails,
						// the trace is printed and the alert still appears.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showStopAlert();
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		if (info.isForce()) {
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Any key press, not only back, opens the stop alert; returning false passes
					// the key on to default handling, which cannot cancel this dialog.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						showStopAlert();
					}
					return false;
				}
			});
		} else {
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);
		}
		alertDialog.show();
	}

	/**
	 * Kills the current process; System.exit runs only if killProcess returns, and any exception
	 * is ignored.
	 */
	private void quitApp() {
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the installed versionName is older than versionStr2. Both strings are
	 * split on runs of non-alphanumeric characters and compared segment by segment: numbers by
	 * value, with a non-numeric segment counting as Integer.MAX_VALUE, and equal values by string
	 * order. If every shared segment matches, the shorter version is the older one. Example: "1.2"
	 * against "1.2.1" gives [1,2] and [1,2,1]; the first two segments match, and at i = 2 only the
	 * installed list has ended, so the method returns true.
	 */
	public boolean isNeedUpdate(String versionStr2) {

		String versionStr1 = null;
		try {
			versionStr1 = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// 如果都无法取到版本号, 不需要更新
		if (versionStr1 == null && versionStr2 == null) {
			return false;
		} else if (versionStr1 == null) {
			// An unreadable installed version always counts as outdated, while a missing server
			// version never does.
			return true;
		} else if (versionStr2 == null) {
			return false;
		}

		String[] vals1 = versionStr1.split("[^a-zA-Z0-9]+");
		String[] vals2 = versionStr2.split("[^a-zA-Z0-9]+");
		// The loop can run up to this bound because, at i equal to the shorter length, one of the
		// length checks returns, so no index ever passes the end of either array.
		int max = Math.min(vals1.length, vals2.length);

		for (int i = 0; i <= max; i++) {
			if (i == vals1.length) {
				if (i == vals2.length) {
					return false;
				} else {
					return true;
				}
			} else if (i == vals2.length) {
				return false;
			}

			// 依次比较数字部分的值
			int val1=Integer.MAX_VALUE;
			try {
				val1 = Integer.parseInt(vals1[i]);
			} catch (Exception e) {
				// 出现异常,为非数字,使用最大值
			}
			int val2=Integer.MAX_VALUE;
			try {
				val2 = Integer.parseInt(vals2[i]);
			} catch (Exception e) {
				// 出现异常,为非数字,使用最大值
			}
			
			if (val1 != val2) {
				// The split removes minus signs, so both values are non-negative and the
				// subtraction cannot overflow. A letter segment against a number compares as
				// larger; for example, "beta" against 5 gives false.
				return (val1 - val2 < 0);
			} else {
				// 如果数字值相等,比较非数字部分
				int compare = vals1[i].compareTo(vals2[i]);
				// A greater string does not stop the loop; the next segment still decides the
				// result.
				if (compare < 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Committed synchronously so that the flag is on disk before quitApp kills the process.
	 */
	protected void signAutoLogin() {
		MyApplication.getPref().edit().putBoolean("needAutoLogin", true).commit();
	}

	/**
	 * True only once per update: the flag set by signAutoLogin is consumed here, and only while
	 * the current version differs from the saved one.
	 */
	public static boolean isFirstLoginAfterUpdate() {
		boolean result = false;
		SharedPreferences pref = MyApplication.getPref();
		boolean versionChanged = isVersionChanged();
		if (versionChanged) {
			boolean isAfterUpdate = pref.getBoolean("needAutoLogin", false);
			if (isAfterUpdate) {
				pref.edit().putBoolean("needAutoLogin", false).commit();
				result = true;
			}
		}
		return result;
	}

	public static boolean isVersionChanged() {
		boolean changed = false;
		Context context = MyApplication.getContext();
		SharedPreferences pref = MyApplication.getPref();

		String currentVersion = "";
		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		// The empty default makes a first launch, with no saved version, count as changed.
		String lastVersion = pref.getString("lastVersion", "");
		if (!lastVersion.equals(currentVersion)) {
			changed = true;
		}
		return changed;
	}

	public static void updateSavedVersion() {
		Context context = MyApplication.getContext();
		SharedPreferences pref = MyApplication.getPref();

		String currentVersion = "";
		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		// A blank name from a failed lookup is never saved, so lastVersion keeps its previous
		// value.
		if (StringUtil.isNotBlank(currentVersion)) {
			pref.edit().putString("lastVersion", currentVersion).commit();
		}
	}

}
