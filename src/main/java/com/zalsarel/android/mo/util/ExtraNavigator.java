/*
 * Starts other apps through implicit intents: dialer, messaging, calendar editor, browser, maps
 * and Wi-Fi settings. Dialer, messaging and calendar first ask the package manager through
 * isSupportedByExternalApp whether any activity can handle the intent. Website, maps and the URI
 * browser instead start directly and catch ActivityNotFoundException. Failures are only logged
 * through Trace, or ignored for messaging, and nothing is reported back to the caller.
 */
package com.zalsarel.android.mo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import java.math.BigDecimal;
import java.util.List;

public class ExtraNavigator {
    /**
     * go to phone call
     */
    public static void makePhoneCall(Activity activity, String phoneNumber) {
	 // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
	 // call.
	 Intent intent = new Intent(Intent.ACTION_DIAL); 
	 intent.setData(Uri.parse("tel:" + phoneNumber)); 
	 if (isSupportedByExternalApp(activity, intent)) {
	     activity.startActivity(intent);
	 } else {
	     Trace.i("General_PHONE_CALL_NOT_SUPPORTED_L");
	 }
    }
    
    /**
     * go to sms send
     */
    public static void makeTextMsg(Activity activity, String phoneNumber, String body) {
	Uri uri = null;
	// Without a valid number the URI carries no recipient, so the user picks one in the messaging
	// app.
	if (TextUtil.isValidate(phoneNumber)) {
		 uri = Uri.parse("sms:" + phoneNumber);
	} else {
		 uri = Uri.parse("sms:");
	}
         Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri); 
         smsIntent.putExtra("sms_body", body);  
         if (isSupportedByExternalApp(activity, smsIntent)) {
             activity.startActivity(smsIntent);
         }
    }
    
    /**
     * go to calendar solution
     */
    public static void makeCalendar(Activity activity, String eventTitle, String eventDesc) {
	long startDate = System.currentTimeMillis();//活动开始时间
	// End is one hour after start: 3600 * 1000 = 3,600,000 ms.
	long endDate = System.currentTimeMillis() + 3600 * 1000;//活动结束时间；

	makeCalendar(activity, eventTitle, eventDesc,
			startDate, endDate, null);
    }
	
	/**
	 * Opens the calendar editor with a new event and a reminder.
	 */
	public static void makeCalendar(Activity activity, String eventTitle, String eventDesc,
			long startDate, long endDate, String eventLocation) {
		// ACTION_EDIT with the event item type opens the calendar's new-event editor prefilled
		// with the extras below.
		Intent intent = new Intent(Intent.ACTION_EDIT); 
		intent.setType("vnd.android.cursor.item/event");
 
		// Title, description and location are added only when TextUtil.isValidate accepts them, so
		// otherwise the editor leaves those fields empty.
		if (TextUtil.isValidate(eventTitle)) {
			intent.putExtra(Events.TITLE, eventTitle); 
		}
		if (TextUtil.isValidate(eventDesc)) {
			intent.putExtra(Events.DESCRIPTION, eventDesc);
		}
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate); 
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate);
		if (TextUtil.isValidate(eventLocation)) {
			intent.putExtra(Events.EVENT_LOCATION, eventLocation); 
		}
		// To set the reminder
		long id = System.currentTimeMillis();
		intent.putExtra("_id", id);//添加标识 
		intent.putExtra(Events.HAS_ALARM, 1);//设置为有提醒
		// Alarm time is 1,800,000 ms (30 minutes) before start, matching the 30-minute reminder
		// below.
		intent.putExtra("alarmTime", startDate - 1800000);
		
		intent.putExtra("_id", id); //添加标识 
		intent.putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT); 
		intent.putExtra(CalendarContract.Reminders.MINUTES, 30);  // Defines how many minutes before the event the alarm should be sent
		
 
		if (isSupportedByExternalApp(activity, intent)) {
		    activity.startActivity(intent);
		} else {
		    Trace.e("General_Calendar_NOT_SUPPORTED_L");
		}
	}
	
	public static void viewPdf() {
	}
	
	 public static void viewImg() {
	    }
	 
	  public static void makeSkype() {
		      }
	
	  public static void makeWebsite(Activity activity, String url) {
		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		  // Caught rather than checked first: browsers are hidden from queryIntentActivities on
		  // Android 11 and later.
		  try {
			  activity.startActivity(intent);
		  } catch (ActivityNotFoundException e) {
			  Trace.e("General_WEBSITE_NOT_SUPPORTED_L");
		  }
	  }
	  
	  public static void makeMaps(Activity activity, BigDecimal lat, BigDecimal lng, String address) {
		  if (lat != null && lng != null) {
			  // If either coordinate is null, nothing is opened.
			  makeMaps(activity, lat.doubleValue(), lng.doubleValue(), address);
		  }
	  }
	  
	  public static void makeMaps(Activity activity, double lat, double lng, String address) {
		  Uri uri = Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(address) + "@" + lat + "," + lng);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri); 
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Trace.e("General_MAPS_NOT_SUPPORTED_L");
			}
	  }
	 
	 public static boolean isSupportedByExternalApp(Activity activity, Intent intent) {
		  List<ResolveInfo> acts = activity.getPackageManager().queryIntentActivities(intent, 0);  
		  // True when at least one installed activity resolves the intent.
		  return acts.size() > 0;
	 }
	 
	 public static void makeWifiSettings(Activity activity) {
		 // Started without a resolver check or catch, so an ActivityNotFoundException reaches the
		 // caller.
		 activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	 }

	public static void makeUriBrowser(Activity context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Trace.e("General_WEBSITE_NOT_SUPPORTED_L");
		}
	}
}
