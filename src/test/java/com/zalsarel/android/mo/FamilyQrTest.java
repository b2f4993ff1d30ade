/*
 * Tests adding a family member by QR code, using FamilyTest's helpers. The family screen's top
 * menu opens the scanner, and the test feeds it the member prefix followed by a user id. The info
 * screen that the scanner starts then adds that user to the signed-in account's family. Ann is
 * signed in and Bob exists only on the server. The tests cover a successful add, a repeat add, an
 * unknown id and Ann's own id, and check that a user bound this way can be removed but not edited.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.FamilyTest.familyScreen;
import static com.zalsarel.android.mo.FamilyTest.list;
import static com.zalsarel.android.mo.FamilyTest.next;
import static com.zalsarel.android.mo.FamilyTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.IDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Adding a family member by scanning another user's QR code. The device has a camera; the test
 * hands the reader the text it decodes.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyQrTest {

	private RestServer server;
	private Accounts.Account ann;
	private Accounts.Account bob;

	@Before
	public void setUp() throws Exception {
		server = RestServer.start();
		server.reset();
		ann = server.accounts.add("13800000021", null, "secret1");
		ann.profile.setFullName("Ann");
		bob = server.accounts.add("13800000022", null, "secret2");
		bob.profile.setFullName("Bob");
		bob.profile.setGender(Gender.MALE);
		Session.signIn(server, ann);
		// Reports a camera feature so the scan path is available to the screens.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** The scanner the family screen opens, reading the code that the user's QR code screen shows. */
	private ScannedFamilyMemberInfoActivity scan(ModuleFamilyMemberActivity screen, String userId) {
		// The top-right image opens the menu whose scan entry starts the scanner.
		screen.findViewById(R.id.topbar_next_image).performClick();
		screen.topNavigationMenu.getContentView().findViewById(R.id.scanAddFamiliesText).performClick();
		QRCodeScanner scanner = next(screen, QRCodeScanner.class);
		// The read text is the family QR prefix plus the user id, and the corner points are passed
		// as an empty array.
		scanner.onQRCodeRead(IDHelper.FAMILY_MEMBER_QR_PREFIX + userId, new PointF[0]);
		return next(scanner, ScannedFamilyMemberInfoActivity.class);
	}

	private void add(ScannedFamilyMemberInfoActivity info) {
		View button = info.findViewById(R.id.mActionButton);
		// The button is clicked only once shown; afterwards the info screen must start the family
		// list.
		Wait.until(button::isShown);
		button.performClick();
		started(info, ModuleFamilyMemberActivity.class);
	}

	@Test
	public void bindsAUserByQrCode() {
		ModuleFamilyMemberActivity screen = familyScreen(1);
		ScannedFamilyMemberInfoActivity info = scan(screen, bob.userId);
		add(info);
		assertEquals("Bob", ((TextView) info.findViewById(R.id.mBottomName)).getText().toString());
		assertEquals(info.getString(R.string.add_ok), ShadowToast.getTextOfLatestToast());
		// Ann stays at index 0 of the server list and Bob becomes index 1.
		assertEquals(bob.userId, server.family.members(ann.userId).get(1).getEntityId());
		assertEquals("Bob", FamilyTest.rowText(list(familyScreen(2)), 1, R.id.mFamilyMemberName));
		// The member is also written to the local table, found by Bob's user id.
		assertEquals("Bob", FamilyMememberController.queryFamilyMemberByEntityId(bob.userId).getDisplayedName());
	}

	@Test
	public void boundUserIsAddedOnceAndUnknownCodesAreRefused() {
		ModuleFamilyMemberActivity screen = familyScreen(1);
		add(scan(screen, bob.userId));
		ScannedFamilyMemberInfoActivity again = scan(screen, bob.userId);
		// Adding an already bound user again still reports success, yet the server keeps two
		// members.
		add(again);
		assertEquals(again.getString(R.string.add_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.family.members(ann.userId).size());

		screen.findViewById(R.id.topbar_next_image).performClick();
		screen.topNavigationMenu.getContentView().findViewById(R.id.scanAddFamiliesText).performClick();
		QRCodeScanner scanner = next(screen, QRCodeScanner.class);
		scanner.onQRCodeRead(IDHelper.FAMILY_MEMBER_QR_PREFIX + "no-such-user", new PointF[0]);
		// An unknown id only toasts and the scanner stays open, so the same scanner then reads
		// Ann's own code.
		Wait.until(() -> scanner.getString(R.string.net_error_user_not_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scanner.isFinishing());
		scanner.onQRCodeRead(IDHelper.FAMILY_MEMBER_QR_PREFIX + ann.userId, new PointF[0]);
		ScannedFamilyMemberInfoActivity self = next(scanner, ScannedFamilyMemberInfoActivity.class);
		View button = self.findViewById(R.id.mActionButton);
		Wait.until(button::isShown);
		button.performClick();
		// Adding oneself is refused by the server with an invalid-parameter toast, and the family
		// keeps two members.
		Wait.until(() -> self.getString(R.string.net_error_invalid_parameter_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.family.members(ann.userId).size());
	}

	@Test
	public void boundUserCanBeRemovedButNotEdited() {
		add(scan(familyScreen(1), bob.userId));
		ModuleFamilyMemberActivity screen = familyScreen(2);
		list(screen).performItemClick(null, 1, 0);
		FamilyMemberDetailsActivity details = next(screen, FamilyMemberDetailsActivity.class);
		details.findViewById(R.id.nickLayout).performClick();
		// For a member bound by QR code, tapping the name opens no picker and saving starts
		// nothing.
		details.findViewById(R.id.topbar_nextText).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());

		details.findViewById(R.id.mActionButton).performClick();
		((CommonDelDialogFragment) FamilyTest.shownDialog(details)).getView().findViewById(R.id.mDelConfirmBtn).performClick();
		// Confirming the delete closes the details and leaves only Ann on the server.
		Wait.until(details::isFinishing);
		assertEquals(1, server.family.members(ann.userId).size());
	}
}
