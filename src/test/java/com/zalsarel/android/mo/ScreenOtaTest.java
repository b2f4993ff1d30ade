package com.zalsarel.android.mo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.zalsarel.android.mo.module.device.dfu.screen.DfuScreenFragment;
import com.zalsarel.android.mo.module.device.dfu.screen.OTABaseService;
import com.zalsarel.android.mo.profile.PrefAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Devices;
import stub.server.Firmware;
import stub.server.RestServer;

/**
 * The screen's firmware from the upgrade screen: the screen's address read from the scale,
 * the screen sent to its upgrade mode through the scale, found and sent the image over GATT, the
 * upgrade's start and the new version reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenOtaTest {

	private RestServer server;
	private Devices.Device device;
	private Scale scale;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		Accounts.Account account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		device = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		// The screen's own battery level, which the screen upgrade reads instead of the scale's.
		device.screenBattery = 70;
		Ble.on();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		scale = new Scale(device.btMac, "M1");
	}

	@Test
	public void theScreenIsUpgradedThroughTheScale() {
		// The release is published for hardware "8" with version "1.1.0", which later appears as
		// screenSw {1, 1, 0}.
		server.firmware.publish(Firmware.DISPLAY, "M1", "8", "1.1.0", "Clearer digits");
		FirmwareUpgradeActivity screen = Upgrades.open(device.btMac);
		Upgrades.confirm(screen, DfuScreenFragment.class);
		Wait.until(() -> Ble.runGattSessions() == 1);
		String screenMac = scale.firmware.screen.getAddress();
		// The app stores the screen's address under the scale's MAC as the key.
		Wait.until(() -> screenMac.equals(PrefAccessor.getInstance().getString(device.btMac)));
		// A second session follows the address read, and it is the one that switches the screen
		// into upgrade mode.
		Wait.until(() -> Ble.runGattSessions() == 1);
		Wait.until(() -> scale.firmware.screenInUpgradeMode);
		Wait.until(() -> Upgrades.scans().size() == 1);
		scale.firmware.advertiseScreen();
		Intent ota = Upgrades.started(OTABaseService.class);
		// The OTA service gets the screen's address in the "mDeviceAddress" extra.
		assertEquals(screenMac, ota.getStringExtra("mDeviceAddress"));
		Wait.until(() -> server.firmware.upgrading.contains(device.id));
		// The started service is not run on its own here, so it is created and started by hand.
		Robolectric.buildService(OTABaseService.class, ota).create().startCommand(0, 1);
		Wait.until(() -> scale.firmware.screenImage != null);
		Wait.until(() -> "1.1.0".equals(server.firmware.screen(device).swVersion));
		assertFalse(server.firmware.upgrading.contains(device.id));
		assertArrayEquals(new byte[] { 1, 1, 0 }, scale.firmware.screenSw);
		assertFalse(scale.firmware.screenInUpgradeMode);
		Wait.until(() -> screen.getString(R.string.latest_version1)
				.equals(Upgrades.button(screen, DfuScreenFragment.class).getText().toString()));
		assertEquals(View.GONE, screen.findViewById(R.id.screenUpdateView).getVisibility());
	}

	@Test
	public void aScreenTooOldForTheFirmwareIsRefused() {
		// Sets the screen's hardware version on the server to "7" and publishes the release for
		// "7", and the app answers this pair with the low-hardware-version toast.
		server.firmware.screen(device).hwVersion = "7";
		server.firmware.publish(Firmware.DISPLAY, "M1", "7", "1.1.0", "Clearer digits");
		FirmwareUpgradeActivity screen = Upgrades.open(device.btMac);
		Upgrades.confirm(screen, DfuScreenFragment.class);
		Screens.toast(screen.getString(R.string.message_device_low_display_hwversion));
		// No GATT session was run, so the refusal came before any contact with the scale.
		assertEquals(0, Ble.runGattSessions());
	}
}
