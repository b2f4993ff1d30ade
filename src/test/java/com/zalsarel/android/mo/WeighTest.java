package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsarel.android.mo.domain.dto.DTOPendingDatapoint;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.controller.DTOPendingDataPointController;
import com.zalsarel.android.mo.util.PendingDataPointHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.Measurements;
import stub.server.RestServer;

/**
 * Pull down on home, step on the scale: the live weight, then the analysed result; the
 * hold-baby mode, the scale follow-ups (bare feet, safe mode) and pending weighings confirmed in
 * the background.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighTest {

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

	@Test
	public void stepOnShowsTheLiveWeightThenTheResultAndTheChange() {
		HomeActivity home = Weigh.home(1);
		View page = home.getWindow().getDecorView();
		Weigh.pull(home);
		scale.settle(59.4);
		// After settle and 100 ms the page shows the unsettled reading, before any result is
		// stored.
		Weigh.run(100);
		assertEquals("59.4", Weigh.text(page, R.id.mProfileWeight));
		scale.stepOn(60.0, 500);
		Weigh.until(() -> server.measurements.weighings(account.userId).size() == 1);
		Measurements.Weighing first = server.measurements.weighings(account.userId).get(0);
		// Weight is stored as kilograms times 1000: 60.0 becomes 60000.
		assertEquals(60000, first.weight, 0);
		assertEquals(22.9, first.bmi, 0);
		// The body fat shown must match the value the server stored, so wait until the page shows
		// it.
		Weigh.until(() -> String.valueOf(first.bfp).equals(Weigh.text(page, R.id.bfpText)));
		// The whole-number weight is shown without a decimal: "60", not "60.0".
		assertEquals("60", Weigh.text(page, R.id.mProfileWeight));

		scale.stepOff();
		Weigh.pull(home);
		scale.stepOn(62.3, 495);
		Weigh.until(() -> "62.3".equals(Weigh.text(page, R.id.mProfileWeight))
				&& server.measurements.weighings(account.userId).size() == 2);
		Weigh.frames(home);
		// The bubble gives the change from the previous weighing: 62.3 − 60.0 = +2.3.
		assertEquals("+2.3", Weigh.text(page, R.id.weightBubbleText));
	}

	@Test
	public void holdBabyModeWeighsTwiceAndKeepsTheDifference() {
		FamilyMemberSaveRequest baby = new FamilyMemberSaveRequest();
		baby.setFullName("Leo");
		baby.setGender(DTOUserProfile.Gender.MALE);
		baby.setHeight(0.86);
		baby.setRole(DTOUserProfile.FamilyRole.BABY);
		// Born 730 days ago, about two years; the baby role is what turns on the hold-baby mode.
		baby.setBirthday(System.currentTimeMillis() - 730L * 24 * 3600 * 1000);
		String leo = server.family.addMember(account.userId, baby).getEntityId();
		// home(2) waits until the header holds both members' avatars.
		HomeActivity home = Weigh.home(2);
		View page = home.getWindow().getDecorView();
		Weigh.member(home, 1);
		Weigh.pull(home);
		assertEquals(home.getString(R.string.dialog_hold_baby_weight_tip),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentText)).getText().toString());
		scale.stepOn(60.0, 500);
		Weigh.run(100);
		// The first stand is kept as the combined weight; three seconds later the page asks for a
		// second weighing.
		assertEquals(home.getString(R.string.baby_weight_first_result), Weigh.text(page, R.id.mProfileRatingDescription));
		Weigh.run(3000);
		assertEquals(home.getString(R.string.baby_weight_again), Weigh.text(page, R.id.mProfileRatingDescription));
		scale.stepOff();
		Weigh.run(1500);
		scale.stepOn(72.0, 480);
		Weigh.until(() -> server.measurements.weighings(leo).size() == 1);
		// The difference is kept for the baby: 72.0 − 60.0 = 12.0 kg, stored as 12000 under Leo
		// and nothing under the adult.
		assertEquals(12000, server.measurements.weighings(leo).get(0).weight, 0);
		assertTrue(server.measurements.weighings(account.userId).isEmpty());
		Weigh.until(() -> home.getString(R.string.physique_report_health).equals(Weigh.text(page, R.id.bfpNameText)));
		assertEquals("12", Weigh.text(page, R.id.mProfileWeight));
	}

	@Test
	public void bareFeetSafeModeAndAnUnboundScaleAreReported() {
		HomeActivity home = Weigh.home(1);
		View page = home.getWindow().getDecorView();
		Weigh.pull(home);
		// With 0 as the second argument, the stored weighing has bfp 0 and the weight-exception
		// tip is shown.
		scale.stepOn(60.0, 0);
		Weigh.until(() -> server.measurements.weighings(account.userId).size() == 1);
		assertEquals(0, server.measurements.weighings(account.userId).get(0).bfp, 0);
		Weigh.until(() -> ShadowDialog.getLatestDialog() != null && home.getString(R.string.dialog_weight_exception_tip).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentText)).getText().toString()));

		scale.stepOff();
		scale.safeMode = true;
		Weigh.pull(home);
		// In safe mode, advertising alone makes home show the normal-mode tip in its error label.
		scale.advertise();
		Weigh.run(100);
		assertEquals(home.getString(R.string.home_tips_normal_mode), Weigh.text(page, R.id.mHomeNetErrorLabel));
		scale.stepOn(60.5, 500);
		Weigh.until(() -> home.getString(R.string.dialog_physique_pregnant_tip_first_step).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentText)).getText().toString()));
		// Although 500 was passed, the safe-mode weighing is stored with impedance 0.
		assertEquals(0, server.measurements.weighings(account.userId).get(1).impedance, 0);

		scale.stepOff();
		// Clearing the owner unbinds the scale on the server; the next weighing is refused with a
		// toast, and the count stays at 2.
		server.devices.byMac(Weigh.MAC).owner = null;
		Weigh.pull(home);
		scale.stepOn(61.0, 500);
		Weigh.until(() -> home.getString(R.string.net_error_device_have_not_binded).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.measurements.weighings(account.userId).size());
	}

	@Test
	public void pendingWeighingsAreConfirmedAndOthersKept() throws Exception {
		long taken = System.currentTimeMillis() - 3600000;
		String id = server.devices.byMac(Weigh.MAC).id;
		// Gson parses this single-quoted JSON. One device row holds a weight of 61000 and an
		// IMPEDANCE50K of 505 for the same time, an hour ago.
		String mine = "{'deviceId':'" + id + "','dataPoints':[{'target':{'type':'USER','id':'" + account.userId
				+ "'},'type':'WEIGHT','time':" + taken + ",'value':61000},{'target':{'type':'USER','id':'"
				+ account.userId + "'},'type':'IMPEDANCE50K','time':" + taken + ",'value':505}]}";
		// The same row, aimed at a user that is not signed in.
		String other = mine.replace(account.userId, "someone-else");
		for (String row : new String[] { mine, other }) {
			DBController.getDB().getDao(DTOPendingDatapoint.class).create(new Gson().fromJson(row, DTOPendingDatapoint.class));
		}
		PendingDataPointHandler.checkPendingDataSynchonisation(0);
		Weigh.until(() -> server.measurements.weighing(account.userId, taken) != null);
		// Both data points end up in one weighing: the impedance is found on the weighing looked
		// up by user and time.
		assertEquals(505, server.measurements.weighing(account.userId, taken).impedance, 0);
		Weigh.run(500);
		// Half a second later the other user's row is still the first one pending, and the server
		// holds nothing for it.
		assertEquals("someone-else", DTOPendingDataPointController.queryForFirst().getDataPoints()[0].getTarget().getId());
		assertNull(server.measurements.weighing("someone-else", taken));
	}
}
