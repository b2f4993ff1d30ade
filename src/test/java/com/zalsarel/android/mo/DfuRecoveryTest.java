/*
 * Checks that the home screen raises the screen-upgrade warning, and that confirming it opens the
 * firmware upgrade screen on its screen tab for the bound scale's MAC. Setup binds one scale,
 * publishes a display firmware for its model and gives the account a gender and a physical state.
 * Each test changes only how the unfinished upgrade becomes visible. In one, the device id is put
 * in the server's upgrading set. In the other, the stub scale's screen advertises in upgrade mode.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.ScreenDFUWarningDialog;
import com.zalsarel.android.mo.profile.PrefAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Devices;
import stub.server.Firmware;
import stub.server.RestServer;

/**
 * Home warns of a screen upgrade left unfinished, known to the server (begun, never ended)
 * or seen as a screen still advertising its upgrade mode, and leads to the upgrade screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuRecoveryTest {

	private RestServer server;
	private Devices.Device device;
	private Scale scale;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		Accounts.Account account = server.accounts.add("13800000001", null, "secret1");
		account.profile.setGender(DTOUserProfile.Gender.FEMALE);
		account.profile.setState(DTOUserProfile.PhysicalState.NORMAL);
		Session.signIn(server, account);
		device = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		server.firmware.publish(Firmware.DISPLAY, "M1", "8", "1.1.0", "Clearer digits");
		Ble.on();
		scale = new Scale(device.btMac, "M1");
	}

	/** Home's warning (while the screen does what it does), confirmed: the upgrade screen's screen tab. */
	private void warnedAndConfirmed(Runnable screen) {
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The action runs on every poll, so in the advert case an advert is sent again and again
		// until home shows the dialog; the empty action in the server case only waits.
		Wait.until(() -> {
			screen.run();
			return ShadowDialog.getLatestDialog() instanceof ScreenDFUWarningDialog;
		});
		Dialog warning = ShadowDialog.getLatestDialog();
		warning.findViewById(R.id.mScreenDfuPositive).performClick();
		Intent intent = Screens.next(FirmwareUpgradeActivity.class);
		// The upgrade screen is built from the exact Intent home started, so it receives the same
		// MAC extra that was just checked.
		assertEquals(device.btMac, intent.getStringExtra("extra:mac_address"));
		FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class, intent).setup().get();
		Wait.until(() -> upgrade.findViewById(R.id.screenUpdateView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theServerReportsAnUnfinishedScreenUpgrade() {
		server.firmware.upgrading.add(device.id);
		warnedAndConfirmed(() -> { });
	}

	@Test
	public void aScreenStillInUpgradeModeIsSeenByItsAdvert() {
		// Saves the screen's address under the scale's MAC, which ties the advert seen next to the
		// bound scale.
		PrefAccessor.getInstance().saveString(device.btMac, scale.firmware.screen.getAddress());
		scale.firmware.screenInUpgradeMode = true;
		warnedAndConfirmed(scale.firmware::advertiseScreen);
	}
}
