/*
 * Exercises guest weighing against the stub server and the stub scale that Weigh.scale attaches to
 * Ann's account. The first test fills the guest's gender on home's header page, weighs twice and
 * checks that the result is shown and sent as guest data while no weighing is stored for the
 * account. The second test sets the pregnant toggle on VistorHomeModeActivity, reads the guest the
 * click stores in PrefAccessor, and checks that home's guest page picks it up.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zalsarel.android.mo.domain.dto.DTOGuestInfo;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.profile.PrefAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.RestServer;

/**
 * The header's Guest page takes the guest's data, weighs the guest and shows the result,
 * kept for no member; the older guest screen still takes a guest on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

	private RestServer server;
	private Accounts.Account account;
	private Scale scale;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		account = Screens.completed(server.accounts.add("13800000001", null, "secret1"), "Ann");
		scale = Weigh.scale(server, account);
	}

	/**
	 * Rows are found by a string resource id used as a view id, so each row view must carry its
	 * title's id; the value is read from the row's mRowValue child.
	 */
	private static String row(View page, int title) {
		return Weigh.text(page.findViewById(title), R.id.mRowValue);
	}

	@Test
	public void guestIsWeighedAndKeptForNoMember() {
		HomeActivity home = Weigh.home(1);
		View page = home.getWindow().getDecorView();
		// Header position 1 is the guest page here, because the account has no family member
		// besides its owner.
		Weigh.member(home, 1);
		page.findViewById(R.string.family_field_gender).performClick();
		ListView genders = Weigh.shown(home, EnumItemsPickerDiaglogFragment.class).getView().findViewById(android.R.id.list);
		// The first entry of the picker is taken; the assertion on the prepared payload below
		// shows that it is MALE.
		genders.performItemClick(genders.getAdapter().getView(0, null, genders), 0, 0);
		// Before any input the height row already holds its default of 175cm.
		assertEquals("175cm", row(page, R.string.family_field_height));
		page.findViewById(R.id.weightButton).performClick();
		Weigh.run(1500);
		scale.settle(74.6);
		Weigh.run(100);
		scale.settle(0); // off before the lock: the next weighing is prepared again
		Weigh.run(100);
		// Cleared so that the assertion on the guest's gender reads the payload from the second
		// preparation only, not from the first one.
		server.measurements.prepared.clear();
		scale.settle(74.6);
		Weigh.run(100);
		scale.stepOn(75.0, 450);
		// The body-fat value appears only once the weighing completes, so this is the point where
		// the result is on screen.
		Weigh.until(() -> "17.3".equals(Weigh.text(page, R.id.bfpText)));
		assertEquals("75", Weigh.text(page, R.id.mProfileWeight));
		assertEquals("MALE", server.measurements.prepared.get(Weigh.MAC).getAsJsonObject("guest").get("gender").getAsString());
		// The guest's weighing is not saved for the account, so the account's list of weighings
		// stays empty.
		assertTrue(server.measurements.weighings(account.userId).isEmpty());
	}

	@Test
	public void olderGuestScreenTakesAPregnantGuest() {
		Activity older = Robolectric.buildActivity(VistorHomeModeActivity.class).setup().get();
		View page = older.getWindow().getDecorView();
		Weigh.run(100);
		// The pre-period row stays hidden until the pregnant toggle is checked.
		assertEquals(View.GONE, page.findViewById(R.string.goal_pre_period).getVisibility());
		((CompoundButton) page.findViewById(R.string.isPregnant).findViewById(R.id.mToggleBtn)).setChecked(true);
		assertEquals(View.VISIBLE, page.findViewById(R.string.goal_pre_period).getVisibility());
		page.findViewById(R.id.weightButton).performClick();
		// Tapping weigh stores the guest in PrefAccessor under the class name of DTOGuestInfo, and
		// the stored object keeps the pregnant state.
		DTOGuestInfo guest = (DTOGuestInfo) PrefAccessor.getInstance().getObject(DTOGuestInfo.class.getName());
		assertTrue(guest.isPregnantState());

		HomeActivity home = Weigh.home(1);
		Weigh.member(home, 1);
		// Home's guest page reads the same stored guest, so its pre-period row is visible without
		// the toggle being set again.
		assertEquals(View.VISIBLE, home.findViewById(R.string.goal_pre_period).getVisibility());
	}
}
