package com.zalsarel.android.mo;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zalsarel.android.mo.fragment.FirmwareUpgradeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Drives the firmware upgrade screen in tests: opens it as the information screen does, taps a
 * tab's button and confirms, finds the services the upgrade starts and the scans it runs.
 */
public final class Upgrades {

	public static FirmwareUpgradeActivity open(String scaleMac) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpgradeActivity.class)
				.putExtra("extra:mac_address", scaleMac).putExtra("is_youth_device", false);
		return Robolectric.buildActivity(FirmwareUpgradeActivity.class, intent).setup().get();
	}

	/** Once the tab shows its release: its button tapped and the upgrade confirmed. */
	public static void confirm(FirmwareUpgradeActivity screen, Class<? extends FirmwareUpgradeFragment> tab) {
		Wait.until(() -> screen.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> tab.isInstance(f) && f.getView() != null));
		Wait.until(() -> button(screen, tab).getText().equals(screen.getString(R.string.download_firmware_package)));
		button(screen, tab).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	public static Button button(FirmwareUpgradeActivity screen, Class<? extends FirmwareUpgradeFragment> tab) {
		View view = Screens.shown(screen, tab).getView();
		return view.findViewById(R.id.stateBtn);
	}

	public static List<ShadowBluetoothLeScanner.ScanParams> scans() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans();
	}

	/** The next start of that service (other started services are passed over). */
	public static Intent started(Class<?> service) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		Wait.until(() -> {
			for (Intent i; found[0] == null && (i = app.getNextStartedService()) != null; ) {
				found[0] = service.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Runs with the working directory Android gives an app, "/": the DFU library names the files
	 * of a firmware ZIP by their canonical path less its first character, which only there is the
	 * name itself. (The JVM resolves relative paths against its file system's userDir; the build
	 * opens java.io for this.)
	 */
	public static void inAppWorkingDirectory(Runnable run) {
		try {
			Field fs = File.class.getDeclaredField("fs");
			fs.setAccessible(true);
			Object system = fs.get(null);
			Field dir = system.getClass().getDeclaredField("userDir");
			dir.setAccessible(true);
			Object was = dir.get(system);
			dir.set(system, "/");
			try {
				run.run();
			} finally {
				dir.set(system, was);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
