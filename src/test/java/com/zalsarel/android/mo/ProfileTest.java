/*
 * Checks the signed-in user's own profile screen against the stub server. Setup signs in a
 * completed account and stores the user as her own family member locally. openProfile changes the
 * name on the server first, then waits until the screen shows it. Through the screen, the tests
 * edit and save the name, change the physical state with the state dialog, log out, and decode the
 * QR image that the barcode row hands on.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.Screens.completed;
import static com.zalsarel.android.mo.Screens.next;
import static com.zalsarel.android.mo.Screens.shown;
import static com.zalsarel.android.mo.Screens.tap;
import static com.zalsarel.android.mo.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogUserStateFragment;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.IDHelper;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.widget.SimpleEditableRowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Collections;

import javax.imageio.ImageIO;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * The own profile as the server keeps it, edited and saved; the physical state changed
 * through the state dialog; logging out; the "my barcode" row's QR code (its screen: QRCodeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private RestServer server;
	private Accounts.Account account;
	/**
	 * The controller is kept so the tests can deliver a new intent to the same screen.
	 */
	private ActivityController<UserProfileActivity> controller;
	private UserProfileActivity screen;

	@Before
	public void start() {
		server = RestServer.start();
		server.reset();
		account = Session.signIn(server, completed(server.accounts.add("13800007777", null, "secret12"), "Mia"));
		// As the home screen's family list leaves it: the user is her own family member.
		FamilyMememberController.addOrUpdateFamilyMember(account.profile.copyToFamilyMember());
	}

	private void openProfile(Intent intent) {
		// The local family member still says "Mia", so waiting for "Mia B" shows that the screen
		// loaded the server's copy.
		account.profile.setFullName("Mia B");
		controller = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
		screen = controller.get();
		Wait.until(() -> "Mia B".equals(row(R.string.family_field_username).getSummaryText()));
	}

	private SimpleEditableRowView row(int title) {
		// Each row uses its title's string resource as its view id, so the rows are found by
		// title.
		return (SimpleEditableRowView) screen.findViewById(title);
	}

	@Test
	public void profileIsShownEditedAndSaved() {
		openProfile(null);
		tap(screen, R.string.family_field_username);
		Intent picker = next(TextPickerActivity.class);
		// Robolectric does not run the text picker, so its result is delivered by hand.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(TextPickerActivity.PICER_TEXT_RESULT, "Nina"));
		tap(screen, R.id.topbar_nextText);

		toast(screen.getString(R.string.profile_msg_saved));
		assertEquals("Nina", account.profile.getFullName());
		// The height of 1.62 comes from the account as completed() set it up, and saving the name
		// must keep it.
		assertEquals(1.62, account.profile.getHeight(), 1e-9);
	}

	@Test
	public void stateChangesToPregnantWithTheDueDate() {
		// This extra makes the screen open the state dialog at once.
		openProfile(new Intent().putExtra("extra:change_state", true));
		View dialog = shown(screen, DialogUserStateFragment.class).getView();
		// The name is changed but not saved, and it must still be shown after the screen restarts.
		tap(screen, R.string.family_field_username); // a new name, not saved yet
		shadowOf(screen).receiveResult(next(TextPickerActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(TextPickerActivity.PICER_TEXT_RESULT, "Nina"));
		ListView states = (ListView) dialog.findViewById(R.id.listView);
		// Row 0 of the state list is the pregnant state, as the later check of the stored state
		// shows.
		states.performItemClick(states.getAdapter().getView(0, null, states), 0, 0);
		dialog.findViewById(R.id.confirmText).performClick();
		// Running the main looper lets the dialog switch to its date picker after the first
		// confirm.
		ShadowLooper.idleMainLooper();
		Calendar edc = Calendar.getInstance();
		edc.add(Calendar.DAY_OF_MONTH, 60);
		((DatePicker) dialog.findViewById(R.id.mGoalDatePicker)).updateDate(edc.get(Calendar.YEAR),
				edc.get(Calendar.MONTH), edc.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.confirmText).performClick();

		// Confirming the date restarts the profile screen, and that intent is delivered to the
		// same controller.
		controller.newIntent(next(UserProfileActivity.class));
		assertEquals(PhysicalState.PREGNANT, account.profile.getState());
		Calendar kept = Calendar.getInstance();
		kept.setTimeInMillis(account.profile.getEdc());
		// Only the day of the year is compared, since the stored time of day may differ from now.
		assertEquals(edc.get(Calendar.DAY_OF_YEAR), kept.get(Calendar.DAY_OF_YEAR));
		assertEquals(ResourceReader.getPhysicalStateTranslation(PhysicalState.PREGNANT, null),
				row(R.string.profile_field_state).getSummaryText());
		assertEquals("Nina", row(R.string.family_field_username).getSummaryText());
	}

	@Test
	public void logoutEndsTheSessionAndShowsTheGuide() {
		// The token is read before logging out, because the server should no longer know it
		// afterwards.
		String token = UserProfileService.getAccessToken();
		openProfile(null);
		tap(screen, R.id.mUserProfileLogoutBtn);
		shown(screen, CommonDelDialogFragment.class).getView().findViewById(R.id.mDelConfirmBtn).performClick();

		next(GuideActivity.class);
		assertNull(server.accounts.byAccessToken(token));
		assertFalse(UserProfileService.isLoginAvailable());
	}

	@Test
	public void myBarcodeShowsTheQRCodeThatFindsThisUser() throws Exception {
		openProfile(null);
		tap(screen, R.string.family_field_mybarcode);
		Intent show = next(UserQRCodeActivity.class);
		BufferedImage qr = ImageIO.read(new File(show.getStringExtra(UserQRCodeActivity.PARAM_IMAGE_FILE_PATH)));
		int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
		// Decodes the saved PNG with ZXing, with the pure-barcode hint, and the app's own parser
		// must find this user's id in the text.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		assertEquals(account.userId, IDHelper.parserUserId(text));
	}
}
