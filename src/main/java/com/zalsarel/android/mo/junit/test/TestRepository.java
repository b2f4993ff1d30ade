/*
 * Instrumentation tests that log, at error level through Trace, the user access token from
 * UserProfileService and the display name and id of every time zone the JDK reports.
 */
package com.zalsarel.android.mo.junit.test;

import android.test.AndroidTestCase;

import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.Trace;

import java.util.TimeZone;

public class TestRepository extends AndroidTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
	}

	public void testReadAccessToken() {
		String token = UserProfileService.getAccessToken();
		Trace.e("testReadAccessToken:" + token);
	}

	public void testReadLocaleTimeZone() {
		String[] timeZoneIds = TimeZone.getAvailableIDs();
		for (int i = 0; i < timeZoneIds.length; i++) {
			// Each id is resolved back to a TimeZone so its display name can be logged beside the
			// raw id.
			TimeZone tz = TimeZone.getTimeZone(timeZoneIds[i]);
			String s = "TimeZone:" + tz.getDisplayName() + "---Timezon id :" + tz.getID();
			Trace.e(s);
		}
	}
}
