/*
 * Reads the title and the id that the alarm intent carries, makes sure the notification channel
 * exists on Android O and later, and posts a high-priority notification whose tap opens
 * MatterMainAct. The alarm id is both the notification id and the request code of the tap intent,
 * so a later alarm for the same to-do replaces its notification instead of adding one.
 */
package com.zalsarel.android.mo.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalsarel.android.mo.MatterMainAct;
import com.zalsarel.android.mo.R;

/**
 * Shows the reminder notification of a to-do when its alarm fires; tapping it opens the to-dos.
 */
public class AlarmReceiver extends BroadcastReceiver {

	static final String EXTRA_TITLE = "extra:alarm_title";
	static final String EXTRA_ALARM_ID = "extra:alarm_id";

	private static final String CHANNEL_ID = "todo_reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id falls back to 0, so all such alarms share notification 0.
		int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does no harm, so this runs on every alarm; a
			// channel's importance cannot change once it has been created.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_HIGH));
		}
		// NEW_TASK is needed because the activity is started from a receiver's context, which has
		// no task of its own.
		Intent open = new Intent(context, MatterMainAct.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Recent Android releases reject a pending intent that has neither FLAG_IMMUTABLE nor
			// FLAG_MUTABLE.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra(EXTRA_TITLE)).setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(PendingIntent.getActivity(context, alarmId, open, flags));
		nm.notify(alarmId, builder.build());
	}
}
