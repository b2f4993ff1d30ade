package com.zalsarel.android.mo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import stub.server.RestServer;
import stub.server.Settings;

/**
 * The settings screen's version row checks the app's build against the server's releases; a
 * newer one downloads through the bound DownloadService and opens the installer, a declined
 * mandatory one ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

	private RestServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		server = RestServer.start();
		// Reset after start so each test sees the same server state, whatever an earlier test
		// added.
		server.reset();
		Session.signIn(server, server.accounts.add("13800000044", null, "secret44"));
		// A completed login holds a client token, which the version check carries.
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			@Override
			public void onTokenAvailable() {
			}
		});
		// The listener does nothing, so the token is polled instead; Wait.until gives up after ten
		// seconds.
		Wait.until(() -> ClientTokenManager.getClientToken() != null);
	}

	/**
	 * The version row is found by a drawable resource id, so the row's view must carry that id.
	 * Returns the newest alert dialog once one is shown.
	 */
	private AlertDialog checkVersion(ModuleSettingsActivity settings) {
		settings.findViewById(R.drawable.icon_setting_version).performClick();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerReleaseIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "package 1.1".getBytes(StandardCharsets.UTF_8);
		// Version 2, named "1.1", not mandatory, served as these bytes; the test later reads the
		// installed file back and compares it to them.
		Settings.Release release = server.settings.release(2, "1.1", false, "Faster sync", apk);
		// Robolectric creates no service on bind: the service answers the app's bind as Android would.
		Intent bind = new Intent(app, DownloadService.class).putExtra("downloadPath", release.downloadUrl)
				.putExtra("versionCode", release.version);
		// The service is created with the same intent the bind is matched on, and its onBind
		// binder is the one handed to the app.
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, DownloadService.class), service.onBind(bind));

		ModuleSettingsActivity settings = Robolectric.buildActivity(ModuleSettingsActivity.class).setup().get();
		AlertDialog dialog = checkVersion(settings);
		// The offer dialog shows the release's notes as its message.
		assertEquals("Faster sync", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The finished download goes to the system installer, which reads it through the app's provider.
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// Without the read grant the installer could not open the content URI; reading it back
		// through the resolver must give exactly the served bytes.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			assertArrayEquals(apk, in.readAllBytes());
		}
		// No notification is left once the download has finished.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void upToDateAppIsToldSoAndDecliningAMandatoryUpdateEndsTheApp() {
		ModuleSettingsActivity settings = Robolectric.buildActivity(ModuleSettingsActivity.class).setup().get();
		settings.findViewById(R.drawable.icon_setting_version).performClick();
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.msg_version_check_latest_version), ShadowToast.getTextOfLatestToast());
		// With no release added, the check only toasts and opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 1.1 is mandatory, so skipping to 1.2 is too.
		server.settings.release(2, "1.1", true, "Security fix", new byte[1]);
		// The dialog offers the newest release (1.2, "New charts"), but the mandatory 1.1 below it
		// makes declining end the app.
		server.settings.release(3, "1.2", false, "New charts", new byte[1]);
		AlertDialog dialog = checkVersion(settings);
		assertEquals("New charts", shadowOf(dialog).getMessage());
		// checkPermission allows everything, so only checkExit throws, carrying the exit status in
		// the message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs any exit the click posted to the main looper; if none throws, the test fails.
			ShadowLooper.idleMainLooper();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
		assertTrue(settings.isFinishing());
	}
}
