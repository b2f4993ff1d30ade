/*
 * Drives the firmware check for a bound scale against the stub REST server, going from the device
 * manager grid through the scale's detail and info screens to the check row. setUp signs in an
 * account, binds one scale of model M1 to it and calls Ble.on(), so the manager grid has a single
 * device to click. The test publishes releases before and after the first check, so the same row
 * first reports the latest version and then opens the upgrade screen. The upgrade screen shows
 * only its scale part, with the release text and the download step.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsarel.android.mo.module.device.dfu.scale.DfuScaleFragment;
import com.zalsarel.android.mo.widget.SimpleRowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Accounts;
import stub.server.Devices;
import stub.server.Firmware;
import stub.server.RestServer;

/**
 * "check update" on a scale's information screen asks the server for firmware: "latest
 * version" while no newer release fits the scale, else the upgrade screen with the release.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {

	private RestServer server;
	private Devices.Device device;

	@Before
	public void setUp() {
		server = RestServer.start();
		// Reset right after start, so the account, device and releases created below are the only
		// server data the test reads.
		server.reset();
		Accounts.Account account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		// The device is bound to the signed-in account, which is what puts it in the manager grid
		// that the test later expects to hold exactly one item.
		device = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		Ble.on();
	}

	@Test
	public void checkUpdateTellsTheLatestVersionOrOpensTheUpgrade() {
		server.firmware.publish(Firmware.SCALE, "M1", "1.0", "1.0.0", "Factory");
		// This release has a higher version than the factory one but is published under "2.0"
		// instead of "1.0", and the check below must still report the latest version, so only
		// releases published under the scale's own value count.
		server.firmware.publish(Firmware.SCALE, "M1", "2.0", "1.2.0", "For other boards");
		Activity manager = Robolectric.buildActivity(ModuleDeviceManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModuleDeviceManagerActivity.class)).setup().get();
		GridView grid = manager.findViewById(R.id.gridViewDevice);
		Wait.until(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		DetailDeviceActivity detail = Screens.open(DetailDeviceActivity.class);
		Wait.until(() -> detail.findViewById(R.id.mHarDwareName) != null);
		Screens.tap(detail, R.id.mScaleDeviceInfo);
		DeviceInfoActivity info = Screens.open(DeviceInfoActivity.class);
		SimpleRowView check = info.findViewById(R.string.check_update);
		// The row shows "latest version" before any tap, so the check result is already on the row
		// when the screen opens.
		assertEquals(info.getString(R.string.latest_version), check.getUnitText());
		check.performClick();
		Screens.toast(info.getString(R.string.msg_version_check_latest_version));

		// A newer release under the same "1.0" value now fits the scale, so the second tap on the
		// same row opens the upgrade screen instead of showing the toast.
		server.firmware.publish(Firmware.SCALE, "M1", "1.0", "1.1.0", "Faster weighing");
		check.performClick();
		FirmwareUpgradeActivity upgrade = Screens.open(FirmwareUpgradeActivity.class);
		Wait.until(() -> upgrade.findViewById(R.id.scaleUpdateView).getVisibility() == View.VISIBLE);
		// Only the scale update view is shown; the screen update view stays gone for a scale-only
		// upgrade.
		assertEquals(View.GONE, upgrade.findViewById(R.id.screenUpdateView).getVisibility());
		View scale = Screens.shown(upgrade, DfuScaleFragment.class).getView();
		assertEquals("Faster weighing", ((TextView) scale.findViewById(R.id.upgradeDesText)).getText().toString());
		// The state button starts at the download step, because no package has been fetched yet.
		assertEquals(upgrade.getString(R.string.download_firmware_package),
				((Button) scale.findViewById(R.id.stateBtn)).getText().toString());
	}
}
