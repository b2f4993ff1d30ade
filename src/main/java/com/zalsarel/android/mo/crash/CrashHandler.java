/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers whichever
 * handler was there before. On a crash it writes a report named by timestamp into the log
 * directory, then passes the throwable to that earlier handler, or exits with status 1 when
 * Trace.CRASH_EXIT_EXCEPTION_MODE is set or there was no earlier handler. init must have run
 * first, since the report reads mContext for the app version.
 */
package com.zalsarel.android.mo.crash;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Build;

import com.zalsarel.android.mo.repository.file.FileUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.util.Utils;

/**
 * Writes each uncaught exception to a report in FileUtil.getLogPath(), then hands it to the
 * previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Package-private so CrashService can pick out report files by the same suffix.
	 */
	static final String REPORT_SUFFIX = ".log";

	private static CrashHandler sInstance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		// The application context is stored rather than the caller's, so this process-long
		// singleton holds no Activity.
		mContext = context.getApplicationContext();
		// Without this check a second init would store this handler as its own predecessor, and
		// the handler would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		writeReport(thread, ex);
		if (!Trace.CRASH_EXIT_EXCEPTION_MODE && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			System.exit(1);
		}
	}

	private void writeReport(Thread thread, Throwable ex) {
		// Milliseconds keep two crashes within the same second from sharing a file name, and
		// Locale.US keeps the digits ASCII on any device locale.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		File report = new File(FileUtil.getLogPath(), "crash-" + time + REPORT_SUFFIX);
		// try-with-resources closes the writer even if printing fails; only opening the FileWriter
		// can throw the caught IOException.
		try (PrintWriter out = new PrintWriter(new FileWriter(report))) {
			out.println("time: " + time);
			out.println("app version: " + Utils.getCurrentVersion(mContext) + " (" + Utils.getVersionCode(mContext) + ")");
			out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
		} catch (IOException e) {
			Trace.e("crash report not written: " + e.getMessage());
		}
	}
}
