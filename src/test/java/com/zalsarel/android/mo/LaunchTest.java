/*
 * Starts SplashActivity from the app's own launcher intent, idles the main looper for a second so
 * its delayed routing runs, and reads the screen it started. With no saved login the splash routes
 * to the guide, whose two buttons start registration and login. With a saved login whose profile
 * has a gender it goes to home with the new-task flag, and the push SDK's registration id ends up
 * on the stub server's account.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.profile.UserProfileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import stub.server.Accounts;
import stub.server.RestServer;

/**
 * The splash routes to the guide or home, the guide opens registration or login,
 * and a logged-in start registers the push client.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private RestServer server;

	@Before
	public void server() {
		server = RestServer.start();
		server.reset();
	}

	private Intent launchAndRoute() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The splash routes only after a delay; one second of looper time lets it run before the
		// started screen is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchGoesToGuideWhoseButtonsOpenRegistrationAndLogin() {
		Intent next = launchAndRoute();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.findViewById(R.id.mGuideStartBtn).performClick();
		assertEquals(RegistSendCodeActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		guide.findViewById(R.id.mGuideLoginBtn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedCompletedLoginGoesHomeAndRegistersPush() {
		Accounts.Account account = server.accounts.add("13800000001", null, "secret1");
		// The account gets a gender, which this test relies on to make the saved login count as
		// completed, so the splash goes home and not to the registration wizard.
		account.profile.setGender(DTOUserProfile.Gender.FEMALE);
		Session.signIn(server, account);

		Intent next = launchAndRoute();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The flag is tested by masking, since the intent may carry other flags as well.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		Wait.until(UserProfileService::isJpushRegister);
		// The push client id the server keeps for the account must equal the push SDK's
		// registration id.
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), account.pushClientId);
	}
}
