package com.zalsarel.android.mo;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds (replies of the server stand-in arrive on the
 * main thread from Volley's threads), failing after ten seconds.
 */
public final class Wait {

	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}
}
