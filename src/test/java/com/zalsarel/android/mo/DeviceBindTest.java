/*
 * Tests the device manager's list and the three ways a scale gets bound, against RestServer,
 * Robolectric and the Scale class from stub.scale. setUp signs in one account and turns Bluetooth
 * on through Ble; tests add devices on the server, have a Scale advertise, and follow the radar
 * scan or the QR scanner into RadarDeviceDetailActivity, whose onStartUsing binds. After binding
 * they check which screen comes next, that the server now gives the device to the account, and,
 * for an M1, that one GATT session activates and clears it. start() and bind() build screens
 * directly from an intent.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Devices;
import stub.server.RestServer;

/**
 * The bound scales with their badges; binding a scale found by the radar scan (the scale
 * stand-in advertises, and a new M1 gets the clear command over GATT) or by its QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

	private RestServer server;
	private Accounts.Account account;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		Ble.on();
	}

	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Taps the radar's slot and binds the scale it opens. */
	private static void bindFromSlot(ViewGroup slots, int slot) {
		// A radar slot turns visible only after the advert has been matched, so the click waits
		// for it.
		Wait.until(() -> slots.getChildAt(slot).getVisibility() == View.VISIBLE);
		slots.getChildAt(slot).performClick();
		// onStartUsing(null) is the detail's bind action, called directly in place of a tap.
		Screens.open(RadarDeviceDetailActivity.class).onStartUsing(null);
	}

	@Test
	public void listsBoundScalesWithBadgesAndAddOpensTheScan() {
		Devices.Device d = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		// The upgrade check answers yes only for this device, so its badge must show while the new
		// badge stays hidden.
		server.devices.upgradeAvailable = x -> x == d;
		ModuleDeviceManagerActivity manager = start(ModuleDeviceManagerActivity.class);
		GridView grid = manager.findViewById(R.id.gridViewDevice);
		Wait.until(() -> grid.getAdapter().getCount() == 1);
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals(manager.getString(R.string.device_type_scale),
				((TextView) item.findViewById(R.id.txtDeviceTitle)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.upgreadeIcon).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.iconNew).getVisibility());

		Screens.tap(manager, R.id.topbar_nextText);
		// The default true makes a missing extra fail too; the scan opened from the manager must
		// be told not to lead to the home screen.
		assertFalse(Screens.next(RadarDeviceScanActivity.class).getBooleanExtra("param_nav_homescreen_enabled", true));
	}

	@Test
	public void bindsAScannedM1WhichIsClearedOverGattAndThenShowsAsBound() {
		Devices.Device d = server.devices.add("SN1", "C8:0F:11:22:33:44", "M1");
		Scale scale = new Scale(d.btMac, "M1");
		ViewGroup slots = start(RadarDeviceScanActivity.class).findViewById(R.id.mRadarDeviceContainer);
		scale.advertise();
		bindFromSlot(slots, 0);

		assertEquals(d.id, Screens.open(WifiConfigActivity.class).getIntent().getStringExtra("PARAM_TARGET_DEVICE_ID"));
		assertTrue(d.owner == account);
		// The freshly bound scale is stored locally as not yet read.
		assertFalse(DeviceController.queryDeviceByMac(d.btMac).hasRead());
		// Binding an M1 asks for exactly one GATT session, which activates the device and sends
		// the clear command.
		assertEquals(1, Ble.runGattSessions());
		Wait.until(() -> DeviceController.queryDeviceByMac(d.btMac).isActive());
		assertTrue(scale.zeroed);

		ViewGroup again = start(RadarDeviceScanActivity.class).findViewById(R.id.mRadarDeviceContainer);
		scale.advertise();
		// Scanning the scale again once it is bound opens its device details, not the bind screen.
		Wait.until(() -> again.getChildAt(0).getVisibility() == View.VISIBLE);
		again.getChildAt(0).performClick();
		Screens.next(DetailDeviceActivity.class);
	}

	@Test
	public void bindsAScaleByItsQrCodeAndTellsOfAnUnknownOne() {
		Devices.Device d = server.devices.add("SN2", "C8:0F:11:22:33:55", "M1");
		// The camera feature has to be present for the scan's top bar to lead to the QR scanner.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Screens.tap(start(RadarDeviceScanActivity.class), R.id.topbar_nextText);
		QRCodeScanner qr = Screens.open(QRCodeScanner.class);
		qr.onQRCodeRead("hello", null); // neither a device nor a member code: the next read still counts
		// A device code the server does not know toasts net_error_device_not_exist and leaves the
		// scanner open for another read.
		qr.onQRCodeRead("mo://device/NOPE", null);
		Screens.toast(qr.getString(R.string.net_error_device_not_exist));
		assertFalse(qr.isFinishing());

		qr.onQRCodeRead("mo://device/SN2", null);
		Intent detail = Screens.next(RadarDeviceDetailActivity.class);
		// A known code opens the bind screen with that device's MAC.
		assertEquals(d.btMac, detail.getStringExtra(RadarDeviceDetailActivity.PARAM_DEVICE_MAC_ADDRESS));
		Robolectric.buildActivity(RadarDeviceDetailActivity.class, detail).setup().get().onStartUsing(null);
		Screens.open(WifiConfigActivity.class);
		assertTrue(d.owner == account);
	}

	private static RadarDeviceDetailActivity bind(String mac) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarDeviceDetailActivity.class)
				.putExtra(RadarDeviceDetailActivity.PARAM_DEVICE_MAC_ADDRESS, mac);
		RadarDeviceDetailActivity detail = Robolectric.buildActivity(RadarDeviceDetailActivity.class, intent).setup().get();
		detail.onStartUsing(null);
		return detail;
	}

	@Test
	public void anMOGoesToTheOldWifiSetUpOneOnWifiToTheListAndABoundScaleIsRefused() {
		// An MO is bound through the older Wi-Fi setup, and no GATT session is asked for.
		Devices.Device d = server.devices.add("SN3", "C8:0F:11:22:33:66", "MO");
		ViewGroup slots = start(RadarDeviceScanActivity.class).findViewById(R.id.mRadarDeviceContainer);
		new Scale(d.btMac, "MO").advertise();
		bindFromSlot(slots, 0);
		Screens.open(WifiOldVersitionConfigActivity.class);
		assertTrue(d.owner == account);
		assertEquals(0, Ble.runGattSessions());

		// An MO that already reports a Wi-Fi network skips setup; with the signed-in flag set,
		// binding leads to the device manager.
		server.devices.add("SN4", "C8:0F:11:22:33:77", "MO").wifiSsid = "home";
		UserProfileService.setSignedInApplication(true); // as HomeActivity leaves it
		bind("C8:0F:11:22:33:77");
		Screens.next(ModuleDeviceManagerActivity.class);

		// A scale bound to another account is refused with net_error_device_already_binded, and
		// the bind screen closes.
		server.devices.bind(server.accounts.add("13800000002", null, "secret2"),
				server.devices.add("SN5", "C8:0F:11:22:33:88", "M1"));
		RadarDeviceDetailActivity refused = bind("C8:0F:11:22:33:88");
		Screens.toast(refused.getString(R.string.net_error_device_already_binded));
		assertTrue(refused.isFinishing());
	}
}
