package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.widget.InputFieldView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stub.server.Accounts;

/**
 * Drives the app's screens in tests: waits for the screen the app starts next and opens it, types
 * into input fields, taps views, waits for a toast.
 */
public final class Screens {

	/** The next activity the app starts (waiting for server replies), which must be of that class. */
	public static Intent next(Class<? extends Activity> expected) {
		return next(expected.getName());
	}

	/** The next activity the app starts, by class name or, for an implicit Intent, by action. */
	public static Intent next(String classOrAction) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Wait.until(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		assertEquals(classOrAction, intent.getComponent() == null ? intent.getAction()
				: intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the next screen the app starts, with the Intent it sent. */
	public static <T extends Activity> T open(Class<T> expected) {
		return Robolectric.buildActivity(expected, next(expected)).setup().get();
	}

	public static void type(Activity screen, int inputFieldId, String text) {
		((InputFieldView) screen.findViewById(inputFieldId)).setText(text);
	}

	public static void tap(Activity screen, int viewId) {
		screen.findViewById(viewId).performClick();
	}

	/** Taps the view that shows that text. */
	public static void tapText(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Half a second of frames: the host draws nothing on its own, so scrolls and animations that
	 * move on each drawn frame (the wheels) move here.
	 */
	public static void frames(Activity screen) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			screen.getWindow().getDecorView().draw(canvas);
		}
	}

	/** A finger drag across the view, slow enough not to fling. */
	public static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The fragment of that class the screen shows (a dialog, once its transaction ran). */
	public static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
		ShadowLooper.idleMainLooper();
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The account with the profile a finished wizard leaves: a woman of normal state. */
	public static Accounts.Account completed(Accounts.Account account, String name) {
		DTOUserProfile p = account.profile;
		p.setFullName(name);
		p.setGender(DTOUserProfile.Gender.FEMALE);
		p.setHeight(1.62);
		p.setBirthday(600000000000L);
		p.setState(DTOUserProfile.PhysicalState.NORMAL);
		p.setGoal(new ArrayList<>(Arrays.asList(new GoalDataPoint(GoalDataPoint.GoalDataPointType.GOAL_WEIGHT, 55000.0))));
		return account;
	}

	/** Waits for a toast with that text. */
	public static void toast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
