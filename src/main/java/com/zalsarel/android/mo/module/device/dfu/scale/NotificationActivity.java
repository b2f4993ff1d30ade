/*
 * Serves as the DFU notification's target activity and finishes as soon as it is created, so it
 * shows no content.
 */
package com.zalsarel.android.mo.module.device.dfu.scale;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isTaskRoot();

		// now finish
		finish();
	}
}
