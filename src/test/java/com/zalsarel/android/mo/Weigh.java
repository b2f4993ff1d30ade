package com.zalsarel.android.mo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.fragment.BaseBleScanFragment;
import com.zalsarel.android.mo.module.device.scanner.BleScannerJB;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Weighing on the home screen in tests. The main looper runs with the clock moving a millisecond a
 * task: the pull-down header's scroller posts itself back to back and ends only as time passes,
 * which idling at a standing clock never lets it do.
 */
public final class Weigh {

	public static final String MAC = "C8:0F:11:22:33:44";

	/**
	 * Binds an M1 scale to the account and signs it in; the scale stand-in, Bluetooth on. The
	 * scanner is a process-wide singleton that would stay on an earlier test's Bluetooth adapter.
	 */
	public static Scale scale(RestServer server, Accounts.Account account) {
		try {
			Field scanner = BleScannerJB.class.getDeclaredField("sInstance");
			scanner.setAccessible(true);
			scanner.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		BaseBleScanFragment.clearScalesModeCache();
		server.devices.bind(account, server.devices.add("SN1", MAC, "M1"));
		Session.signIn(server, account);
		Ble.on();
		return new Scale(MAC, "M1");
	}

	/** Opens home once its scales and family arrived, with pulling enabled. */
	public static HomeActivity home(int members) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup header = home.findViewById(R.id.mFamilyMemberContainer);
		until(() -> DeviceController.queryDeviceByMac(MAC) != null && header.getChildCount() == members + 1);
		run(1500);
		return home;
	}

	/** Taps a member's avatar on the header. */
	public static void member(HomeActivity home, int index) {
		((ViewGroup) home.findViewById(R.id.mFamilyMemberContainer)).getChildAt(index).performClick();
		run(1000);
	}

	public static void run(long millis) {
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			if (main.isIdle()) {
				long now = SystemClock.uptimeMillis(), next = main.getNextScheduledTaskTime().toMillis();
				ShadowSystemClock.advanceBy(Math.max(1, (next <= now ? end : Math.min(end, next)) - now), TimeUnit.MILLISECONDS);
			} else {
				main.runOneTask();
				ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
			}
		}
	}

	/** Runs the looper until the condition holds (server replies come from other threads), failing after ten seconds. */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			run(20);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Pulls the home page down once its header is back at rest, which starts a weighing; the scan runs a second later. */
	public static void pull(HomeActivity home) {
		PtrFrameLayout frame = home.findViewById(R.id.mSuperSwipeRefreshLayout);
		run(1000);
		until(() -> frame.getContentView().getTop() == 0);
		Screens.drag(frame, 0, 800);
		run(1500);
		assertTrue(frame.isRefreshing());
	}

	/** The fragment of that class the screen shows, once its transaction ran (Screens.shown with a moving clock). */
	public static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
		until(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		return type.cast(screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
	}

	/** Half a second of drawn frames (the home curves place their change bubbles while drawing). */
	public static void frames(Activity screen) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			run(16);
			screen.getWindow().getDecorView().draw(canvas);
		}
	}

	/** The text of a view of the page. */
	public static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
