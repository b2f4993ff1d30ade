/*
 * Drives the Wi-Fi set-up screens against the test's RestServer and the Scale class. setUp resets
 * the server, signs an account in and turns Bluetooth on; each test then makes a server device and
 * a Scale with the same Bluetooth MAC and one network, "Home" with password "pw1234", so only that
 * pair joins. An M1 gets the network over GATT (command 0x9000) and reports the result only in
 * advert byte 0, so those tests keep advancing the clock and advertising until the screen reacts.
 * The MO test instead needs the scale's button pressed before its SmartLink set-up can answer.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsarel.android.mo.fragment.dialog.DeviceTipsDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogWifiConfig;
import com.zalsarel.android.mo.profile.UserProfileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Devices;
import stub.server.RestServer;

/**
 * The scale's Wi-Fi from its details: a new M1 gets the network over GATT and tells the
 * result in its adverts; an old MO, its button pressed, takes it from the phone's SmartLink UDP
 * packets and answers. While registering, the units and time zone go up first; skipping is warned.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigTest {

	private RestServer server;
	private Accounts.Account account;

	@Before
	public void setUp() {
		// The counts the tests wait on, one device in the list and two connect logs, assume the
		// server starts from its reset state.
		server = RestServer.start();
		server.reset();
		account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		UserProfileService.setSignedInApplication(true);
		// The app's connect log goes to this server, which is where the old-scale test reads its
		// failure and success entries.
		System.setProperty("fc.log.url", "http://127.0.0.1:" + server.port + "/sdk/flash/connect/log/");
		// Bluetooth is on before any screen scans for or connects to a scale.
		Ble.on();
	}

	/** The phone joins that Wi-Fi, and the system tells the app. */
	static void phoneOnWifi(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// A shadow WifiInfo carrying the SSID, which the config screens show as the network name.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setConnectionInfo(info);
		// Connectivity also reports Wi-Fi as connected, so checks made through either system
		// service agree.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Sticky, so receivers registered after this call still get it; idling the main looper
		// delivers it now.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	/** The devices list, its one scale tapped: the details, once the server answered. */
	static DetailDeviceActivity details() {
		// setup() runs the activity through create, start and resume, which starts loading the
		// device list.
		Activity manager = Robolectric.buildActivity(ModuleDeviceManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModuleDeviceManagerActivity.class)).setup().get();
		GridView grid = manager.findViewById(R.id.gridViewDevice);
		// One item means the server's list, holding the device bound in the test, has arrived.
		Wait.until(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		DetailDeviceActivity detail = Screens.open(DetailDeviceActivity.class);
		Wait.until(() -> detail.findViewById(R.id.mHarDwareName) != null);
		return detail;
	}

	/** The dialog asking to press the scale's button, once it shows. */
	static Dialog pressDialog() {
		// Both checks matter: an older dialog may still be the latest one, or the new one may
		// exist before it shows.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof DialogWifiConfig && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void newScaleJoinsTheWifiSentOverBluetooth() {
		// Bound to the signed-in account so it appears in the devices list; its btMac becomes the
		// Scale's MAC, so the phone reaches the scale through the device record.
		Devices.Device d = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		Scale scale = new Scale(d.btMac, "M1");
		scale.networks.put("Home", "pw1234");
		phoneOnWifi("Home");
		Screens.tap(details(), R.id.mDspWifi);
		WifiConfigActivity wifi = Screens.open(WifiConfigActivity.class);
		Wait.until(() -> text(wifi, R.id.wifiConfigDesText).equals(wifi.getString(R.string.wifi_config_des)));
		// The SSID set by phoneOnWifi.
		assertEquals("Home", text(wifi, R.id.mWifiName));

		((EditText) wifi.findViewById(R.id.mWifiPwd)).setText("pw1234");
		Screens.tap(wifi, R.id.mWifiSettingBtn);
		Wait.until(() -> Ble.runGattSessions() == 1);
		// Each pass moves the main looper's clock 6 seconds ahead and sends one advert; pushWifi
		// has put the join result (0b111 for the right password) into the low 3 bits of advert
		// byte 0, so the screen can only finish once an advert carries it.
		Wait.until(() -> {
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			scale.advertise();
			return wifi.isFinishing();
		});
		assertEquals(wifi.getString(R.string._wifi_config_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Home", scale.wifiSsid);
		// d is the server's own record, so this waits for the phone to upload the joined SSID.
		Wait.until(() -> "Home".equals(d.wifiSsid));
	}

	@Test
	public void oldScaleTakesTheWifiFromSmartLinkOnceItsButtonIsPressed() {
		Devices.Device d = server.devices.bind(account, server.devices.add("SN2", "C8:0F:11:22:33:55", "MO"));
		Scale scale = new Scale(d.btMac, "MO");
		scale.networks.put("Home", "pw1234");
		phoneOnWifi("Home");
		Screens.tap(details(), R.id.mDspWifi);
		// The MO model opens the old configuration screen, not WifiConfigActivity.
		WifiOldVersitionConfigActivity wifi = Screens.open(WifiOldVersitionConfigActivity.class);
		assertEquals("Home", text(wifi, R.id.mWifiName));
		((EditText) wifi.findViewById(R.id.mWifiPwd)).setText("pw1234");

		// the scale not in set-up mode: no answer in 60 s
		Screens.tap(wifi, R.id.mWifiSettingBtn);
		pressDialog().findViewById(R.id.btnWifiConfig).performClick();
		// The scale is not listening yet, so nothing answers; 60 seconds of looper time run out
		// the screen's wait, ending in the failure toast.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Screens.toast(wifi.getString(R.string.message_hardware_wifi_connect_failed));

		// Three presses (WIFI_PRESSES) make the Scale listen through SmartLinkPeer for the next
		// attempt.
		scale.pressButton(Scale.WIFI_PRESSES);
		Screens.tap(wifi, R.id.mWifiSettingBtn);
		pressDialog().findViewById(R.id.btnWifiConfig).performClick();
		Wait.until(() -> scale.wifiSsid != null);
		Wait.until(wifi::isFinishing);
		assertEquals(wifi.getString(R.string.message_hardware_wifi_connect_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Home", scale.wifiSsid);
		Wait.until(() -> "Home".equals(d.wifiSsid));
		// One log per attempt, in order: the timed-out one, then the successful one.
		Wait.until(() -> server.deviceConfig.connectLogs.size() == 2);
		assertEquals("failure", server.deviceConfig.connectLogs.get(0).get("state"));
		assertEquals("success", server.deviceConfig.connectLogs.get(1).get("state"));
		// The uuid is the MAC without colons: C8:0F:11:22:33:55 gives C80F11223355.
		assertEquals("C80F11223355", server.deviceConfig.connectLogs.get(1).get("uuid"));
	}

	@Test
	public void whileRegisteringUnitsGoUpAWrongPasswordIsToldAndSkipLeadsHome() {
		// Not signed in: the app is in the registration flow, where the scale's set-up comes
		// before home.
		UserProfileService.setSignedInApplication(false);
		// Added but not bound, as a scale found during registration.
		Devices.Device d = server.devices.add("SN3", "C8:0F:11:22:33:66", "M1");
		Scale scale = new Scale(d.btMac, "M1");
		scale.networks.put("Home", "pw1234");
		// Opened as for a freshly found device; onStartUsing moves on to WifiConfigActivity.
		Robolectric.buildActivity(RadarDeviceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				RadarDeviceDetailActivity.class).putExtra(RadarDeviceDetailActivity.PARAM_DEVICE_MAC_ADDRESS, d.btMac)
				.putExtra(RadarDeviceDetailActivity.PARAM_DEVICE_ISNEW_DEVICE, true)).setup().get().onStartUsing(null);
		WifiConfigActivity wifi = Screens.open(WifiConfigActivity.class);
		Wait.until(() -> Ble.runGattSessions() == 1);
		// zeroed is set by a clear (0x9070) whose first data byte is 1 once no kept records
		// remain, so this waits for the phone to clear the scale.
		Wait.until(() -> scale.zeroed);

		// The phone is not on Wi-Fi yet, so the tap only gives the hint toast.
		Screens.tap(wifi, R.id.mWifiSettingBtn);
		Screens.toast(wifi.getString(R.string.hint_wifi_connection));

		phoneOnWifi("Home");
		((EditText) wifi.findViewById(R.id.mWifiPwd)).setText("pw9999");
		Screens.tap(wifi, R.id.mWifiSettingBtn);
		Wait.until(() -> Ble.runGattSessions() == 1);
		Wait.until(() -> {
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			scale.advertise();
			return wifi.getString(R.string._wifi_wrong_password).equals(ShadowToast.getTextOfLatestToast());
		});
		assertNull(scale.wifiSsid);
		// The weight unit and the phone's time zone reached the server's config for this device
		// even though the Wi-Fi join failed.
		assertEquals("KG", server.deviceConfig.configs.get(d.id).getWeightUnit());
		assertEquals(TimeZone.getDefault().getID(), server.deviceConfig.configs.get(d.id).getTimeZoneId());

		// Skipping asks for confirmation in the tips dialog before home opens, and leaves the
		// device guide pending.
		Screens.tap(wifi, R.id.topbar_nextText);
		Screens.shown(wifi, DeviceTipsDiaglogFragment.class).getView().findViewById(R.id.mTipConfirmBtn).performClick();
		Screens.next(HomeActivity.class);
		assertTrue(UserProfileService.isNeedToGuideDevice());
	}
}
