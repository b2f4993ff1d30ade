/*
 * Checks the scale's battery path and the reactivation of an inactive scale, using the Scale class
 * from stub.scale and RestServer. setUp signs in, binds one M1 with a fixed MAC to the account,
 * turns Bluetooth on through Ble, builds a Scale with that MAC and waits until the device
 * manager's grid lists the bound scale. One test has the scale advertise a battery level and reads
 * the days the detail screen shows; the other marks the stored device inactive, triggers the
 * activation check and runs the GATT session it starts, then checks what reached the server and
 * the local database.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Devices;
import stub.server.RestServer;

/**
 * The battery level read from the scale's adverts goes to the server and back onto the
 * details; an inactive scale gets the clear command, and the weighings it kept offline are
 * uploaded with its battery level (a low one raises the alert).
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

	private RestServer server;
	private Devices.Device device;
	private Scale scale;
	private GridView grid;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		Accounts.Account account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		device = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		Ble.on();
		scale = new Scale(device.btMac, "M1");
		Activity manager = Robolectric.buildActivity(ModuleDeviceManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModuleDeviceManagerActivity.class)).setup().get();
		grid = manager.findViewById(R.id.gridViewDevice);
		// The grid is filled from the server asynchronously; the tests start only once the single
		// bound scale is listed.
		Wait.until(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void detailsScanTheBatteryAndShowWhatTheServerMakesOfIt() {
		// Clicking the grid's first item opens the detail screen, which then listens for the
		// scale's adverts.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		DetailDeviceActivity detail = Screens.open(DetailDeviceActivity.class);
		scale.battery = 76;
		scale.advertise();
		// The level read from the advert is polled on the server's device record, showing that the
		// app uploaded it.
		Wait.until(() -> device.scaleBattery == 76);
		TextView days = detail.findViewById(R.id.scaleLayout).findViewById(R.id.electricityDaysText);
		// 277 is the day count the detail is expected to show for a level of 76, as formatted by
		// format_electricity_days.
		String expected = String.format(detail.getString(R.string.format_electricity_days), 277);
		Wait.until(() -> expected.equals(days.getText().toString()));
	}

	@Test
	public void anInactiveScaleIsClearedAndItsOfflineWeighingsUploaded() {
		// The device is marked inactive in the local database, which is what makes
		// checkDeviceActivation start a GATT session.
		DTOUserDevice stored = DeviceController.queryDeviceByMac(device.btMac);
		stored.setActive(false);
		DeviceController.newOrUpdate(stored);
		// Record times are in seconds, one hour ago and one minute apart; the server receives them
		// in milliseconds, so taken * 1000 is expected.
		long taken = System.currentTimeMillis() / 1000 - 3600;
		scale.records.add(new Scale.Record(61.5, 480.2, taken));
		scale.records.add(new Scale.Record(61.8, 481.0, taken + 60));
		// A level of 15 on upload is what raises the low battery alerts checked below.
		scale.battery = 15;

		MoApplication.checkDeviceActivation(0);
		// The activation check only asks for the service; runGattSessions starts it, and exactly
		// one session is expected.
		Wait.until(() -> Ble.runGattSessions() == 1);
		Wait.until(() -> DeviceController.queryDeviceByMac(device.btMac).isActive());
		Wait.until(() -> device.history.size() == 4);
		// 61.5 is uploaded as 61500, with half a unit allowed for the conversion.
		assertEquals(61500, device.history.get(0).get("value").getAsDouble(), 0.5);
		assertEquals(taken * 1000, device.history.get(0).get("time").getAsLong());
		// Two alerts of 15.0 reach the server.
		Wait.until(() -> Collections.nCopies(2, 15.0).equals(device.lowBatteryAlerts));
		assertEquals(15, (int) DeviceController.queryDeviceByMac(device.btMac).getInstantPower());
		// After the session the scale has taken the clear command and holds no offline records.
		assertTrue(scale.zeroed && scale.records.isEmpty());
	}
}
