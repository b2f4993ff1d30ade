/*
 * Robolectric tests of the far-weight flow against stub server and scale objects. Setup creates
 * the user Ann with a family member Bob and a 60 kg weighing from one day earlier, so an 85 kg
 * step-on counts as far. weighFar drives the scale until the home page shows the abnormal dialog.
 * Each test then taps one of the dialog's choices and checks the weighings the stub server holds.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.fragment.HomeFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogPregnantWeightAbnormalFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightAbnormalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.RestServer;

/**
 * A weighing far from the user's recent ones opens the abnormal dialog, which gives it to
 * the member chosen, keeps it or deletes it; a pregnant user decides on the pregnancy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AbnormalWeightTest {

	private RestServer server;
	private Accounts.Account account;
	private Scale scale;
	private String bob;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		// Ann gets a phone number, a password and a completed profile, so she can be signed in and
		// the home page can open.
		account = Screens.completed(server.accounts.add("13800000001", null, "secret1"), "Ann");
		FamilyMemberSaveRequest r = new FamilyMemberSaveRequest();
		r.setFullName("Bob");
		r.setGender(DTOUserProfile.Gender.MALE);
		r.setHeight(1.8);
		r.setBirthday(480000000000L);
		// Bob's entity id is kept because the stub server files weighings under the member id.
		bob = server.family.addMember(account.userId, r).getEntityId();
		scale = Weigh.scale(server, account);
		// One day is 86400000 ms, so this is a weighing taken yesterday; weights are in grams,
		// 60000 being 60 kg, as the 85000 asserted for 85.0 kg confirms.
		server.measurements.add(account.userId, account.userId, System.currentTimeMillis() - 86400000, 60000, 500);
	}

	/** Steps on with a far weight; the abnormal dialog of the home page, once shown. */
	private DialogWeightAbnormalFragment weighFar(HomeActivity home, double kg) {
		Weigh.pull(home);
		scale.stepOn(kg, 430);
		// Dialogs are child fragments of the HomeFragment, which is found by its simple class
		// name.
		Fragment page = home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
		// Waits until the newest child fragment is the abnormal dialog, since other child
		// fragments may already be present.
		Weigh.until(() -> !page.getChildFragmentManager().getFragments().isEmpty()
				&& page.getChildFragmentManager().getFragments().get(page.getChildFragmentManager().getFragments().size() - 1) instanceof DialogWeightAbnormalFragment);
		// The scale is stepped off only once the dialog is showing, so the far weighing is the one
		// being judged.
		scale.stepOff();
		return (DialogWeightAbnormalFragment) page.getChildFragmentManager().getFragments()
				.get(page.getChildFragmentManager().getFragments().size() - 1);
	}

	@Test
	public void farWeighingGoesToTheMemberChosen() {
		HomeActivity home = Weigh.home(2);
		DialogWeightAbnormalFragment dialog = weighFar(home, 85.0);
		// While the dialog awaits a choice, the far weighing is already stored but unconfirmed.
		assertEquals(1, server.measurements.weighings(account.userId).stream().filter(w -> !w.confirmed).count());
		dialog.getView().findViewById(R.id.saveToText).performClick();
		Weigh.run(500);
		ListView members = dialog.getView().findViewById(R.id.mUserSelectList);
		// Clicks the first row of the member list, which the assertions below expect to be Bob.
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		Weigh.until(() -> server.measurements.weighings(bob).size() == 1);
		assertTrue(server.measurements.weighings(bob).get(0).confirmed);
		assertEquals(85000, server.measurements.weighings(bob).get(0).weight, 0);
		// Ann keeps only her earlier weighing, because the 85 kg one moved to Bob instead of being
		// copied.
		assertEquals(1, server.measurements.weighings(account.userId).size());
		View page = home.getWindow().getDecorView();
		// The home page then switches to Bob and shows his new 85 kg.
		Weigh.until(() -> "Bob".equals(Weigh.text(page, R.id.mFMTitle)) && "85".equals(Weigh.text(page, R.id.mProfileWeight)));
	}

	@Test
	public void farWeighingIsKeptOrDeleted() {
		HomeActivity home = Weigh.home(2);
		weighFar(home, 85.0).getView().findViewById(R.id.saveText).performClick();
		// Keeping the weighing confirms it, so Ann now has two: yesterday's and 85 kg.
		Weigh.until(() -> server.measurements.weighings(account.userId).stream().allMatch(w -> w.confirmed));
		assertEquals(2, server.measurements.weighings(account.userId).size());

		weighFar(home, 95.0).getView().findViewById(R.id.deleteText).performClick();
		Weigh.until(() -> home.getString(R.string.msg_detete_success).equals(ShadowToast.getTextOfLatestToast()));
		// The deleted 95 kg weighing leaves the count at two, with the 85 kg one still second.
		assertEquals(2, server.measurements.weighings(account.userId).size());
		assertEquals(85000, server.measurements.weighings(account.userId).get(1).weight, 0);
	}

	@Test
	public void pregnantUserKeepsItOnThePregnancyDialog() {
		// The due date is 140 days ahead (140 × 86400000 ms), and the profile is changed before
		// signing in again and opening home.
		account.profile.setState(DTOUserProfile.PhysicalState.PREGNANT);
		account.profile.setEdc(System.currentTimeMillis() + 140L * 86400000);
		Session.signIn(server, account);
		HomeActivity home = Weigh.home(2);
		// For a pregnant user, keeping the weighing opens the pregnancy dialog, whose saveToText
		// choice is what confirms it.
		weighFar(home, 85.0).getView().findViewById(R.id.saveText).performClick();
		DialogPregnantWeightAbnormalFragment pregnant = Weigh.shown(home, DialogPregnantWeightAbnormalFragment.class);
		pregnant.getView().findViewById(R.id.saveToText).performClick();
		Weigh.until(() -> server.measurements.weighings(account.userId).stream().allMatch(w -> w.confirmed));
		assertEquals(85000, server.measurements.weighings(account.userId).get(1).weight, 0);
	}
}
