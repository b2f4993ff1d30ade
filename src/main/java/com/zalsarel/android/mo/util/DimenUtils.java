/*
 * Converts dp and sp to pixels and rounds to the nearest pixel by adding 0.5 before truncating;
 * e.g. 3 dp at density 1.5 gives (int) 5.0 = 5.
 */
package com.zalsarel.android.mo.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zalsarel.android.mo.framework.MoApplication;

/**
 * dp/sp to px with the application's display metrics.
 */
public final class DimenUtils {

	private DimenUtils() {
	}

	public static int dip2px(float dp) {
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int sp2px(float sp) {
		return (int) (sp * metrics().scaledDensity + 0.5f);
	}

	private static DisplayMetrics metrics() {
		MoApplication app = MoApplication.getApplication();
		// Before the application object exists, the system display metrics are used.
		return (app != null ? app.getResources() : Resources.getSystem()).getDisplayMetrics();
	}
}
