package com.zalsarel.android.mo.repository.notify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide set of data changes that screens still have to refresh for. A type stays pending
 * until a screen that handled it removes it.
 */
public class DataSetNotification {
	public enum NotificationType {
		REFRESH_CARDS_HOME,
		REFRESH_CARDS_LOACAL,
		REFRESH_DATAPOINT_HOME,
		REFRESH_DEVICE,
		REFRESH_LOCAL_DEVICE_CHANGED,
		REFRESH_FAMILY_MEMBER,
		REFRESH_LOCAL_FAMILY_MEMBER_CHANGED,
		REFRESH_FAMILYMEMBER_STATE_CHANGED,
		REFRESH_FIRMWARE_UPGRADE_STATE,
		REFRESH_POWER_MODE_CHANGED,
		REFRESH_UNIT_CONFIG_CHANGED,
		FINISH_MEMBER_PATH,
		ABNORMAL_WEIGHT_DATA_DELETED
	}

	private static final CopyOnWriteArrayList<NotificationType> mTypes = new CopyOnWriteArrayList<NotificationType>();

	public static void addDataSetUpdated(NotificationType type) {
		mTypes.addIfAbsent(type);
	}

	public static boolean hasNotification() {
		return !mTypes.isEmpty();
	}

	/**
	 * A copy of the pending types, oldest first.
	 */
	public static List<NotificationType> getTypes() {
		return new ArrayList<NotificationType>(mTypes);
	}

	public static void removeNotification(NotificationType type) {
		mTypes.remove(type);
	}
}
