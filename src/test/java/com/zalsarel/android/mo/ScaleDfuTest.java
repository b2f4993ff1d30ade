package com.zalsarel.android.mo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.zalsarel.android.mo.module.device.dfu.scale.DfuScaleFragment;
import com.zalsarel.android.mo.module.device.dfu.scale.DfuService;
import com.zalsarel.android.mo.module.device.dfu.scale.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Devices;
import stub.server.Firmware;
import stub.server.RestServer;

/**
 * The scale's firmware from the upgrade screen: downloaded from the server, checked (MD5,
 * battery), the scale sent to its bootloader over GATT, found there and upgraded by the DFU
 * service, and the new version reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleDfuTest {

	private RestServer server;
	private Devices.Device device;
	/**
	 * Kept so that a test can flip bytes of the published file.
	 */
	private Firmware.Release release;
	private Scale scale;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		Accounts.Account account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		device = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		// A battery of 80 passes the battery check, and the second test lowers it to 15 to fail
		// it.
		device.scaleBattery = 80;
		// The release's "1.1.0" is the value later seen as device.swVersion and as scaleSw {1, 1,
		// 0}.
		release = server.firmware.publish(Firmware.SCALE, "M1", "1.0", "1.1.0", "Faster weighing");
		Ble.on();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		scale = new Scale(device.btMac, "M1");
	}

	private FirmwareUpgradeActivity upgrade() {
		FirmwareUpgradeActivity screen = Upgrades.open(device.btMac);
		Upgrades.confirm(screen, DfuScaleFragment.class);
		return screen;
	}

	private static Button button(FirmwareUpgradeActivity screen) {
		return Upgrades.button(screen, DfuScaleFragment.class);
	}

	@Test
	public void theScaleIsUpgradedThroughItsBootloader() {
		FirmwareUpgradeActivity screen = upgrade();
		// Waits for the scan before advertising, so the advertisement falls inside it.
		Wait.until(() -> Upgrades.scans().size() == 1);
		scale.advertise();
		Wait.until(() -> Ble.runGattSessions() == 1);
		Wait.until(() -> scale.firmware.inBootloader);
		// Advances the main looper by half a second on each check, so work the app posts with a
		// delay gets to run, until Upgrades.scans() holds one entry again.
		Wait.until(() -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return Upgrades.scans().size() == 1;
		});
		scale.firmware.advertiseBootloader();
		Intent dfu = Upgrades.started(DfuService.class);
		// The DFU service is started for the bootloader's own address, not the scale's MAC.
		assertEquals(scale.firmware.bootloader.getAddress(), dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
		Upgrades.inAppWorkingDirectory(() -> {
			// The started service is not run on its own here, so it is built and sent its start
			// command by hand.
			ServiceController<DfuService> service = Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
			Wait.until(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
			Intent target = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
			assertEquals(NotificationActivity.class.getName(), target.getComponent().getClassName());
			// The notification's activity finishes as soon as it is set up.
			assertTrue(Robolectric.buildActivity(NotificationActivity.class, target).setup().get().isFinishing());
			Wait.until(() -> scale.firmware.scaleImage != null);
			// The server's record of the device reaching "1.1.0" is the version report that ends
			// the upgrade.
			Wait.until(() -> "1.1.0".equals(device.swVersion));
		});
		assertArrayEquals(new byte[] { 1, 1, 0 }, scale.firmware.scaleSw);
		// The scale runs the new image and has left its bootloader.
		assertFalse(scale.firmware.inBootloader);
		Wait.until(() -> screen.getString(R.string.latest_version1).equals(button(screen).getText().toString()));
		assertEquals(View.GONE, screen.findViewById(R.id.scaleUpdateView).getVisibility());
	}

	@Test
	public void aDamagedFileOrALowBatteryStopsTheUpgrade() {
		// Flipping one bit of byte 100 breaks the file's MD5; XOR with 1 again at the second step
		// restores the original byte.
		release.file[100] ^= 1;
		FirmwareUpgradeActivity screen = upgrade();
		String download = screen.getString(R.string.download_firmware_package);
		// The button falls back to the download text and no scan starts, so the damaged file
		// stopped the flow.
		Wait.until(() -> download.equals(button(screen).getText().toString()));
		assertTrue(Upgrades.scans().isEmpty());

		release.file[100] ^= 1;
		// The file is intact again, so only the battery of 15 can stop this attempt.
		device.scaleBattery = 15;
		FirmwareUpgradeActivity again = upgrade();
		Screens.toast(again.getString(R.string.device_dfu_charge_required));
		// The button stays at its start text, and no scan is made.
		assertEquals(again.getString(R.string.update_begin), button(again).getText().toString());
		assertTrue(Upgrades.scans().isEmpty());
	}
}
