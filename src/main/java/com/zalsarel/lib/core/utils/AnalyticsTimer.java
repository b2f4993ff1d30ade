/*
 * Keeps one process-wide list of WatchableObject records, each holding a start timestamp, a
 * command key and an int array. Callers fill a record through its setters, register it with
 * addWatcher on the lazily created shared instance, and read the records back through
 * getmWatchableObjects.
 */
package com.zalsarel.lib.core.utils;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTimer {

	public static class WatchableObject {
		private long startTimeStamp;
		private String commandKey;
		private int watchValues[];
		
		public long getStartTimeStamp() {
			return startTimeStamp;
		}
		
		public String getCommandKey() {
			return commandKey;
		}
		
		public int[] getWatchValues() {
			return watchValues;
		}
		
		public void setStartTimeStamp(long startTime) {
			this.startTimeStamp = startTime;
		}
		
		public void setCommandKey(String commandKey) {
			this.commandKey = commandKey;
		}
		
		/**
		 * Varargs stores the array itself, so passing an existing int[] shares it with the caller.
		 */
		public void setWatchValues(int... values) {
			this.watchValues = values;
		}
	}
	private static AnalyticsTimer sInstance;
	private List<WatchableObject> mWatchableObjects = new ArrayList<WatchableObject>();
	
	private AnalyticsTimer() {
	}
	
	/**
	 * Creates the instance on first call and returns that same one afterwards.
	 */
	public static AnalyticsTimer getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsTimer();
		}
		
		return sInstance;
	}
	
	public void addWatcher(WatchableObject watchObj) {
		mWatchableObjects.add(watchObj);
	}
	
	/**
	 * Returns the backing list, not a copy, so caller changes alter the stored records.
	 */
	public List<WatchableObject> getmWatchableObjects() {
		return mWatchableObjects;
	}
	
}
