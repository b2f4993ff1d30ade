package com.zalsarel.android.mo.repository.file;

import android.os.Environment;

import java.io.File;

/**
 * Folders and files of the app on external storage. Every folder returned exists.
 */
public class FileUtil {
	private static final String ROOT_FOLDER_NAME = "Mo";

	private static File mRootFolder;

	/**
	 * Picks the root folder. Needs no Context, so it can run before the application is set.
	 */
	public static synchronized void updateApplicationRootFolder() {
		mRootFolder = new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER_NAME);
	}

	private static synchronized String folder(String... names) {
		if (mRootFolder == null) {
			updateApplicationRootFolder();
		}
		File dir = mRootFolder;
		for (String name : names) {
			dir = new File(dir, name);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getImageFolder() {
		return folder("images");
	}

	public static String getCompressedImageCacheFolder() {
		return folder("images", "compressed");
	}

	public static String getSerializableImageFolder() {
		return folder("cache");
	}

	public static String getLogPath() {
		return folder("log");
	}

	public static String getBuildInDBPath() {
		return folder("builtin");
	}

	public static String getUserRootFolder(String userId) {
		return folder("users", userId);
	}

	/**
	 * The database file of one user, inside that user's folder.
	 */
	public static String getDBFilePath(String userId) {
		return new File(folder("users", userId, "db"), "mo.db").getAbsolutePath();
	}

	/**
	 * Path of a file named name in the temporary folder; the file itself is not created.
	 */
	public static String createTmpFile(String name) {
		return new File(folder("tmp"), name).getAbsolutePath();
	}

	/**
	 * The one file a screenshot to share is written to.
	 */
	public static String getScreenshotsFile() {
		return new File(folder("tmp"), "screenshots.png").getAbsolutePath();
	}
}
