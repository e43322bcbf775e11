/*
 * Downloads a package file over a URLConnection on a background thread pool. It reports progress
 * to an ongoing status-bar notification and through local broadcasts, then ends by installing the
 * file, opening the URL in a viewer, showing an error toast, or only broadcasting the outcome.
 * directDownloadAPK registers the DownloadInfo in the static map under its download id, attaches a
 * DownloadTask and runs it. The task reads and updates that entry, and finishDownload removes it
 * and records success or failure in downloadResults. A DownloadInfo whose isComplete() is true
 * runs silently, with no notification, until it is promoted to a visible download.
 */
package com.cyvatro.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.raldano.kit.app.BaseApplication;
import com.cyvatro.R;
import com.cyvatro.log.Logger;
import com.cyvatro.net.NetworkUtils;
import com.cyvatro.proguard.IKeepMethodName;
import com.cyvatro.utils.KeyboardUtils;
import com.cyvatro.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All download state is held in static fields, so the single instance and the static helpers share
 * the same maps.
 */
public class DownloadManager implements IKeepMethodName {
	private static DownloadManager sInstance;
	
	/**
	 * The pool keeps three threads and can grow to 128, but ThreadPoolExecutor adds threads beyond
	 * the core only when the queue of 10 is full. For example, with 3 tasks running and 10
	 * waiting, the 14th task starts a fourth thread. Extra threads end after one idle second.
	 */
	private static final int CORE_POOL_SIZE = 3;
	private static final int MAX_POOL_SIZE = 128;
	private static final int KEEP_ALIVE_SECONDS = 1;

	/**
	 * Actions and extras are prefixed with the fully qualified class name so they cannot clash
	 * with other local broadcasts.
	 */
	private static final String DIALOG_ACTION_PREFIX = DownloadManager.class.getName() + ".download_dialog.";
	public static final String ACTION_UPDATE_DIALOG_PROGRESSBAR = DIALOG_ACTION_PREFIX + "update_dialog_progressbar";
	public static final String ACTION_FINISH_DIALOG = DIALOG_ACTION_PREFIX + "finish_dialog";
	public static final String ACTION_SET_FILE_SIZE = DIALOG_ACTION_PREFIX + "set_file_size";

	private static final String EXTRA_PREFIX = DownloadManager.class.getName() + ".intent_extra.";
	public static final String EXTRA_ID = EXTRA_PREFIX + "downloadInfo_id";
	public static final String EXTRA_PATH = EXTRA_PREFIX + "downloadInfo_path";
	public static final String EXTRA_TYPE = EXTRA_PREFIX + "downloadInfo_type";
	public static final String EXTRA_ENTRY = EXTRA_PREFIX + "downloadInfo_entry";
	public static final String EXTRA_DESC = EXTRA_PREFIX + "downloadInfo_desc";
	public static final String EXTRA_RATE = EXTRA_PREFIX + "rate";
	public static final String EXTRA_FILE_SIZE = EXTRA_PREFIX + "file_size";
	public static final String EXTRA_PERCENT = EXTRA_PREFIX + "percent";
	public static final String EXTRA_DOWNLOAD_FINISH_RESULT = EXTRA_PREFIX + "download_finish_result";
	public static final String EXTRA_SHOW_FLOAT_WINDOW_INSTALL_TIPS = EXTRA_PREFIX + "ShowFloatWindowInstallTips";

	/**
	 * Holds only downloads in progress, keyed by download id. directDownloadAPK adds an entry
	 * before the task starts and finishDownload removes it, so membership here is what
	 * isDownloading reports.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, DownloadInfo> downloadInfoMap = new HashMap<>();
	/**
	 * Outcome per download id. It is set to false when a task starts and to true only on
	 * DOWNLOAD_COMPLETED; ids never seen also read as false.
	 */
	private static SparseBooleanArray downloadResults = new SparseBooleanArray();

	private DownloadManager() {
	}

	public static DownloadManager instance() {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	private Context context = BaseApplication.instance();
	/**
	 * Null until the first createNotification call. The methods that call notify directly are
	 * reached only after it within this class.
	 */
	private NotificationManager notificationManager;

	/**
	 * Returned by doInBackground. finishDownload maps each value to a toast, a browser hand-off,
	 * an install or a broadcast.
	 */
	private enum DownloadResult {
		NETWORK_ERROR,
		IO_ERROR,
		DOWNLOAD_STOPPED,
		DOWNLOAD_COMPLETED,
		BROWSER_DOWNLOAD,
		NO_SPACE
	}

	/**
	 * Thread numbers start at 1 and keep counting across every thread this pool ever creates.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + this.count.getAndIncrement());
		}
	};

	/**
	 * When all 128 threads are busy and the queue is full, DiscardOldestPolicy drops the
	 * longest-waiting task without running it.
	 */
	private static final Executor executor = new ThreadPoolExecutor(
			CORE_POOL_SIZE,
			MAX_POOL_SIZE,
			KEEP_ALIVE_SECONDS,
			TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(10),
			threadFactory,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * One task per download. doInBackground runs on a pool thread, while onProgressUpdate and
	 * onPostExecute run on the main thread. The public flags are flipped from outside by the
	 * manager's notification methods.
	 */
	public class DownloadTask extends AsyncTask<DownloadInfo, Integer, DownloadResult> {
		private DownloadInfo downloadInfo = null;
		private String url = null;
		private Notification notification = null;
		private String filePath;
		/**
		 * Checked once per buffer read and reset to false when honoured, so the same task object
		 * can be cancelled again.
		 */
		public boolean cancelled = false;
		/**
		 * Gates only the status-bar update in updateProgress. The progress broadcast is sent
		 * either way.
		 */
		public boolean notificationShown = true;
		private int totalSize = 0;
		public int progress = 0;

		public void setNotification(Notification notification) {
			this.notification = notification;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Treats an empty type, or any text, image, audio, video, message or multipart type, as
		 * not a package. For example, "text/html; charset=utf-8" lowercases to a "text/" prefix
		 * and returns true, while "application/vnd.android.package-archive" returns false.
		 */
		private boolean isUnexpectedContentType(String contentType) {
			return TextUtils.isEmpty(contentType)
					|| contentType.toLowerCase(Locale.ENGLISH).startsWith("image/")
					|| contentType.toLowerCase(Locale.ENGLISH).startsWith("text/")
					|| contentType.toLowerCase(Locale.ENGLISH).startsWith("message/")
					|| contentType.toLowerCase(Locale.ENGLISH).startsWith("audio/")
					|| contentType.toLowerCase(Locale.ENGLISH).startsWith("video/")
					|| contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart/");
		}

		@Override
		protected DownloadResult doInBackground(DownloadInfo... downloadInfos) {
			// Only the first argument is used.
			downloadInfo = downloadInfos[0];
			File apkFile;
			url = downloadInfo.getUrl();
			// Attaches a notification to this task only when the DownloadInfo already carries one,
			// which is the case for visible downloads.
			initDownloadTaskNotification(downloadInfo);
			URLConnection conn;
			totalSize = downloadInfo.getFileSize();
			// getFileName() is used as the directory and the listener's APK name as the file name.
			// clearApkFile deletes by the same pair.
			apkFile = new File(downloadInfo.getFileName(), downloadInfo.listener.getApkName());
			filePath = apkFile.getAbsolutePath();
			Logger.info("download file path---->" + filePath);
			File path = new File(downloadInfo.getFileName());
			DownloadResult result = DownloadResult.DOWNLOAD_COMPLETED;

			InputStream is = null;
			OutputStream os = null;

			try {
				// Creates the directory when missing; otherwise removes a leftover file of the
				// same name before writing.
				if (!path.exists()) {
					path.mkdirs();
				} else {
					apkFile.delete();
				}
				conn = ConnectionFactory.openConnection(url);
				// Asking for identity encoding keeps the reported content length equal to the
				// bytes actually written, so percentages line up.
				conn.setRequestProperty("Accept-Encoding", "identity");
				totalSize = conn.getContentLength();
				Logger.debug("DownloadManager", "doInBackground downloadFileSize " + totalSize);
				// Checked before any byte is written. This early return still passes through
				// finally, but the returned NO_SPACE was evaluated first, so finally's change to
				// the local result cannot alter it.
				boolean spaceNotEnough = isFreeSpaceNotEnough(path, totalSize);
				if (spaceNotEnough) {
					return DownloadResult.NO_SPACE;
				}

				String contentType = conn.getContentType();
				if (isUnexpectedContentType(contentType)) {
					return DownloadResult.NETWORK_ERROR;
				}

				conn.connect();
				byte buffer[] = new byte[8 * 1024];

				// Announces the total size before any progress broadcast, so receivers can size
				// their progress bars.
				Intent intent = new Intent(ACTION_SET_FILE_SIZE);
				intent.putExtra(EXTRA_FILE_SIZE, totalSize);
				intent.putExtra(EXTRA_ID, downloadInfo.getDownloadId());
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				// Relies on directDownloadAPK having put this id into the map before execution.
				downloadInfoMap.get(downloadInfo.getDownloadId()).setFileSize(totalSize);

				is = conn.getInputStream();
				os = new FileOutputStream(apkFile);
				int len;
				long downloadSize = 0;
				int lastPercent = 0;
				long lastUpdateTime = 0;
				while ((len = is.read(buffer)) >= 0) {
					// Cancellation is noticed after a read, so the chunk just read is not written.
					// The partial file is deleted in finishDownload because the result is not
					// DOWNLOAD_COMPLETED.
					if (cancelled) {
						result = DownloadResult.DOWNLOAD_STOPPED;
						cancelled = false;
						break;
					}
					downloadSize += len;
					// For example, 5,242,880 bytes received of 10,485,760 gives 50.
					int percent = (int) (downloadSize * 100 / totalSize);
					// Progress is published only when the percent rises and more than 1000 ms have
					// passed. lastUpdateTime starts at 0, so the first rise publishes at once.
					// lastPercent moves only on publish, so rises inside the window are caught up
					// at the next publish.
					if (percent > lastPercent) {
						if (System.currentTimeMillis() - lastUpdateTime > 1000) {
							lastUpdateTime = System.currentTimeMillis();
							progress = (int) downloadSize;
							// The stored percent is what closeNotificationIfExist() compares
							// against 100.
							downloadInfo.setState(percent);
							downloadInfo.setProgress(progress);
							// Slot 0 carries bytes and slot 1 carries percent, matching what
							// updateProgress reads.
							publishProgress(progress, percent);
							lastPercent = percent;
						}
					}
					os.write(buffer, 0, len);
				}
			} catch (SocketException e) {
				Logger.e("Error downloading apk SocketException:" + e.getMessage());
				result = DownloadResult.NETWORK_ERROR;
			} catch (UnknownHostException e) {
				Logger.e("Error downloading apk UnknownHostException: " + e.getMessage());
				result = DownloadResult.NETWORK_ERROR;
			} catch (SocketTimeoutException e) {
				Logger.e("Error downloading apk SocketTimeoutException: " + e.getMessage());
				result = DownloadResult.NETWORK_ERROR;
			} catch (IOException e) {
				Logger.e("Error downloading apk IOException:" + e.getMessage());
				boolean spaceNotEnough = isFreeSpaceNotEnough(path, totalSize);
				if (spaceNotEnough) {
					result = DownloadResult.NO_SPACE;
				} else {
					result = DownloadResult.BROWSER_DOWNLOAD;
				}
			} catch (Exception e) {
				Logger.e("Error downloading apk Exception: " + e.getMessage());
				result = DownloadResult.BROWSER_DOWNLOAD;
				closeNotificationIfExist(downloadInfo.getDownloadId());
			} finally {
				try {
					if (os == null) {
						if (result == DownloadResult.DOWNLOAD_COMPLETED) {
							result = DownloadResult.NETWORK_ERROR;
						}
					} else {
						os.close();
					}
				} catch (Exception e) {
					Logger.e("Error downloading apk: " + e.getMessage());
					result = DownloadResult.IO_ERROR;
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			finishDownload(result);
		}

		/**
		 * Re-notifying with the same download id replaces the existing notification rather than
		 * adding a new one.
		 */
		protected void updateProgress(Integer... progress) {
			super.onProgressUpdate(progress);
			if (this.notification != null && notificationShown) {
				RemoteViews contentView = notification.contentView;
				contentView.setTextViewText(R.id.update_notification_rate, progress[1]
						+ "%");
				contentView.setProgressBar(R.id.update_notification_progress, 100,
						progress[1], false);
				notificationManager.notify(downloadInfo.getDownloadId(), notification);
			}

			Intent intent = new Intent(ACTION_UPDATE_DIALOG_PROGRESSBAR);
			intent.putExtra(EXTRA_ID, downloadInfo.getDownloadId());
			intent.putExtra(EXTRA_RATE, progress[0]);
			intent.putExtra(EXTRA_PERCENT, progress[1]);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

		/**
		 * Runs on the main thread once doInBackground returns.
		 */
		protected void finishDownload(DownloadResult result) {
			super.onPostExecute(result);
			Intent intent = new Intent(ACTION_FINISH_DIALOG);
			String path = filePath;
			intent.putExtra(EXTRA_ID, downloadInfo.getDownloadId());
			intent.putExtra(EXTRA_PATH, path);
			// isComplete() false means a visible download, true means a silent one.
			if (!downloadInfo.isComplete()) {
				if (!result.equals(DownloadResult.DOWNLOAD_COMPLETED)) {
					intent.putExtra(EXTRA_DOWNLOAD_FINISH_RESULT, false);
					intent.putExtra(EXTRA_ENTRY, downloadInfo);
				}
				if (result.equals(DownloadResult.NETWORK_ERROR)) {
					Toast.makeText(context, R.string.update_downloading_toast_error_network, Toast.LENGTH_LONG)
							.show();
				} else if (result.equals(DownloadResult.IO_ERROR)) {
					Toast.makeText(context, R.string.update_downloading_toast_error_io, Toast.LENGTH_LONG)
							.show();
				} else if (result == DownloadResult.NO_SPACE) {
					Toast.makeText(context, R.string.update_downloading_toast_error_no_space, Toast.LENGTH_LONG)
							.show();
				} else if (result.equals(DownloadResult.BROWSER_DOWNLOAD)) {
					if (!downloadInfo.isComplete()) {
						Intent browserIntent = new Intent();
						browserIntent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						browserIntent.setData(content_url);
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(browserIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (result.equals(DownloadResult.DOWNLOAD_STOPPED)) {
					// download stopped. nothing should be done.
				} else {
					intent.putExtra(EXTRA_DOWNLOAD_FINISH_RESULT, true);
					intent.putExtra(EXTRA_ENTRY, downloadInfo);
					if (downloadInfo.getDownloadType() == DownloadInfo.DownloadType.UPDATE) {
						DownloadManager.this.installApk(path);
					} else if (downloadInfo
							.getDownloadType() == DownloadInfo.DownloadType.DOWNLOAD) {
						intent.putExtra(EXTRA_PATH, path);
						intent.putExtra(EXTRA_DESC, downloadInfo.getName());
					} else if (downloadInfo.getDownloadType() == DownloadInfo.DownloadType.UPDATE_DL_IN_ADVANCE) {
						intent.putExtra(EXTRA_PATH, path);
						intent.putExtra(EXTRA_DESC, downloadInfo.getName());
					} else {
						// corner case.
						DownloadManager.this.installApk(path);
					}
				}
			} else {
				// silent download.
				if (result.equals(DownloadResult.DOWNLOAD_COMPLETED)) {
					if (downloadInfo.getDownloadType() == DownloadInfo.DownloadType.DOWNLOAD) {
						intent.putExtra(EXTRA_DOWNLOAD_FINISH_RESULT, true);
					}
				} else {
					intent.putExtra(EXTRA_DOWNLOAD_FINISH_RESULT, false);
				}
				intent.putExtra(EXTRA_ENTRY, downloadInfo);
			}
			// close status bar progress.
			DownloadManager.this.closeNotificationIfExist(downloadInfo.getDownloadId());
			// Removing the entry ends isDownloading, so a later directDownloadAPK with this id
			// starts a fresh task.
			if (downloadInfoMap.containsKey(downloadInfo.getDownloadId())) {
				downloadInfoMap.remove(downloadInfo.getDownloadId());
			}
			// Any result other than completed deletes the partial file.
			if (!result.equals(DownloadResult.DOWNLOAD_COMPLETED)) {
				clearApkFile(downloadInfo.getFileName(), downloadInfo.listener.getApkName());
				downloadResults.put(downloadInfo.getDownloadId(), false);
			} else {
				downloadResults.put(downloadInfo.getDownloadId(), true);
			}
			intent.putExtra(EXTRA_TYPE, downloadInfo.getDownloadType());
			intent.putExtra(EXTRA_SHOW_FLOAT_WINDOW_INSTALL_TIPS,
					!downloadInfo.isComplete());

			// Sent last, after the map and downloadResults are updated, so receivers querying
			// isDownloading or getDownloadResult see the final state.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * For an id already running, a silent request is ignored, a visible request promotes a silent
	 * download to visible, and otherwise a "downloading" toast is shown. For a new id, it checks
	 * the network, prepares a notification for visible downloads and starts a task.
	 */
	public void directDownloadAPK(DownloadInfo downloadInfo) {
		if (isDownloading(downloadInfo.getDownloadId())) {
			if (downloadInfo.isComplete()) {
				return;
			}
			if (isSilenceDownload(downloadInfo.getDownloadId())) {
				// Promotes the stored entry, not the DownloadInfo passed in.
				DownloadInfo existsInfo = downloadInfoMap.get(downloadInfo.getDownloadId());
				existsInfo.setComplete(false);
				createNotification(existsInfo);
				showNotification(existsInfo);
			} else {
				Toast.makeText(context, R.string.update_downloading_message, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!NetworkUtils.isConnected()) {
				Toast.makeText(context, R.string.update_downloading_toast_error_network, Toast.LENGTH_LONG)
						.show();
			} else {
				DownloadTask task;
				if (!downloadInfo.isComplete()) {
					// Notification failures are swallowed, and the download still starts.
					try {
						createNotification(downloadInfo);
						showNotification(downloadInfo);
						Toast.makeText(context, R.string.update_downloading_message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				task = new DownloadTask();
				// Silent tasks begin with status-bar updates switched off.
				if (downloadInfo.isComplete()) {
					task.notificationShown = false;
				}
				// The task and the map entry must be in place before the task runs: it reads both.
				downloadInfo.setTask(task);
				downloadInfoMap.put(downloadInfo.getDownloadId(), downloadInfo);
				// Resets any earlier outcome for this id, so getDownloadResult reads false until
				// the new task completes.
				downloadResults.put(downloadInfo.getDownloadId(), false);
				// On API 11 and later the shared pool above is used; earlier versions use
				// AsyncTask's default execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(DownloadManager.executor, downloadInfo);
				} else {
					task.execute(downloadInfo);
				}
			}
		}
	}

	public static boolean isDownloading(int downloadId) {
		return downloadInfoMap.containsKey(downloadId);
	}

	/**
	 * Promotes a silent download that is still running to a visible one. Unlike directDownloadAPK,
	 * it also hands a notification to the running task so progress starts to show.
	 */
	public void showInstallTipsAfterSilenceDownload(int downloadId) {
		if (downloadInfoMap.containsKey(downloadId)) {
			DownloadInfo existDownloadInfo = downloadInfoMap.get(downloadId);
			if (existDownloadInfo != null && isSilenceDownload(downloadId)) {
				existDownloadInfo.setComplete(false);
				createNotification(existDownloadInfo);
				showNotification(existDownloadInfo);
				DownloadManager.this.initDownloadTaskNotification(existDownloadInfo);
			}
		}
	}

	/**
	 * Does nothing unless the info has a task and already holds a notification. doInBackground
	 * calls it at the start of every download.
	 */
	public void initDownloadTaskNotification(DownloadInfo downloadInfo) {
		DownloadTask downloadTask = downloadInfo.getTask();
		if (downloadTask != null) {
			Notification notification = downloadInfo.getNotification();
			if (notification != null) {
				createNotification(downloadInfo);
				notificationManager.notify(downloadInfo.getDownloadId(), downloadInfo.getNotification());
				downloadTask.setNotification(notification);
				downloadTask.notificationShown = true;
			}
		}
	}

	/**
	 * Returns false for ids that are not in progress; otherwise a download is silent while
	 * isComplete() is true.
	 */
	public static boolean isSilenceDownload(int downloadId) {
		if (!downloadInfoMap.containsKey(downloadId)) {
			return false;
		}
		DownloadInfo info = downloadInfoMap.get(downloadId);
		return info.isComplete();
	}

	/**
	 * Requires createNotification to have run first, so that both the manager and the info's
	 * notification are set.
	 */
	protected void showNotification(DownloadInfo info) {
		notificationManager.notify(info.getDownloadId(), info.getNotification());
		if (info.getTask() != null) {
			info.getTask().notificationShown = true;
		}
	}

	/**
	 * Removes the notification and stops status-bar updates; the download itself continues.
	 */
	public void hideNotification(DownloadInfo info) {
		closeNotificationIfExist(info.getDownloadId());
		if (info.getTask() != null) {
			info.getTask().notificationShown = false;
		}
	}

	/**
	 * Builds an ongoing notification with the custom progress layout and stores it on the
	 * DownloadInfo without posting it.
	 */
	protected void createNotification(DownloadInfo downloadInfo) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Notification notification = new Notification(R.mipmap.ic_launcher, context.getString(R.string.update_new_notification_start), System.currentTimeMillis());

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_upgreade);
		contentView.setTextViewText(R.id.update_notification_fileName, context
				.getString(
						R.string.app_name) + context.getString(R.string.update_downloading_message));
		notification.contentView = contentView;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		downloadInfo.setNotification(notification);
	}

	/**
	 * Cancels the notification of every tracked download whose last published percent is below
	 * 100. It is a no-op before any notification has been created.
	 */
	public void closeNotificationIfExist() {
		if (notificationManager != null) {
			for (Map.Entry<Integer, DownloadInfo> entry : downloadInfoMap.entrySet()) {
				if (entry.getValue().getState() < 100) {
					notificationManager.cancel(entry.getKey());
				}
			}
		}
	}

	private void closeNotificationIfExist(int downloadId) {
		if (notificationManager != null) {
			notificationManager.cancel(downloadId);
		}
	}

	/**
	 * Returns null when the id is not in progress.
	 */
	public DownloadInfo getDownloadInfoIfExist(int downloadId) {
		if (downloadInfoMap.containsKey(downloadId)) {
			return downloadInfoMap.get(downloadId);
		}
		return null;
	}

	/**
	 * Free space must cover the file plus a 10 MiB margin when the volume exceeds 512 MiB. For
	 * example, with 1 GiB total, a 50 MiB file and 55 MiB usable, 60 > 55 returns true. On a 256
	 * MiB volume the margin is 0.
	 */
	private boolean isFreeSpaceNotEnough(File rootPath, long downloadFileSize) {
		// 用户的剩余空间大小
		long usableSpace = KeyboardUtils.getUsableSpace(rootPath.getPath());

		long totalSpace = KeyboardUtils.getTotalSpace(rootPath.getPath());
		Logger.info("before download downloadFileSize=" + downloadFileSize
				+ ",usableSpace = " + usableSpace + ",totalSpace =" + totalSpace);
		if (totalSpace == 0) {
			//无法判断容量信息，返回有剩余空间
			Logger.warn("totalSpace == 0 无法判断容量信息，返回有剩余空间");
			return false;
		}

		long addSpace = 0;
		// sdcard容量大于512M,剩余空间要大于10M;sdcard容量小于512M,剩余空间大于，单位：字节
		if (totalSpace > 1024 * 1024 * 512) {
			addSpace = 10 * 1024 * 1024;
		}
		// 如果文件大于剩余空间
		if ((downloadFileSize + addSpace) > usableSpace) {
			Logger.warn("----[downloadFileSize + " + addSpace + " > usableSpace]-- no space to use --------------!!!!!");
			return true;
		}
		return false;
	}

	public boolean getDownloadResult(int downloadId) {
		return downloadResults.get(downloadId, false);
	}

	/**
	 * Hashes the URL the same way download ids are derived, then looks up the stored outcome.
	 */
	public boolean getDownloadResult(String url) {
		return getDownloadResult(hashDownloadUrl(url));
	}

	private void clearApkFile(String fileName, String name) {
		File file = new File(fileName, name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Keeps the text before the first ".apk", appends a fixed suffix and takes String.hashCode.
	 * URLs that differ only after ".apk", such as "x.apk?t=1" and "x.apk?t=2", therefore get the
	 * same id. A URL without ".apk" is hashed whole, plus the suffix.
	 */
	public static int hashDownloadUrl(String url) {
		return (url.split("\\.apk")[0] + "\\.apk").hashCode();
	}

	/**
	 * Returns the live static map, so changes made by a caller affect isDownloading and the
	 * running tasks.
	 */
	public static Map<Integer, DownloadInfo> getDownloadMap() {
		return downloadInfoMap;
	}


	public void installApk(String path) {
		PermissionUtils.installApk(path);
	}


}
