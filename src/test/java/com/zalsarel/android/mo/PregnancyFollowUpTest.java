/*
 * Follows up a pregnant member's weighing on the home screen, using the stub scale and the Weigh
 * helpers. weighMia adds a pregnant member, Mia, with the given due date, selects her and weighs
 * her once. The tests then answer the dialog that follows and poll the stub server for the changed
 * state, due date or analytics flag. A due date already passed brings the pregnancy-state dialog.
 * A due date ahead brings the antenatal-data prompt.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogPregnantStateChangeFragment;
import com.zalsarel.android.mo.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stub.scale.Scale;
import stub.server.Accounts;
import stub.server.RestServer;

/**
 * After a pregnant member's weighing, past 40 weeks the state dialog changes the due date,
 * ends the pregnancy or is cancelled; before that the antenatal-data prompt leads to the input
 * screen or is muted.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyFollowUpTest {

	/**
	 * One day in milliseconds, used to place due dates relative to now.
	 */
	private static final long DAY = 86400000L;
	private RestServer server;
	private Accounts.Account account;
	private Scale scale;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		account = Screens.completed(server.accounts.add("13800000001", null, "secret1"), "Ann");
		// The scale reports its weighings for this account through the stub server.
		scale = Weigh.scale(server, account);
	}

	/** Mia, pregnant with that due date, weighed on her home page. */
	private HomeActivity weighMia(long edc) {
		FamilyMemberSaveRequest r = new FamilyMemberSaveRequest();
		r.setFullName("Mia");
		r.setGender(DTOUserProfile.Gender.FEMALE);
		r.setHeight(1.65);
		r.setBirthday(630000000000L);
		r.setPreDate(edc);
		server.family.addMember(account.userId, r);
		HomeActivity home = Weigh.home(2);
		// Index 1 selects Mia, the same member that mia() reads from the server's list.
		Weigh.member(home, 1);
		weigh(home, 66.0);
		return home;
	}

	/**
	 * One weighing of the given kilograms: the screen is pulled, the stub scale is stepped on,
	 * time is advanced by 500 and the scale is stepped off.
	 */
	private void weigh(HomeActivity home, double kg) {
		Weigh.pull(home);
		scale.stepOn(kg, 0);
		Weigh.run(500);
		scale.stepOff();
	}

	private DTOFamilyMember mia() {
		return server.family.members(account.userId).get(1);
	}

	@Test
	public void pastFortyWeeksTheDueDateIsChanged() {
		// A due date 14 days ago means the pregnancy is past 40 weeks, so the state dialog appears
		// after the weighing.
		HomeActivity home = weighMia(System.currentTimeMillis() - 14 * DAY);
		Weigh.shown(home, DialogPregnantStateChangeFragment.class).getView().findViewById(R.id.changePregnantText).performClick();
		// Gives the date picker fragment time to show after the tap.
		Weigh.run(100);
		Dialog picker = Weigh.shown(home, DatePickerFragment.class).getDialog();
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 10);
		((DatePickerDialog) picker).getDatePicker().updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expected due date is computed with the app's own conversion from the same year,
		// month and day, so it matches what the screen sends.
		long edc = TimeUtil.fromYYYYMMDDToMillionsRresh(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		Weigh.until(() -> mia().getEdc() == edc);
		assertEquals(DTOUserProfile.PhysicalState.PREGNANT, mia().getState());
	}

	@Test
	public void cancelMutesThePromptAndBabyBornEndsThePregnancy() {
		HomeActivity home = weighMia(System.currentTimeMillis() - 14 * DAY);
		// Before the answer, the analytics ask for antenatal data.
		assertTrue(server.measurements.analytics(mia(), null).get("notifyInputAntenatalCheckData").getAsBoolean());
		Weigh.shown(home, DialogPregnantStateChangeFragment.class).getView().findViewById(R.id.cancelText).performClick();
		// Cancelling the dialog must clear the antenatal flag on the server.
		Weigh.until(() -> !server.measurements.analytics(mia(), null).get("notifyInputAntenatalCheckData").getAsBoolean());

		weigh(home, 66.4);
		// A second weighing brings the state dialog again.
		Weigh.shown(home, DialogPregnantStateChangeFragment.class).getView().findViewById(R.id.babyBornText).performClick();
		Weigh.until(() -> mia().getState() == DTOUserProfile.PhysicalState.NORMAL);
		// Ending the pregnancy sets the state back to NORMAL and clears the due date to 0.
		assertEquals(0, mia().getEdc());
	}

	@Test
	public void antenatalPromptOpensTheInputOrIsMuted() {
		// A due date 100 days ahead is not past 40 weeks, so the antenatal prompt appears instead
		// of the state dialog.
		HomeActivity home = weighMia(System.currentTimeMillis() + 100 * DAY);
		// Waits for a dialog whose positive button reads the antenatal-input text, since another
		// dialog may be the latest one first.
		Weigh.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn) != null
				&& home.getString(R.string.dialog_input_antenatal).equals(Weigh.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.positiveBtn)));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		Intent input = shadowOf(home).getNextStartedActivity();
		assertEquals(InputAntenatalActivity.class.getName(), input.getComponent().getClassName());
		assertEquals(mia().getEntityId(), ((Entity) input.getSerializableExtra("param_target_user")).getId());

		// The current dialog is kept so the wait below can tell when the next weighing brings a
		// new one.
		Dialog shown = ShadowDialog.getLatestDialog();
		weigh(home, 66.4);
		Weigh.until(() -> ShadowDialog.getLatestDialog() != shown);
		// Ticking "don't warn again" before declining must clear the antenatal flag on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.mNoWarningCheckBox).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn).performClick();
		Weigh.until(() -> !server.measurements.analytics(mia(), null).get("notifyInputAntenatalCheckData").getAsBoolean());
	}
}
