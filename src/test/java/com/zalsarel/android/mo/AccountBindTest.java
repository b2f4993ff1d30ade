/*
 * Robolectric tests of the account-binding screen, reached from the own profile. Each test starts
 * as a completed user with no phone, QQ or password. The test binds a number through a code and a
 * password, binds QQ and WeChat by tapping their rows, and checks that credentials owned by
 * another user are refused. Results are read both from the stub server's account and from a
 * freshly built bind screen.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.Screens.completed;
import static com.zalsarel.android.mo.Screens.next;
import static com.zalsarel.android.mo.Screens.open;
import static com.zalsarel.android.mo.Screens.tap;
import static com.zalsarel.android.mo.Screens.tapText;
import static com.zalsarel.android.mo.Screens.toast;
import static com.zalsarel.android.mo.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.net.error.ErrorCodeParser;
import com.zalsarel.android.mo.profile.QQAccessTokenKeeper;
import com.zalsarel.android.mo.widget.SimpleEditableRowView;
import com.zalsarel.android.mo.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Binding a phone number, QQ and WeChat to the account from the own profile's account row;
 * a number or QQ account that belongs to another user is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

	private RestServer server;
	private Accounts.Account account;
	private UserAccountBindStatusActivity binds;

	@Before
	public void start() {
		server = RestServer.start();
		server.reset();
		// Kai starts with no number and no password, so every row on the bind screen begins
		// unbound.
		account = completed(server.accounts.add(null, null, null), "Kai");
		Session.signIn(server, account);
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		tap(profile, R.string.title_bundle_account);
		binds = open(UserAccountBindStatusActivity.class);
	}

	private String row(int title) {
		// Rows use their title string resource as the view id; the summary shows the bound value
		// or the bind or unbind label.
		return ((SimpleEditableRowView) binds.findViewById(title)).getSummaryText();
	}

	private SendPhoneCodeActivity askCode(String phone) {
		tap(binds, R.string.family_field_mobile_number);
		SendPhoneCodeActivity screen = open(SendPhoneCodeActivity.class);
		type(screen, R.id.mRegisterPhoneNumber, phone);
		// Asking for a code is the first server check, so a number that is already taken is
		// refused at this point.
		tap(screen, R.id.sendCodeBtn);
		return screen;
	}

	@Test
	public void phoneNumberIsBoundWithItsCodeAndAPassword() {
		assertEquals(binds.getString(R.string.unbind), row(R.string.family_field_mobile_number));
		SendPhoneCodeActivity code = askCode("13800008888");
		toast(code.getString(R.string.message_validation_code_sent));
		// The code is read back from the stub server's REGISTER codes for that number, as a user
		// would read it from an SMS.
		type(code, R.id.codeEdit, server.accounts.sentCode(VerificationCodeType.REGISTER, "13800008888"));
		((CheckBox) code.findViewById(R.id.mVerifyCodeAgreement)).setChecked(true);
		tap(code, R.id.mVerifyCodeBtn);
		InputPasswordActivity password = open(InputPasswordActivity.class);
		type(password, R.id.mRegisterPwd, "kaipass1");
		tapText(password, password.getString(R.string.complete));

		// Completing the password returns to the profile, and by then the server account holds
		// both the number and the password.
		next(UserProfileActivity.class);
		assertEquals("13800008888", account.mobile);
		assertEquals("kaipass1", account.password);
		// A new bind screen is built so its rows are read again from the updated profile.
		binds = Robolectric.buildActivity(UserAccountBindStatusActivity.class).setup().get();
		assertEquals("13800008888", row(R.string.family_field_mobile_number));
	}

	@Test
	public void qqAndWeChatAreBoundThroughTheirApps() {
		tap(binds, R.string.qq);
		toast(binds.getString(R.string.message_bind_success));
		assertEquals(binds.getString(R.string.bind), row(R.string.qq));
		// The QQ open id the server stored for Kai must match the one saved by QQAccessTokenKeeper
		// during the tap.
		assertEquals(QQAccessTokenKeeper.getInstance(binds).readAccessToken()[0], account.profile.getBindedQQOpenId());

		assertEquals(binds.getString(R.string.unbind), row(R.string.weixin));
		tap(binds, R.string.weixin);
		// Tapping WeChat starts WXEntryActivity; building it from that same intent runs its
		// handling, and because Kai is logged in this takes the bind path.
		Robolectric.buildActivity(WXEntryActivity.class, next(WXEntryActivity.class)).setup();
		// The bind finishes asynchronously, so the test waits for the logged-in profile to gain a
		// WeChat open id.
		Wait.until(() -> MoApplication.getLoggedUserProfile().getBindedWechatOpenId() != null);
		binds = Robolectric.buildActivity(UserAccountBindStatusActivity.class).setup().get();
		assertEquals(binds.getString(R.string.bind), row(R.string.weixin));
		assertEquals(MoApplication.getLoggedUserProfile().getBindedWechatOpenId(), account.profile.getBindedWechatOpenId());
	}

	@Test
	public void numberAndQQOfAnotherUserAreRefused() {
		Accounts.Account other = server.accounts.add("13800009999", null, "other123");
		askCode("13800009999");
		// The number of the other account is refused with the USER_ALREADY_EXIST message.
		toast(binds.getString(ErrorCodeParser.getI18NMessageResourceWithErrorCode(ErrorCode.USER_ALREADY_EXIST)));

		tap(binds, R.string.qq);
		toast(binds.getString(R.string.message_bind_success));
		Session.signIn(server, other);
		binds = Robolectric.buildActivity(UserAccountBindStatusActivity.class).setup().get();
		// After signing in as the other user, binding QQ again fails because that open id already
		// belongs to Kai, and the other account stays without one.
		tap(binds, R.string.qq);
		toast(binds.getString(ErrorCodeParser.getI18NMessageResourceWithErrorCode(ErrorCode.QQ_OPEN_ID_ALREADY_BINDED)));
		assertNull(other.profile.getBindedQQOpenId());
	}
}
