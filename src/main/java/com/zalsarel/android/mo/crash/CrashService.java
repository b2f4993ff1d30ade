package com.zalsarel.android.mo.crash;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Housekeeping of the crash reports that CrashHandler writes.
 */
public class CrashService {

	private static final int MAX_REPORTS = 10;

	/**
	 * Keeps the newest MAX_REPORTS reports in logDir and deletes the rest.
	 */
	public static void checkCache(File logDir) {
		File[] reports = logDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && f.getName().endsWith(CrashHandler.REPORT_SUFFIX);
			}
		});
		if (reports == null || reports.length <= MAX_REPORTS) {
			return;
		}
		Arrays.sort(reports, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (int i = MAX_REPORTS; i < reports.length; i++) {
			reports[i].delete();
		}
	}
}
