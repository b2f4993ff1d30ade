/*
 * Runs the Nordic DFU library's background service and names NotificationActivity as the activity
 * its notification opens.
 */
package com.zalsarel.android.mo.module.device.dfu.scale;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}
}
