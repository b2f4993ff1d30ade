/*
 * Builds an explicit intent for a screen class and merges any number of extra bundles in order, so
 * a later bundle overwrites an earlier one's keys, then starts it.
 */
package com.zalsarel.android.mo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting screens.
 */
public final class IntentUtil {

	private IntentUtil() {
	}

	/**
	 * Starts target with the given extras (null bundles are skipped).
	 */
	public static void launch(Context ctx, Class<?> target, Bundle... extras) {
		Intent intent = new Intent(ctx, target);
		if (extras != null) {
			for (Bundle b : extras) {
				if (b != null) {
					intent.putExtras(b);
				}
			}
		}
		// A context that is not an Activity, such as the application, needs NEW_TASK to start an
		// activity.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
