package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.HostResolver;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * The hidden server switch logs out and sends later requests to the chosen environment.
 * The unit picker saves the unit to the user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private RestServer server;
	private Accounts.Account account;

	@Before
	public void signIn() {
		server = RestServer.start();
		server.reset();
		account = Session.signIn(server, server.accounts.add("13800000045", null, "secret45"));
		// The sign-in fetched its client token: from here on, only this test's requests count.
		server.lastEnvironment = null;
	}

	@After
	public void backToProduction() {
		HostResolver.get();
		HostResolver.updateHostEnvironment(HostResolver.ENV_PRODUCTION);
	}

	/** Picks a row of the open EnumItemsPickerDiaglogFragment. */
	private static void pick(FragmentActivity activity, int row) {
		ShadowLooper.idleMainLooper();
		for (Object f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof EnumItemsPickerDiaglogFragment) {
				ListView list = ((EnumItemsPickerDiaglogFragment) f).getView().findViewById(android.R.id.list);
				list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
			}
		}
	}

	@Test
	public void hiddenSwitchLogsOutAndSendsLaterRequestsToTheChosenEnvironment() {
		String token = UserProfileService.getAccessToken();
		ModuleSettingsActivity settings = Robolectric.buildActivity(ModuleSettingsActivity.class).setup().get();

		// The environment in use: nothing is sent, the session stays.
		settings.findViewById(R.id.mEnvSwitchHeaderImg).performLongClick();
		pick(settings, HostResolver.ENV_PRODUCTION);
		ShadowLooper.idleMainLooper();
		assertNull(server.lastEnvironment);
		assertTrue(UserProfileService.isLoginAvailable());

		settings.findViewById(R.id.mEnvSwitchHeaderImg).performLongClick();
		pick(settings, HostResolver.ENV_DEVELOP);
		Wait.until(() -> !UserProfileService.isLoginAvailable());
		assertEquals("production", server.lastEnvironment);
		assertNull(server.accounts.byAccessToken(token));
		Intent guide = shadowOf(settings).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		// The guide's next step (registration or login) first asks the chosen host for a client token.
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			@Override
			public void onTokenAvailable() {
			}
		});
		Wait.until(() -> ClientTokenManager.getClientToken() != null);
		assertEquals("develop", server.lastEnvironment);
	}

	@Test
	public void unitPickerSavesTheChosenUnitOnlyWhenItChanges() {
		ModuleAppSettingActivity unitSettings = Robolectric.buildActivity(ModuleAppSettingActivity.class).setup().get();

		// Rows: 0 lb / in, 1 kg / cm (the unit in use, which sends nothing).
		unitSettings.findViewById(R.id.mWeight_len_setting).performClick();
		pick(unitSettings, 1);
		ShadowLooper.idleMainLooper();
		assertNull(server.lastEnvironment);

		unitSettings.findViewById(R.id.mWeight_len_setting).performClick();
		pick(unitSettings, 0);
		Wait.until(() -> account.profile.getConfigUnit() == GlobalSettings.ConfigUnit.IMPERIAL);
		Wait.until(() -> MoApplication.getLoggedUserProfile().getConfigUnit() == GlobalSettings.ConfigUnit.IMPERIAL);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.module_app_settings_update_success),
				ShadowToast.getTextOfLatestToast());
	}
}
