package com.zalsarel.android.mo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalsarel.lib.core.IntentServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part of Bluetooth that Robolectric leaves out, for tests with the scale stand-in
 * (stub.scale.Scale): the radio turned on, and the GATT sessions the app starts
 * (IntentServiceCompat, which Robolectric only records) run as Android would run them.
 */
public final class Ble {

	public static void on() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Starts each IntentServiceCompat the app has asked for; its session runs on its own thread. */
	public static int runGattSessions() {
		Application app = RuntimeEnvironment.getApplication();
		int n = 0;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (IntentServiceCompat.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(IntentServiceCompat.class, i).create().startCommand(0, ++n);
			}
		}
		return n;
	}
}
