/*
 * Downloads files over HTTP in the background for URLs delivered by start intents, and reports
 * each URL's status and percentage to DownlaodFile through the service's handler. onStartCommand
 * marks the URL as waiting and hands it to downFile, which queues a runnable on a shared pool of
 * three threads; that runnable streams the response into the target file. Two static synchronized
 * lists, shared by all instances, coordinate the work: waitTask holds URLs that are queued but not
 * started, and cancelTask holds URLs whose running download should stop. cancelDownload is static,
 * so callers can cancel a download without a reference to the service.
 */
package com.zallevan.offcieautomation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zallevan.offcieautomation.server.HttpsUtil;
import com.zallevan.offcieautomation.server.impl.DownlaodFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class FileDownloadService extends Service {
	public static final String EXT_STRING_URL = "url";
	public static final String EXT_STRING_TAG_FILE = "file";
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	private boolean cancelUpdate = false;
	/**
	 * Bound to the looper of the thread that creates the service, so progress callbacks posted
	 * from pool threads run back on that thread.
	 */
	private Handler myHandler = new Handler(Looper.myLooper());

	/**
	 * Static and fixed at three threads: a fourth request waits in the executor queue until a
	 * running download ends, and its URL stays in waitTask meanwhile.
	 */
	private static ExecutorService mExecutorService = Executors
			.newFixedThreadPool(MAX_DOWNLOAD_THREAD_COUNT);

	/** 不存在的任务 */
	public static final int STATUS_NOT_START = -1;

	/** 开始下载 */
	public static final int STATUS_START = 0;

	/** 正在下载 */
	public static final int STATUS_DOING = 1;

	/** 暂停下载 */
	public static final int STATUS_PAUSE = 2;

	/** 下载完成：安装 */
	public static final int STATUS_FINISH = 3;

	/** 安装中 */
	public static final int STATUS_INSTALLING = 4;

	/** 取消下载 */
	public static final int STATUS_CANCEL = 5;

	/** 下载错误 */
	public static final int STATUS_ERROR = 6;

	/** 等待中 */
	public static final int STATUS_WAIT = 7;

	/**
	 * URLs flagged to stop mid-transfer; the read loop checks this list before each chunk, and the
	 * flag is removed once the cancel is handled so the same URL can be fetched again.
	 */
	private static List<String> cancelTask = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * URLs accepted but not yet picked up by a pool thread; removing one here before its runnable
	 * starts makes that runnable do nothing.
	 */
	private static List<String> waitTask = Collections.synchronizedList(new ArrayList<String>());


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		// A null intent carries no URL, so nothing is queued.
		if (intent == null) {
			result = super.onStartCommand(intent, flags, startId);
		} else {
			final String url = intent.getStringExtra(EXT_STRING_URL);
			final String fileStr = intent.getStringExtra(EXT_STRING_TAG_FILE);
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					progressUpdate(url, STATUS_WAIT, 0);
				}
			});
			// Added before the task is queued so that run() finds it; if cancelDownload removes it
			// first, the queued run() skips the download entirely.
			waitTask.add(url);
			downFile(url, fileStr);
			result = super.onStartCommand(intent, flags, startId);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 开始下载 */
	private void downFile(final String url, final String fileStr) {
		if (url != null) {
			mExecutorService.execute(new Runnable() {
				/** 临时文件 */
				private File tempFile = new File(fileStr);
				private int percent = 0;

				/*
				 * (non-Javadoc)
				 * 
				 * @see java.lang.Runnable#run()
				 */
				@Override
				public void run() {
					// Once the URL is claimed here, a later cancel goes through cancelTask instead
					// of waitTask.
					if (waitTask.contains(url)) {
						waitTask.remove(url);
						try {
							handlePercent(percent);
							HttpClient client = HttpsUtil.getNewHttpClient();
							// Spaces are the only characters escaped; every other character passes
							// through unchanged.
							HttpGet get = new HttpGet(url.replaceAll(" ",
									"%20"));

							HttpResponse response = client.execute(get);
							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								throw new IOException(response.getStatusLine().toString());
							}

							HttpEntity entity = response.getEntity();
							long length = entity.getContentLength();
							InputStream is = entity.getContent();
							if (is != null) {
								// Any existing file at the target path is replaced, not resumed.
								if (tempFile.exists()) {
									tempFile.delete();
								}
								tempFile.createNewFile();
								BufferedInputStream bis = new BufferedInputStream(is);
								FileOutputStream fos = new FileOutputStream(tempFile);
								BufferedOutputStream bos = new BufferedOutputStream(fos);
								long count = 0;
								byte[] buffer = new byte[1024];
								int len;
								int download_precent = 0;
								while (!isCanceled(url)
										&& (len = bis.read(buffer)) != -1) {
									bos.write(buffer, 0, len);
									count += len;
									// 计算进度条位置
									percent = (int) (((double) count / length) * 100);
									// percent is count / length × 100, so 51,200 of 102,400 bytes
									// gives 50; a progress post goes out only after percent has
									// risen by at least one point since the last post.
									if (percent - download_precent >= 1) { // 每隔1%上传一次
										download_precent = percent;
										handlePercent(percent);
									}
								}
								// Finish is reported only when the loop ended at end of stream;
								// after a cancel, the code clears the flag, reports STATUS_CANCEL
								// and deletes the partial file instead.
								if (!isCanceled(url)) {
									myHandler.post(new Runnable() {

										@Override
										public void run() {
											downlaodFinish(url, tempFile);
										}
									});
								} else {
									resetCancel(url);
									handleCancel();
									tempFile.delete();
								}
								is.close();
								bos.flush();
								bos.close();
								fos.flush();
								fos.close();
								bis.close();
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handleError();
						} catch (IOException e) {
							e.printStackTrace();
							handleError();
						} catch (Exception e) {
							e.printStackTrace();
							handleError();
						}
					}
				}

				// An exception thrown after a cancel was requested is reported as a cancel, and
				// its file is removed, rather than reported as an error.
				private void handleError() {
					if (isCanceled(url)) {
						resetCancel(url);
						handleCancel();
						tempFile.delete();
					} else {
						myHandler.post(new Runnable() {

							@Override
							public void run() {
								progressUpdate(url, STATUS_ERROR, 0);
							}
						});
					}
				}

				private void handleCancel() {
					myHandler.post(new Runnable() {

						@Override
						public void run() {
							progressUpdate(url, STATUS_CANCEL, 0);
						}
					});
				}

				private void handlePercent(final int percent) {
					myHandler.post(new Runnable() {

						@Override
						public void run() {
							progressUpdate(url, STATUS_DOING, percent);
						}
					});
				}
			});
		}
	}

	/**
	 * Clears the cancel flag so that a later download of the same URL is not stopped at once.
	 */
	protected void resetCancel(String url) {
		if (cancelTask.contains(url)) {
			cancelTask.remove(url);
		}
	}

	/**
	 * Three cases. A URL that is still waiting is dropped from waitTask and reported canceled at
	 * once, on the caller's thread. A URL that is already flagged is left alone. Any other URL is
	 * flagged so that its running read loop stops before the next chunk.
	 */
	public static void cancelDownload(String url) {
		if (url != null) {
			if (waitTask.contains(url)) {
				waitTask.remove(url);
				progressUpdate(url, STATUS_CANCEL, 0);
			} else if (cancelTask.contains(url)) {

			} else {
				cancelTask.add(url);
			}
		}
	}

	protected boolean isCanceled(String url) {
		return cancelTask.contains(url);
	}

	public static boolean isWaiting(String url) {
		if (waitTask != null) {
			return waitTask.contains(url);
		} else {
			return false;
		}
	}

	/**
	 * Sends a STATUS_FINISH update with present set to 1, then hands the finished file to the
	 * finish callback.
	 */
	private void downlaodFinish(String url, File file) {
		DownlaodFile.onFileDownloadUpdate(url, STATUS_FINISH, 1);
		DownlaodFile.onFileDownloadFinish(url, file);
	}

	static private void progressUpdate(String url, int status, int present) {
		DownlaodFile.onFileDownloadUpdate(url, status, present);
	}
}
