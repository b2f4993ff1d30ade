/*
 * Downloads an update package over HTTP and installs it. onBind copies the intent's extras into
 * fields that the worker thread reads later, so start has to be called through a binder returned
 * by onBind. MBinder.start runs download on its own thread while the volatile mDownloading flag is
 * false. download writes the response to a file and drives the progress notification, then posts
 * installation and the "finish" or "error" callbacks to the main looper.
 */
package com.zalsarel.android.mo.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.Trace;

/**
 * Downloads the new app version whose URL the binding intent carries ("downloadPath") into the
 * app's files, showing progress in a notification, hands the finished file to the system installer
 * and reports "finish" or "error" to the callbacks added through the binder.
 */
public class DownloadService extends Service {

	/**
	 * Channel that notifyState creates on Android 8.0 and later; every progress and error
	 * notification is posted on it.
	 */
	private static final String CHANNEL_ID = "download";
	/**
	 * One id for all notifications of this service, so each notify replaces the previous one and
	 * cancelNotification removes it.
	 */
	private static final int NOTIFICATION_ID = 0x444c;
	/**
	 * Applies both to connecting and to each read, so a stream that stalls for 15 s raises an
	 * IOException and ends as "error".
	 */
	private static final int TIMEOUT_MILLIS = 15000;
	/**
	 * MIME type set on the ACTION_VIEW intent so that the system package installer handles the
	 * file.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * Receives the String "finish" or "error", always on the main thread.
	 */
	public interface ICallbackResult {
		void onBackResult(Object result);
	}

	public class MBinder extends Binder {
		public void addCallback(ICallbackResult callback) {
			mCallbacks.add(callback);
		}

		/**
		 * Starts the download unless one is running.
		 */
		public void start() {
			// download clears mDownloading itself when it ends, so start can be called again after
			// a result to retry.
			if (!mDownloading) {
				mDownloading = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						download();
					}
				}, "DownloadService").start();
			}
		}
	}

	private final List<ICallbackResult> mCallbacks = new CopyOnWriteArrayList<ICallbackResult>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because start sets it on the caller's thread and download clears it on the worker
	 * thread.
	 */
	private volatile boolean mDownloading;
	private String mUrl;
	private String mContent;
	private String mVersion;
	private int mIcon;

	@Override
	public IBinder onBind(Intent intent) {
		// Extras are read again on each bind; the worker reads these fields later, so it uses what
		// the last bind carried.
		mUrl = intent.getStringExtra("downloadPath");
		mContent = intent.getStringExtra("downloadContent");
		mVersion = intent.getStringExtra("versionCode");
		// When the intent has no int under this key, the launcher icon is used.
		mIcon = intent.getIntExtra("ownloadIcon", R.drawable.ic_launcher);
		return new MBinder();
	}

	private void download() {
		// getExternalFilesDir returns null when external storage is unavailable, and then internal
		// files are used; the name carries the version, e.g. "mo-42.apk".
		File dir = getExternalFilesDir(null);
		final File apk = new File(dir != null ? dir : getFilesDir(), "mo-" + mVersion + ".apk");
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			// Any final status other than 200 becomes an IOException, so it takes the same error
			// path as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// -1 when the server sends no length; the bar then shows as indeterminate and the
			// percent stays 0.
			long length = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buf = new byte[8192];
				long count = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					// Whole percent, e.g. 4,100,000 of 8,200,000 bytes gives 50; count is a long,
					// so count * 100 cannot overflow for large files.
					int percent = length > 0 ? (int) (count * 100 / length) : 0;
					// Notifies only when the percent changes, at most 101 times instead of once
					// per 8 KB buffer; with an unknown length it notifies once.
					if (percent != lastPercent) {
						lastPercent = percent;
						notifyState(mContent, percent, length <= 0);
					}
				}
			}
			ok = true;
		} catch (IOException e) {
			Trace.e("download " + mUrl + " failed: " + e.getMessage());
			// Removes the partial file so that no truncated package is left behind.
			apk.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Cleared before the results are posted, so a callback may call start again at once.
		mDownloading = false;
		// On success the progress notification is removed; on failure an error text with no bar
		// (percent -1) replaces it.
		if (ok) {
			cancelNotification();
		} else {
			notifyState(getString(R.string.downLoad_error), -1, false);
		}
		final String result = ok ? "finish" : "error";
		final boolean install = ok;
		// Installation and callbacks run on the main thread, after this worker thread has finished
		// its own work.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (install) {
					install(apk);
				}
				for (ICallbackResult callback : mCallbacks) {
					callback.onBackResult(result);
				}
			}
		});
	}

	private void install(File apk) {
		// FileProvider throws unless the authority, package name plus ".fileprovider", matches a
		// declared provider that shares the folder holding apk.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
		// NEW_TASK is required to start an activity from a Service context, and the read grant
		// lets the installer open the content URI.
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}

	/**
	 * percent &lt; 0 shows no progress bar.
	 */
	private void notifyState(String text, int percent, boolean indeterminate) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0; creating the same channel id again on every update
		// adds no second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
		}
		// setOnlyAlertOnce keeps the repeated updates under NOTIFICATION_ID from sounding or
		// vibrating again.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(mIcon)
				.setContentTitle(getString(R.string.app_name)).setContentText(text).setOnlyAlertOnce(true);
		if (percent >= 0) {
			// Ongoing only while a bar is shown, so the user can swipe away the error
			// notification.
			builder.setProgress(100, percent, indeterminate).setOngoing(true);
		}
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
