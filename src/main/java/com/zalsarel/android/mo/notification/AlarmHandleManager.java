package com.zalsarel.android.mo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * To-do reminders: one AlarmManager alarm per to-do, delivered to AlarmReceiver.
 */
public class AlarmHandleManager {

	private static AlarmHandleManager sInstance;

	public static synchronized AlarmHandleManager getInstance() {
		if (sInstance == null) {
			sInstance = new AlarmHandleManager();
		}
		return sInstance;
	}

	/**
	 * Schedules the reminder of to-do alarmId at startTimeMillis less alertBeforeMinutes, replacing
	 * the earlier alarm of that id. A time already past only removes the earlier alarm.
	 */
	public void setAlarm(Context ctx, String title, int alarmId, long startTimeMillis, long alertBeforeMinutes) {
		Context app = ctx.getApplicationContext();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(app, AlarmReceiver.class);
		intent.putExtra(AlarmReceiver.EXTRA_TITLE, title);
		intent.putExtra(AlarmReceiver.EXTRA_ALARM_ID, alarmId);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent operation = PendingIntent.getBroadcast(app, alarmId, intent, flags);
		am.cancel(operation);
		long triggerAt = startTimeMillis - alertBeforeMinutes * 60 * 1000;
		if (triggerAt > System.currentTimeMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
		}
	}
}
