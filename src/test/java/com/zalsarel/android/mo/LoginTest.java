/*
 * Tests every way of logging in against the stub server, starting each test from Session.fresh()
 * and a reset server. loginWith builds a new LoginActivity for each attempt and keeps it in the
 * field login, which later steps use for strings and for the WeChat flow. Phone errors show up as
 * toasts, either from server error codes or from local checks. QQ login is started by launch
 * extras, as Tencent Healthy does. WeChat login goes through WXEntryActivity and the authorisation
 * code its reply carries.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.Screens.completed;
import static com.zalsarel.android.mo.Screens.next;
import static com.zalsarel.android.mo.Screens.open;
import static com.zalsarel.android.mo.Screens.tap;
import static com.zalsarel.android.mo.Screens.toast;
import static com.zalsarel.android.mo.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.net.error.ErrorCodeParser;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Logging in with phone and password, with QQ (also started by Tencent Healthy) and
 * with WeChat; wrong numbers, passwords and codes; incomplete and new accounts go to the wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private RestServer server;
	private LoginActivity login;

	@Before
	public void start() {
		server = RestServer.start();
		server.reset();
		Session.fresh();
	}

	private LoginActivity loginWith(String phone, String password) {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mLoginPhone, phone);
		type(login, R.id.mLoginPwd, password);
		tap(login, R.id.mSubmibLogin);
		return login;
	}

	/**
	 * Gives the text the app shows for a server error code, by looking up the code's i18n message
	 * resource.
	 */
	private String error(int code) {
		return RuntimeEnvironment.getApplication().getString(ErrorCodeParser.getI18NMessageResourceWithErrorCode(code));
	}

	@Test
	public void phoneAndPasswordLogIn() {
		Accounts.Account account = completed(server.accounts.add("13800003333", null, "secret12"), "Mia");
		loginWith("13800003333", "secret12");

		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next(HomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertSame(account, server.accounts.byAccessToken(UserProfileService.getAccessToken()));
	}

	@Test
	public void unknownNumberWrongPasswordAndIncompleteProfile() {
		completed(server.accounts.add("13800003333", null, "secret12"), "Mia");
		server.accounts.add("13800004444", null, "other123");
		// An unknown number gives USER_NOT_EXIST, and a wrong password on a known number gives
		// USER_AUTHENTICATION_ERROR.
		loginWith("13800009999", "secret12");
		toast(error(ErrorCode.USER_NOT_EXIST));
		loginWith("13800003333", "secret13");
		toast(error(ErrorCode.USER_AUTHENTICATION_ERROR));
		// Five characters is below the 6 to 16 range, and the ten-digit number below is refused,
		// both before any request is sent.
		loginWith("13800003333", "12345");
		toast(login.getString(R.string.message_password_length_tips, "6", "16"));
		loginWith("1380000333", "secret12");
		toast(login.getString(R.string.message_type_correct_telephone));

		// This account was never completed, so login leads to the profile wizard with the
		// UPDATE_PROFILE register type.
		loginWith("13800004444", "other123");
		next(RegistPerfectInfoActivity.class);
		assertEquals(DTORegisterParameter.RegisterType.UPDATE_PROFILE,
				UserProfileService.getInitializedRegisterParameter().getRegisterType());
	}

	@Test
	public void tencentHealthyStartLogsTheQQAccountIn() {
		// The account has no phone or password and is found only through the QQ open id bound to
		// it.
		Accounts.Account account = completed(server.accounts.add(null, null, null), "Qi");
		account.profile.setBindedQQOpenId("5FF4FFAD1C06D2FCB6C44DE5B1D605AA");
		// The extras carry an open id, access token and expiry, the way Tencent Healthy starts the
		// app.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("openid", "5FF4FFAD1C06D2FCB6C44DE5B1D605AA").putExtra("accesstoken", "0A1B2C3D4E5F")
				.putExtra("accesstokenexpiretime", "7776000");
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Each screen is opened from the intent the one before started: splash, then guide after
		// more idle time, then login, which completes the QQ login.
		open(GuideActivity.class);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		open(LoginActivity.class);

		next(HomeActivity.class);
		assertSame(account, server.accounts.byAccessToken(UserProfileService.getAccessToken()));
	}

	/** Taps the WeChat button: WeChat's reply, which the app receives in WXEntryActivity. */
	private Intent weChatReply() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.llWeiXinLogin);
		return next(WXEntryActivity.class);
	}

	@Test
	public void weChatLogsInWithItsAuthorisationCode() {
		Intent reply = weChatReply();
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.fromBundle(reply.getExtras());
		Accounts.Account account = completed(server.accounts.add(null, null, null), "Wei");
		// The account's WeChat open id is set to the part of the code before its first '.', which
		// the test relies on to have this code log that account in.
		account.profile.setBindedWechatOpenId(auth.code.substring(0, auth.code.indexOf('.')));
		Robolectric.buildActivity(WXEntryActivity.class, reply).setup();

		next(HomeActivity.class);
		assertSame(account, server.accounts.byAccessToken(UserProfileService.getAccessToken()));
	}

	@Test
	public void weChatCodeIsSingleUseAndANewUserStartsRegistration() {
		Intent reply = weChatReply();
		// No account is bound to this code, so a new user is registered with the WEIXIN register
		// type.
		Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
		next(RegistPerfectInfoActivity.class);
		assertEquals(DTORegisterParameter.RegisterType.WEIXIN,
				UserProfileService.getInitializedRegisterParameter().getRegisterType());

		// Replaying the same reply fails with the auth_faild toast, so a code logs in only once.
		Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
		toast(login.getString(R.string.auth_faild));
	}
}
