/*
 * Inserts three of the user's own measurements through GoogleAuthManager, counting successes with
 * a listener, then asks GoogleFitnessActivity to read them back and checks the text it shows: the
 * two from the last week appear, the ten-day-old one does not.
 */
package com.zalsarel.android.mo.module.fitness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.Wait;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Own measurements are inserted into Google Fit (the Google services stand-in) and
 * GoogleFitnessActivity reads the last week of them back.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {

	/**
	 * Weight goes in as grams and is read back in kg: 65000 shows as 65.0.
	 */
	private static DTOPersonalAnalyticsData measurement(double grams, double bfp, long ageMillis) {
		DTOPersonalAnalyticsData data = new DTOPersonalAnalyticsData();
		data.setWeight(grams);
		data.setBfp(bfp);
		data.setBmi(21.5);
		data.setBasalMetabolism(1350);
		// The read range follows the wall clock (java.util.Calendar), as the task's query does.
		data.setMeasureTime(new Date().getTime() - ageMillis);
		return data;
	}

	@Test
	public void insertedMeasurementsOfTheLastWeekAreReadBack() throws Exception {
		// Started as its launcher starts it: own profile → my QR code → long press (UserQRCodeActivity).
		GoogleFitnessActivity fit = Robolectric.buildActivity(GoogleFitnessActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoogleFitnessActivity.class)).setup().get();

		// Atomic, as success callbacks may arrive off the test thread.
		AtomicInteger synced = new AtomicInteger();
		GoogleAuthManager.OnFitnessOperationListener listener = new GoogleAuthManager.OnFitnessOperationListener() {
			@Override
			public void onSyncSuccess() {
				synced.incrementAndGet();
			}

			@Override
			public void onSyncFailed(int errorCode) {
			}
		};
		GoogleAuthManager.sychronizeFitnessData(fit, measurement(65000, 22.5, TimeUnit.HOURS.toMillis(1)), listener);
		GoogleAuthManager.sychronizeFitnessData(fit, measurement(64500, 22.1, TimeUnit.DAYS.toMillis(2)), listener);
		// Ten days old: outside the week that is read back.
		GoogleAuthManager.sychronizeFitnessData(fit, measurement(67500, 23.7, TimeUnit.DAYS.toMillis(10)), listener);
		Wait.until(() -> synced.get() == 3);
		assertTrue(GoogleAuthManager.isConnected());

		// The top-bar button starts the read.
		fit.findViewById(R.id.topbar_nextText).performClick();
		TextView text = fit.findViewById(R.id.mFitDataText);
		// The read has finished writing once its separator lines of five or more '=' split the
		// text into five pieces.
		Wait.until(() -> text.getText().toString().split("=====+").length == 5);

		String shown = text.getText().toString();
		assertTrue(shown, shown.contains("Field: weight  --  Value: 65.0"));
		assertTrue(shown, shown.contains("Field: weight  --  Value: 64.5"));
		assertTrue(shown, shown.contains("Field: percentage  --  Value: 22.1"));
		assertTrue(shown, shown.contains("Field: bmi  --  Value: 21.5"));
		assertTrue(shown, shown.contains("Field: calories  --  Value: 1350.0"));
		// 23.7 is only the body fat of the ten-day-old measurement.
		assertFalse("older than a week: " + shown, shown.contains("23.7"));
	}
}
