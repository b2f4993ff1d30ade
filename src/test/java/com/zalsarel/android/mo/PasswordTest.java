/*
 * Walks the password-reset flows through the real screens against the stub server. Each flow ends
 * by checking the server's stored password or the toast shown. Setup resets the server and adds
 * one completed account with a phone, a mail address and a known old password. askCode takes the
 * path from the login screen's "forgot password" link to a requested SMS code. newPassword fills
 * in the screen that follows a correct code. The SMS and mail tests read the code the stub server
 * issued through sentCode, so no real message is needed.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.net.error.ErrorCodeParser;
import com.zalsarel.android.mo.profile.UserProfileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Resetting the password with an SMS code (also through the code screen nothing starts)
 * or by mail; wrong codes, unknown numbers and short passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private static final String PHONE = "13800005555";
	private RestServer server;
	private Accounts.Account account;

	@Before
	public void start() {
		server = RestServer.start();
		server.reset();
		Session.fresh();
		// "oldpass1" is kept so the tests can check that it stops working, or stays unchanged
		// after a refusal.
		account = completed(server.accounts.add(PHONE, "lu@example.com", "oldpass1"), "Lu");
	}

	private String error(int code) {
		// Turns an error code into the localized text the app shows for it, so toasts can be
		// compared with the server's refusals.
		return RuntimeEnvironment.getApplication().getString(ErrorCodeParser.getI18NMessageResourceWithErrorCode(code));
	}

	/** From the login's "forgot password" to the code screen, the number typed and a code asked for. */
	private SendPhoneCodeActivity askCode(String phone) {
		tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.mForgetPwdView);
		SendPhoneCodeActivity screen = open(SendPhoneCodeActivity.class);
		type(screen, R.id.mRegisterPhoneNumber, phone);
		tap(screen, R.id.sendCodeBtn);
		((CheckBox) screen.findViewById(R.id.mVerifyCodeAgreement)).setChecked(true);
		return screen;
	}

	private void newPassword(String password) {
		InputPasswordActivity screen = open(InputPasswordActivity.class);
		type(screen, R.id.mRegisterPwd, password);
		// The finish button is found by its label, R.string.complete, rather than by an id.
		tapText(screen, screen.getString(R.string.complete));
	}

	@Test
	public void smsCodeResetsThePasswordAndLogsIn() {
		SendPhoneCodeActivity screen = askCode(PHONE);
		toast(screen.getString(R.string.message_validation_code_sent));
		// sentCode returns the code the stub server issued for this purpose and number, standing
		// in for the SMS.
		type(screen, R.id.codeEdit, server.accounts.sentCode(VerificationCodeType.PASSWORD, PHONE));
		tap(screen, R.id.mVerifyCodeBtn);
		newPassword("newpass2");

		next(HomeActivity.class);
		assertEquals("newpass2", account.password);
		// The current access token must belong to this account, which shows that the reset also
		// signed the user in.
		assertSame(account, server.accounts.byAccessToken(UserProfileService.getAccessToken()));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mLoginPhone, PHONE);
		type(login, R.id.mLoginPwd, "oldpass1");
		tap(login, R.id.mSubmibLogin);
		// Signing in again with the old password must be refused with the authentication error.
		toast(error(ErrorCode.USER_AUTHENTICATION_ERROR));
	}

	@Test
	public void unknownNumberWrongCodeAndShortPasswordAreRefused() {
		// A number with no account is refused with USER_NOT_EXIST.
		askCode("13800006666");
		toast(error(ErrorCode.USER_NOT_EXIST));

		SendPhoneCodeActivity screen = askCode(PHONE);
		toast(screen.getString(R.string.message_validation_code_sent));
		String code = server.accounts.sentCode(VerificationCodeType.PASSWORD, PHONE);
		// Makes a wrong four-digit code by adding 1 and wrapping. For example, "0427" becomes
		// "0428", and "9999" becomes (9999+1)%10000 = 0, shown as "0000".
		type(screen, R.id.codeEdit, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		tap(screen, R.id.mVerifyCodeBtn);
		toast(screen.getString(R.string.verification_code_fail));
		type(screen, R.id.codeEdit, code);
		tap(screen, R.id.mVerifyCodeBtn);
		// "short" has 5 characters, below the minimum of 6 in the length tip, so the password
		// stays "oldpass1".
		newPassword("short");
		toast(screen.getString(R.string.message_password_length_tips, "6", "16"));
		assertEquals("oldpass1", account.password);
	}

	@Test
	public void codeScreenStartedDirectlyResendsAndChecksTheCode() {
		DTORegisterParameter kept = new DTORegisterParameter();
		kept.setUserName(PHONE);
		// This screen is started with no earlier screen, so it reads the phone number from this
		// saved parameter. The sentCode lookup for PHONE below depends on it.
		UserProfileService.saveOrUpdateInitializedRegisterParameter(kept);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputPhoneCodeActivity.class)
				.putExtra(InputPhoneCodeActivity.PARAM_VERIFICATION_CODE_TYPE, VerificationCodeType.PASSWORD)
				.putExtra(InputPhoneCodeActivity.PARAM_RESOURCE_SCREEN_TITLE, R.string.title_sign_reset_passwrod);
		InputPhoneCodeActivity screen = Robolectric.buildActivity(InputPhoneCodeActivity.class, intent).setup().get();
		TextView resend = (TextView) screen.findViewById(R.id.mResendSpannalbeText);
		((Spanned) resend.getText()).getSpans(0, resend.length(), ClickableSpan.class)[0].onClick(resend);
		toast(screen.getString(R.string.message_validation_code_sent));
		// On this screen the code field has the id mRegisterPhoneNumber. "12" is too short, so the
		// app shows the valid-code warning.
		type(screen, R.id.mRegisterPhoneNumber, "12");
		tap(screen, R.id.mSubmitCodeBtn);
		toast(screen.getString(R.string.warning_type_valid_code));

		type(screen, R.id.mRegisterPhoneNumber, server.accounts.sentCode(VerificationCodeType.PASSWORD, PHONE));
		tap(screen, R.id.mSubmitCodeBtn);
		newPassword("newpass3");
		next(HomeActivity.class);
		assertEquals("newpass3", account.password);
	}

	@Test
	public void mailResetSendsTheMailAndLeadsBackToLogin() {
		ForgetPswActivity screen = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
		// "lu@example" is refused with the mail-format toast, while the well-formed unknown
		// address below reaches the server and gets USER_NOT_EXIST.
		type(screen, R.id.emailEdit, "lu@example");
		tap(screen, R.id.mSubmibLogin);
		toast(screen.getString(R.string.message_type_correct_mail));
		type(screen, R.id.emailEdit, "nobody@example.com");
		tap(screen, R.id.mSubmibLogin);
		toast(error(ErrorCode.USER_NOT_EXIST));

		type(screen, R.id.emailEdit, "lu@example.com");
		tap(screen, R.id.mSubmibLogin);
		// After the mail is accepted, the confirmation screen's button leads back to the login
		// screen.
		tap(open(ChangePswActivity.class), R.id.mSubmibLogin);
		next(LoginActivity.class);
		// The stub server must hold a password code for the mail address, which shows that the
		// reset mail was sent.
		assertNotNull(server.accounts.sentCode(VerificationCodeType.PASSWORD, "lu@example.com"));
	}
}
