/*
 * Exercises the display settings reached from the device details. It covers the newer screen that
 * sends settings to an M1 over GATT, and the older screen that waits for an MO on Wi-Fi to fetch
 * them after a button press. It also covers the rules of the power-saving window, the city picker
 * and the timezone list. Each test binds its own scale to the freshly signed-in account. Helpers
 * tap rows, fill the time and city pickers, and drive a save until the screen finishes; the stub
 * scale's display field then holds what reached it.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.widget.SearchView;
import com.zalsarel.android.mo.widget.SimpleRowView;
import com.zalsarel.android.mo.widget.ToggleRowView;
import com.zalsarel.lib.core.entity.DisplayConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Devices;
import stub.server.RestServer;

/**
 * The scale's display from its details: a new M1 gets the settings saved on the server over
 * GATT and tells in its adverts that it shows them; an old MO on Wi-Fi fetches them when its
 * button is pressed, which the screen waits for by polling the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayConfigTest {

	private RestServer server;
	private Accounts.Account account;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		UserProfileService.setSignedInApplication(true);
		Ble.on();
	}

	/**
	 * Taps the details' display row and builds the screen of the given type from the started
	 * Intent. It then waits until the city row exists before handing the screen back.
	 */
	private static <T extends Activity> T open(DetailDeviceActivity detail, Class<T> type) {
		Screens.tap(detail, R.id.mDspConfig);
		T screen = Screens.open(type);
		Wait.until(() -> screen.findViewById(R.id.mHarDwareDspCity) != null);
		return screen;
	}

	/** Taps the switch of a toggle row. */
	private static void toggle(Activity screen, int row) {
		screen.findViewById(row).findViewById(R.id.mToggleBtn).performClick();
	}

	private static boolean checked(Activity screen, int row) {
		return ((ToggleRowView) screen.findViewById(row)).isChecked();
	}

	/** Taps a time of the power-saving window and sets it in the picker. */
	private static void pickTime(Activity screen, int time, int hour, int minute) {
		Screens.tap(screen, time);
		// The picker is the newest dialog; the time is set and confirmed through its positive
		// button as a user would.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps the city row and picks that city from the list the server sends. */
	private static void pickCity(Activity screen, String name) {
		Screens.tap(screen, R.id.mHarDwareDspCity);
		// The city screen is started for a result, and the request Intent is kept so the picker's
		// result code and data can be fed back.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		CityListPickerActivity picker = Robolectric.buildActivity(CityListPickerActivity.class, pick.intent).setup().get();
		ListView list = picker.findViewById(android.R.id.list);
		Wait.until(() -> list.getAdapter().getCount() > 0);
		// Every row whose city name equals name is clicked. With no match nothing is clicked, and
		// whatever result the picker holds is still handed back.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((DTOCityItem) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Saves; the M1 gets the settings over GATT and its adverts tell it shows them. */
	private static void save(Activity screen, Scale scale) {
		Screens.tap(screen, R.id.mDspConfigBtn);
		// Waits for exactly one GATT session. Then each poll advances the main looper six seconds
		// and lets the scale advertise, until the screen finishes after an advert reports the new
		// settings.
		Wait.until(() -> Ble.runGattSessions() == 1);
		Wait.until(() -> {
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			scale.advertise();
			return screen.isFinishing();
		});
		assertEquals(screen.getString(R.string._config_update_success), ShadowToast.getTextOfLatestToast());
	}

	/** A time the scale keeps: minutes, then hours. */
	private static int minutes(byte[] time) {
		// Byte 0 holds minutes and byte 1 hours, so 06:30 kept as {30, 6} gives 6 * 60 + 30 = 390.
		return time[1] * 60 + time[0];
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void newScaleShowsTheSettingsChangedTwice() {
		Devices.Device d = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		Scale scale = new Scale(d.btMac, "M1");
		DetailDeviceActivity detail = WifiConfigTest.details();
		DisplayConfigActivity display = open(detail, DisplayConfigActivity.class);
		// Shanghai is what the city row shows before any city was chosen for this scale.
		assertEquals("Shanghai", ((SimpleRowView) display.findViewById(R.id.mHarDwareDspCity)).getUnitText());
		toggle(display, R.id.mHarDwareDspOutterHouse);
		toggle(display, R.id.mHarDwareDspPowerSaving);
		// Sets the window 00:30 to 06:30, checked below as 30 and 390 minutes.
		pickTime(display, R.id.endTimeText, 6, 30);
		pickTime(display, R.id.startTimeText, 0, 30);
		pickCity(display, "Hangzhou");
		save(display, scale);
		DisplayConfig shown = scale.display;
		// The test expects Hangzhou to carry city id 5 in the server's list.
		assertEquals("5", shown.cityId);
		assertTrue(shown.showInner && shown.showOutter);
		assertEquals(30, minutes(shown.getPowerStart()));
		assertEquals(390, minutes(shown.getPowerEnd()));

		// Reopening reads the saved settings back, so the rows show what was sent the first time.
		DisplayConfigActivity again = open(detail, DisplayConfigActivity.class);
		assertEquals("Hangzhou", ((SimpleRowView) again.findViewById(R.id.mHarDwareDspCity)).getUnitText());
		assertTrue(checked(again, R.id.mHarDwareDspOutterHouse) && checked(again, R.id.mHarDwareDspPowerSaving));
		// Times are shown with a trailing space.
		assertEquals("00:30 ", text(again, R.id.startTimeText));
		assertEquals("06:30 ", text(again, R.id.endTimeText));
		toggle(again, R.id.mHarDwareDspInnerHouse);
		// The second save sends the settings again: only inner changes, while city and outer are
		// kept.
		save(again, scale);
		assertFalse(scale.display.showInner);
		assertTrue(scale.display.showOutter);
		assertEquals("5", scale.display.cityId);
	}

	@Test
	public void oldScaleOnWifiFetchesTheSettingsWhenItsButtonIsPressed() {
		Devices.Device d = server.devices.bind(account, server.devices.add("SN2", "C8:0F:11:22:33:55", "MO"));
		Scale scale = new Scale(d.btMac, "MO");
		// The server record and the stub scale get the same SSID, which puts the MO on Wi-Fi for
		// this flow.
		d.wifiSsid = scale.wifiSsid = "Home";
		DisplayConfigOldVersitionActivity display = open(WifiConfigTest.details(), DisplayConfigOldVersitionActivity.class);
		toggle(display, R.id.mHarDwareDspOutterHouse);
		pickCity(display, "Beijing");

		// the button not pressed: the scale never asks, the screen gives up after a minute of polls
		Screens.tap(display, R.id.mDspConfigBtn);
		// Confirming the press prompt starts the polling; a minute of idle time then lets it run
		// out.
		WifiConfigTest.pressDialog().findViewById(R.id.btnWifiConfig).performClick();
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Screens.toast(display.getString(R.string.display_update_config_failed));

		Screens.tap(display, R.id.mDspConfigBtn);
		Dialog press = WifiConfigTest.pressDialog();
		// Pressing the button before confirming lets the scale fetch the settings, so a poll
		// within ten seconds succeeds.
		scale.pressButton(Scale.DISPLAY_PRESSES);
		press.findViewById(R.id.btnWifiConfig).performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Wait.until(display::isFinishing);
		assertEquals(display.getString(R.string.display_update_config_success), ShadowToast.getTextOfLatestToast());
		// The test expects Beijing to carry city id 1.
		assertEquals("1", scale.display.cityId);
		assertTrue(scale.display.showOutter);
	}

	@Test
	public void theWindowAndWeatherKeepTheirRulesCitiesAreFoundAndAnUnboundScaleIsRefused() {
		Devices.Device d = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		DisplayConfigActivity display = open(WifiConfigTest.details(), DisplayConfigActivity.class);
		toggle(display, R.id.mHarDwareDspInnerHouse);
		assertTrue(checked(display, R.id.mHarDwareDspInnerHouse));
		toggle(display, R.id.mHarDwareDspPowerSaving);
		pickTime(display, R.id.endTimeText, 6, 30);
		// A start after the end is refused with a toast, and the start text stays at 01:00 instead
		// of 08:00.
		pickTime(display, R.id.startTimeText, 8, 0);
		Screens.toast(display.getString(R.string.display_cfg_start_end_time));
		assertEquals("01:00 ", text(display, R.id.startTimeText));

		Screens.tap(display, R.id.mHarDwareDspCity);
		CityListPickerActivity picker = Robolectric.buildActivity(CityListPickerActivity.class,
				shadowOf(display).getNextStartedActivityForResult().intent).setup().get();
		ListView list = picker.findViewById(android.R.id.list);
		// The unfiltered list holds eight cities. The search "hangz" leaves only Hangzhou, so the
		// match ignores case and needs only part of the name.
		Wait.until(() -> list.getAdapter().getCount() == 8);
		((SearchView) picker.findViewById(R.id.txtSearchView)).setTextContent("hangz");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hangzhou", ((DTOCityItem) list.getAdapter().getItem(0)).getName());
		Screens.tap(picker, R.id.locationText);
		Screens.toast(picker.getString(R.string.update_city_fail));
		server.deviceConfig.locations.put("127.0.0.1", "3");
		Screens.tap(picker, R.id.locationText);
		Screens.toast(picker.getString(R.string.update_city_successfull));
		assertEquals("Guangzhou", text(picker, R.id.txtCitySelfs));
		// Pressing back returns the located city as the picker's result, carrying id 3.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("3", ((DTOCityItem) shadowOf(picker).getResultIntent()
				.getSerializableExtra(CityListPickerActivity.RESULT_DATA_CITYITEM)).getCityId());

		// With the owner cleared on the server, the save is refused and the screen stays open.
		d.owner = null;
		Screens.tap(display, R.id.mDspConfigBtn);
		Screens.toast(display.getString(R.string.net_error_device_have_not_binded));
		assertFalse(display.isFinishing());
	}

	@Test
	public void timezonesComeFromTheBuiltInListAndThePickedOneGoesBack() {
		// The city in the extra narrows the built-in list to one zone; picking it returns both the
		// zone id and the city name.
		Activity zones = Robolectric.buildActivity(TimezoneSettingsActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), TimezoneSettingsActivity.class).putExtra("extra:timeZoneCity", "Tokyo"))
				.setup().get();
		ListView list = zones.findViewById(R.id.timezone_lv);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Asia/Tokyo", shadowOf(zones).getResultIntent().getStringExtra("extra:timeZoneId"));
		assertEquals("Tokyo", shadowOf(zones).getResultIntent().getStringExtra("extra:timeZoneCity"));
	}
}
