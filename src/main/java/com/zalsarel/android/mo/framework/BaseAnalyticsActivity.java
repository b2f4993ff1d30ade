/*
 * Logs with Trace.e how many wall-clock milliseconds the framework's onCreate, onStart, onResume,
 * onPause and onStop each take, tagged with the concrete class's simple name. Only the super call
 * sits between the two timestamps.
 */
package com.zalsarel.android.mo.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalsarel.android.mo.util.Trace;

public class BaseAnalyticsActivity extends FragmentActivity {
	/**
	 * Taken from the runtime class, so subclasses log under their own names.
	 */
	private final String clz = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle arg0) {
		long st = System.currentTimeMillis();
		super.onCreate(arg0);
		long et = System.currentTimeMillis();
		Trace.e(clz + " onCreate interval: " + (et - st));
	}

	@Override
	protected void onStart() {
		long st = System.currentTimeMillis();
		super.onStart();
		long et = System.currentTimeMillis();
		Trace.e(clz + " onStart interval: " + (et - st));
	}

	@Override
	protected void onResume() {
		long st = System.currentTimeMillis();
		super.onResume();
		long et = System.currentTimeMillis();
		Trace.e(clz + " onResume interval: " + (et - st));
	}

	@Override
	protected void onPause() {
		long st = System.currentTimeMillis();
		super.onPause();
		long et = System.currentTimeMillis();
		Trace.e(clz + " onPause interval: " + (et - st));

	}

	@Override
	protected void onStop() {
		long st = System.currentTimeMillis();
		super.onStop();
		long et = System.currentTimeMillis();
		Trace.e(clz + " onStop interval: " + (et - st));
	}
}
