/*
 * Drives the device details screen against a stub REST server holding one account with one bound
 * scale, set up fresh before each test. One test renames the scale through the text picker and
 * checks that the name reaches both the server and the local device table. It then reads the
 * information screen and unbinds the scale. The other test checks that a blank name is refused,
 * and that unbinding fails once the server no longer lists the scale as owned.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.widget.SimpleRowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stub.server.Accounts;
import stub.server.Devices;
import stub.server.RestServer;

/**
 * A bound scale's details from the devices list, renaming it through the text picker, its
 * information screen, and unbinding it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {

	private RestServer server;
	private Devices.Device device;

	@Before
	public void setUp() {
		server = RestServer.start();
		// Resetting right after start gives each test the same server state, whatever an earlier
		// test added.
		server.reset();
		Accounts.Account account = Session.signIn(server, server.accounts.add("13800000001", null, "secret1"));
		// The device is added and bound to the signed-in account. The field keeps it so the tests
		// can read or change its server-side name and owner directly.
		device = server.devices.bind(account, server.devices.add("SN1", "C8:0F:11:22:33:44", "M1"));
		Ble.on();
	}

	/**
	 * Taps the action button, waits until the delete confirmation fragment is attached and has a
	 * view, then clicks its confirm button. The wait is what lets the findFirst().get() below find
	 * a fragment.
	 */
	private static void confirmDelete(DetailDeviceActivity detail) {
		Screens.tap(detail, R.id.mActionButton);
		Wait.until(() -> detail.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof CommonDelDialogFragment && f.getView() != null));
		detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CommonDelDialogFragment)
				.findFirst().get().getView().findViewById(R.id.mDelConfirmBtn).performClick();
	}

	/**
	 * Collects, depth first, the text of every TextView under v into the given list and returns
	 * that same list. A view that is neither kind adds nothing, and a TextView's children are
	 * never visited since it is not a ViewGroup.
	 */
	private static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView) {
			into.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	public void renamesShowsInfoAndUnbinds() {
		DetailDeviceActivity detail = WifiConfigTest.details();
		SimpleRowView nameRow = detail.findViewById(R.id.mHarDwareName);
		// Before any rename, the name row shows the scale type string.
		assertEquals(detail.getString(R.string.device_type_scale), nameRow.getUnitText());

		nameRow.performClick();
		// The click starts the picker for a result, and its request Intent is kept so the result
		// can be handed back to the details screen below.
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		TextPickerActivity picker = Robolectric.buildActivity(TextPickerActivity.class, pick.intent).setup().get();
		Screens.type(picker, R.id.mInputFieldView, "Bathroom");
		Screens.tap(picker, R.id.topbar_nextText);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The new name has to reach the server record and then the local table row found by MAC;
		// both are awaited before the row text is checked.
		Wait.until(() -> "Bathroom".equals(device.name));
		Wait.until(() -> "Bathroom".equals(DeviceController.queryDeviceByMac(device.btMac).getName()));
		assertEquals("Bathroom", nameRow.getUnitText());

		Screens.tap(detail, R.id.mScaleDeviceInfo);
		Activity info = Screens.open(DeviceInfoActivity.class);
		// The info screen must list the model, the MAC and the manufacturer string among all texts
		// of its container; on failure the message shows every text found.
		List<String> shown = texts(info.findViewById(R.id.mDeviceContainer), new ArrayList<>());
		assertTrue(shown.toString(), shown.contains("M1") && shown.contains(device.btMac)
				&& shown.contains(info.getString(R.string.device_value_manufacturer)));

		confirmDelete(detail);
		// A successful unbind leads to the device manager list, and the server record loses its
		// owner.
		Screens.next(ModuleDeviceManagerActivity.class);
		assertNull(device.owner);
	}

	@Test
	public void aBlankNameIsRefusedAndUnbindingAScaleUnboundElsewhereFails() {
		DetailDeviceActivity detail = WifiConfigTest.details();
		detail.findViewById(R.id.mHarDwareName).performClick();
		TextPickerActivity picker = Screens.open(TextPickerActivity.class);
		// A name of only spaces counts as blank: the picker shows a toast and stays open.
		Screens.type(picker, R.id.mInputFieldView, "   ");
		Screens.tap(picker, R.id.topbar_nextText);
		Screens.toast(picker.getString(R.string.message_null_tips));
		assertFalse(picker.isFinishing());

		// Clearing the owner on the server makes the unbind below fail, so the screen toasts and
		// starts no activity.
		device.owner = null;
		confirmDelete(detail);
		Screens.toast(detail.getString(R.string.error_unbind_device_failed));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
