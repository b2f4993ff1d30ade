/*
 * Static helpers used across screens: pixel and screen sizes from the context's resources,
 * value-to-percent and pregnancy-age arithmetic, package version lookup, clipboard and keyboard
 * calls, URL file names and view screenshots. Each method stands alone, and the only state is one
 * shared Random.
 */
package com.zalsarel.android.mo.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.repository.file.FileUtil;

/**
 * UI and misc helpers.
 */
public final class Utils {

	private static final Random RANDOM = new Random();

	private Utils() {
	}

	public static int dp2px(Context c, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3.3 dp at density 1.5 is
		// 4.95, plus 0.5 gives 5.45, which casts to 5.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * @return {width, height} in px
	 */
	public static int[] getScreenSize(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Status bar height in px, 0 when the system does not say.
	 */
	public static int getStateHeight(Context c) {
		// Looks up the platform's own dimension by name; an id of 0 means no such resource exists,
		// so the method returns 0.
		int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isZHLanguage() {
		return Locale.getDefault().getLanguage().startsWith("zh");
	}

	/**
	 * Where value lies in [lower, upper], as 0..100; values outside are clamped, an empty range
	 * gives 0.
	 */
	public static double getProgress(double value, DTOPersonalAnalyticsData.HealthStatusSummary.Range range) {
		if (range == null || range.getUpper() <= range.getLower()) {
			return 0;
		}
		// Linear position in the range: 65 in 50..80 gives 15 * 100 / 30 = 50, and the clamp turns
		// 95 into 100 and 40 into 0.
		double progress = (value - range.getLower()) * 100 / (range.getUpper() - range.getLower());
		return Math.max(0, Math.min(100, progress));
	}

	public static int[] getGestationalAge(long edc) {
		return getGestationalAge(System.currentTimeMillis(), edc);
	}

	/**
	 * @return {weeks, days} elapsed at now, the pregnancy starting 280 days before edc
	 */
	public static int[] getGestationalAge(long now, long edc) {
		// Whole days since edc minus 280 days are split into weeks and days, so 14 days before edc
		// gives 266 days, or {38, 0}.
		long days = TimeUnit.MILLISECONDS.toDays(now - (edc - TimeUnit.DAYS.toMillis(280L)));
		return new int[] { (int) (days / 7), (int) (days % 7) };
	}

	/**
	 * Rounded to two decimals.
	 */
	public static double getFormatValue(double v) {
		// Scales up, rounds to a whole number and scales back: 2.346 becomes 234.6, then 235, then
		// 2.35.
		return Math.round(v * 100) / 100d;
	}

	public static long getVersionCode(Context c) {
		PackageInfo info = getPackageInfo(c);
		return info == null ? 0 : info.versionCode;
	}

	public static String getCurrentVersion(Context c) {
		PackageInfo info = getPackageInfo(c);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context c) {
		try {
			// Flag 0 asks for no extra package details; an unknown package gives null, which the
			// callers turn into 0 or "".
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getRandomInt() {
		// The bound keeps the result non-negative and below Integer.MAX_VALUE.
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	public static void copyToClipBoard(Context c, String text) {
		ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void hideSoftKeyBoard(Context c, View v) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * The file name after the last '/', without a query.
	 */
	public static String splitNameByURL(String url) {
		if (url == null) {
			return "";
		}
		// lastIndexOf gives -1 when there is no '/', so the whole string is kept; "a/b/c.png?x=1"
		// gives "c.png?x=1", and the cut at '?' leaves "c.png".
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		return query >= 0 ? name.substring(0, query) : name;
	}

	/**
	 * Draws v into FileUtil.getScreenshotsFile() as PNG; false when v has no size or writing fails.
	 */
	public static boolean screenshots(View v) {
		if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		// Try-with-resources closes the stream, and a file that cannot be opened also reaches the
		// IOException branch and returns false.
		try (FileOutputStream out = new FileOutputStream(FileUtil.getScreenshotsFile())) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Trace.e(e.getMessage());
			return false;
		} finally {
			// This runs on every path after compress, so the bitmap memory is freed whether the
			// write worked or not.
			bitmap.recycle();
		}
	}
}
