/*
 * Each test starts from a reset stub server and a freshly built RegistSendCodeActivity held in the
 * shared screen field. sendCode() and submit() drive that screen through the Screens helpers, and
 * the tests then read the server's account store to see what the app sent. Assertions wait on
 * toasts and on the next started activity, so they run only after the app's requests have been
 * answered. In the phone tests, sendCode() has to run before submit(), because the code that gets
 * submitted is the one the server recorded for that number.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.Screens.next;
import static com.zalsarel.android.mo.Screens.open;
import static com.zalsarel.android.mo.Screens.tap;
import static com.zalsarel.android.mo.Screens.toast;
import static com.zalsarel.android.mo.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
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

import java.net.URL;
import java.util.Scanner;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Registration by phone number, SMS code and password, and by mail with its activation
 * link; the code, password and agreement rules; the terms and privacy pages.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * The same number is typed into the form and used to look up the code the server recorded, so
	 * the two must match.
	 */
	private static final String PHONE = "13800001111";
	private RestServer server;
	private RegistSendCodeActivity screen;

	@Before
	public void start() {
		server = RestServer.start();
		// The reset empties server.accounts.all, which later asserts index with get(0) or check
		// with isEmpty().
		server.reset();
		Session.fresh();
		// setup() takes the activity through create, start and resume, so its views exist for
		// findViewById.
		screen = Robolectric.buildActivity(RegistSendCodeActivity.class).setup().get();
	}

	/** Types the number and asks for a code: the code the server "sent" by SMS. */
	private String sendCode() {
		type(screen, R.id.phonenumberEdit, PHONE);
		tap(screen, R.id.sendCodeBtn);
		// Waiting for the sent toast means the server has answered before the code is read; read
		// any earlier, and there may be no code stored yet.
		toast(screen.getString(R.string.message_validation_code_sent));
		return server.accounts.sentCode(VerificationCodeType.REGISTER, PHONE);
	}

	private void submit(String code, String password) {
		type(screen, R.id.codeEdit, code);
		type(screen, R.id.pwdEdit, password);
		((CheckBox) screen.findViewById(R.id.mVerifyCodeAgreement)).setChecked(true);
		tap(screen, R.id.mSubmibLogin);
	}

	@Test
	public void registerByPhoneCreatesTheAccountAndStartsTheWizard() {
		submit(sendCode(), "secret12");

		next(RegistPerfectInfoActivity.class);
		Accounts.Account account = server.accounts.all.get(0);
		assertEquals(PHONE, account.mobile);
		assertEquals("secret12", account.password);
		// The app's current user is the new account, so the app signed in from the registration
		// reply.
		assertEquals(account.userId, UserProfileService.getCurrentUserId());
		assertEquals(DTORegisterParameter.RegisterType.UPDATE_PROFILE,
				UserProfileService.getInitializedRegisterParameter().getRegisterType());
	}

	@Test
	public void shortPasswordStaysOnTheScreenAndWrongCodeIsRefused() {
		String code = sendCode();
		submit(code, "12345");
		// "12345" is five characters, one under the bounds 6 and 16 that the tip is formatted
		// with.
		toast(screen.getString(R.string.message_password_length_tips, "6", "16"));

		// Adds one modulo 10000 and pads to four digits, so for a four-digit code the result
		// always differs: "0999" becomes "1000", and "9999" wraps to "0000".
		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		submit(wrong, "secret12");
		toast(screen.getString(ErrorCodeParser.getI18NMessageResourceWithErrorCode(ErrorCode.INVALID_VERIFICATION_CODE)));
		assertTrue(server.accounts.all.isEmpty());

		// The original code is still accepted after the wrong try, and this registration is what
		// makes the next send-code request fail.
		submit(code, "secret12");
		next(RegistPerfectInfoActivity.class);
		// On a new screen, asking again for the same number is refused at the send-code step with
		// USER_ALREADY_EXIST.
		screen = Robolectric.buildActivity(RegistSendCodeActivity.class).setup().get();
		type(screen, R.id.phonenumberEdit, PHONE);
		tap(screen, R.id.sendCodeBtn);
		toast(screen.getString(ErrorCodeParser.getI18NMessageResourceWithErrorCode(ErrorCode.USER_ALREADY_EXIST)));
	}

	@Test
	public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
		TextView agreement = (TextView) screen.findViewById(R.id.mVerifyCodeAgreementText);
		ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
		// Exactly two clickable spans are expected, and the loop pairs them by index with the
		// terms URL and then the privacy URL.
		assertEquals(2, links.length);
		String[] urls = { screen.getString(R.string.reset_pwd_policy_url),
				screen.getString(R.string.reset_pwd_privacy_rights_url) };
		for (int i = 0; i < 2; i++) {
			links[i].onClick(agreement);
			URLBrowserViewerActivity page = open(URLBrowserViewerActivity.class);
			WebView web = (WebView) page.findViewById(R.id.mUrlBrowserWebView);
			// The shadow's last loaded URL shows that the web view was pointed at the link's
			// address.
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
			// Fetches the page itself and requires a non-empty first line, so the test needs
			// network access to that address.
			try (Scanner in = new Scanner(new URL(urls[i]).openStream())) {
				assertTrue(in.nextLine().length() > 0);
			}
		}
	}

	@Test
	public void registerByMailAndActivateFromTheMailLink() throws Exception {
		RegisterMailActivity mail = Robolectric.buildActivity(RegisterMailActivity.class).setup().get();
		type(mail, R.id.emailEdit, "ada@example.com");
		type(mail, R.id.pwdEdit, "secret12");
		// The confirmation deliberately differs, so the first submit must stop at the mismatch
		// toast.
		type(mail, R.id.confirmPwdEdit, "secret21");
		((CheckBox) mail.findViewById(R.id.mVerifyCodeAgreement)).setChecked(true);
		tap(mail, R.id.mSubmitRegister);
		toast(mail.getString(R.string.message_password_equals_tips));
		type(mail, R.id.confirmPwdEdit, "secret12");
		tap(mail, R.id.mSubmitRegister);

		ActiveMailActivity active = open(ActiveMailActivity.class);
		tap(active, R.id.mRegisterFinishBtn);
		// Finishing before activation is refused with the not-activated error.
		toast(active.getString(ErrorCodeParser.getI18NMessageResourceWithErrorCode(ErrorCode.USER_EMAIL_NOT_ACTIVATED)));
		tap(active, R.id.mResend);
		toast(active.getString(R.string.has_resend));
		// Opening the activation link that the stub server recorded activates the account, in
		// place of the user following it from the mail.
		new URL(server.accounts.activationLink("ada@example.com")).openStream().close();
		tap(active, R.id.mRegisterFinishBtn);
		next(RegistPerfectInfoActivity.class);
		// The signed-in user is the only account created, the mail one.
		assertEquals(server.accounts.all.get(0).userId, UserProfileService.getCurrentUserId());
	}
}
