/*
 * Drives the pregnant user's screens end to end against RestServer, with activities built by
 * Robolectric. setUp makes a completed pregnant profile due 140 days from now, prepares a scale
 * and stores one weighing from a day earlier, so every test starts at gestation week 20 with one
 * weight in the history. The private helpers chain: input() opens the fetal weight chart and
 * follows its top bar to the antenatal input, pick() selects one measure and dials its value,
 * save() dials two measures, completes, and opens the list the input starts, and count() reads
 * that list's rows.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.util.ChartDataHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Antenatal checks, and the pregnant side of the goal weight and the charts: a woman 20 weeks
 * pregnant enters antenatal checks from the fetal weight chart and reviews them; her history sets
 * the pre-pregnancy weight.
 */
@RunWith(RobolectricTestRunner.class)
public class AntenatalTest {

	private RestServer server;
	private Accounts.Account account;
	private Entity ann;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		// Screens.completed gives the account the name Ann; later steps use its userId both as the
		// owner and as the measured entity.
		account = Screens.completed(server.accounts.add("13800000001", null, "secret1"), "Ann");
		account.profile.setState(DTOUserProfile.PhysicalState.PREGNANT);
		// An EDC 140 days (20 weeks) ahead is what makes the input show week 20 in the first test.
		account.profile.setEdc(System.currentTimeMillis() + 140 * HistoryTest.DAY);
		Weigh.scale(server, account);
		ann = new Entity(Entity.EntityType.USER, account.userId);
		// One weighing of 61000 taken a day ago; the report test expects it shown as "61", and the
		// history test waits for its single group.
		server.measurements.add(account.userId, account.userId, System.currentTimeMillis() - HistoryTest.DAY, 61000, 0);
	}

	@Test
	public void entersTwoChecksFromTheFetalChartAndListsThem() {
		InputAntenatalActivity input = input();
		// The input opens on today's date, so the shown week follows from the EDC set in setUp.
		assertEquals("20", Weigh.text(input.getWindow().getDecorView(), R.id.mAnteGestionWeek));
		Calendar twoWeeksAgo = Calendar.getInstance();
		twoWeeksAgo.add(Calendar.DAY_OF_MONTH, -14);
		// Backdating the check by 14 days moves the shown week from 20 to 18, proving the week is
		// computed from the chosen date and not from today.
		input.findViewById(R.id.mAnteContainer).findViewWithTag("date").performClick();
		FamilyTest.date(input, twoWeeksAgo);
		assertEquals("18", Weigh.text(input.getWindow().getDecorView(), R.id.mAnteGestionWeek));
		AntenatalListActivity list = save(input, 13, 2.8);
		// The list fills asynchronously from the server, so the row count is polled rather than
		// read once.
		Wait.until(() -> count(list) == 1);

		// This check is dated today and the first one two weeks back, so they fall on different
		// days and both rows stay.
		AntenatalListActivity both = save(input(), 15, 3.3);
		Wait.until(() -> count(both) == 2);

		// The expected figure comes from the server's own fetal weight for the first stored
		// weighing's time, formatted with ChartDataHandle so it can be compared with the text home
		// shows in bfpView.
		double fetal = server.history.fetalWeight(account.userId, server.measurements.weighings(account.userId).get(0).time);
		View item = Weigh.home(1).findViewById(R.id.bfpView);
		Weigh.until(() -> ChartDataHandle.getBabyWeightByUnitConfig(fetal).equals(Weigh.text(item, R.id.valueText)));
	}

	@Test
	public void aMeasureOffTheWeekIsQueriedAndASecondCheckOfTheDayReplacesTheFirst() {
		InputAntenatalActivity input = input();
		// An F_BPD of 9 cm at week 20 is refused: completing shows the antenatalException toast
		// and starts no activity.
		pick(input, DataPointType.F_BPD, 9);
		input.findViewById(R.id.mCompleteBtn).performClick();
		Screens.toast(input.getString(R.string.antenatalException));
		assertEquals(null, shadowOf(input).getNextStartedActivity());

		// A first check of the day is saved, so the next input of the same day hits an existing
		// entry.
		save(input(), 15, 3.3);
		input = input();
		pick(input, DataPointType.F_AC, 15.5);
		pick(input, DataPointType.F_FL, 3.4);
		input.findViewById(R.id.mCompleteBtn).performClick();
		// Completing a second check on the same day raises a confirmation dialog instead of saving
		// at once; the positive button accepts it.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.toast(input.getString(R.string.message_added_datapoints));
		AntenatalListActivity list = HistoryTest.open(input, AntenatalListActivity.class);
		// One row after two same-day saves shows the second check replaced the first instead of
		// adding to it.
		Wait.until(() -> count(list) == 1);
	}

	@Test
	public void theHistorySetsThePrePregnancyWeight() {
		WeightHistoryActivity history = HistoryTest.history(1);
		// The single group is the weighing stored in setUp.
		Wait.until(() -> HistoryTest.adapter(history).getGroupCount() == 1);
		Screens.tap(history, R.id.topbar_next_image);
		// The next button starts the weight setting for a result, so the intent it recorded is
		// used to build that screen.
		Intent request = shadowOf(history).getNextStartedActivityForResult().intent;
		WeightSettingActivity setting = Robolectric.buildActivity(WeightSettingActivity.class, request).setup().get();
		Screens.frames(setting);
		Screens.tap(setting, R.id.confirmBtn);
		Wait.until(setting::isFinishing);
		// Robolectric does not pass the result between separately built activities, so it is
		// handed to the history by hand with the setting's result code.
		shadowOf(history).receiveResult(request, shadowOf(setting).getResultCode(), null);
		// A pregnant user's distance text shows the weight_pregnant_leave_target string once the
		// setting returns.
		Wait.until(() -> history.getString(R.string.weight_pregnant_leave_target).equals(
				Weigh.text(history.getWindow().getDecorView(), R.id.distanceText)));
	}

	@Test
	public void aReportWithoutFetalWeightLeadsToTheAntenatalInput() {
		Weigh.home(1);
		Bundle extras = new Bundle();
		extras.putSerializable("param_target_user_entity", ann);
		DetailPhysiqueReport report = Robolectric.buildActivity(DetailPhysiqueReport.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailPhysiqueReport.class).putExtras(extras)).setup().get();
		// The weight block showing "61" means the report has loaded the weighing from setUp.
		Wait.until(() -> "61".equals(Weigh.text(report.findViewById(R.id.txtPhysiqueBlockWeight), R.id.txtPhysiqueValue)));
		report.findViewById(R.id.txtPhysiqueBlockBFP).performClick();
		// Cancelling the dialog that the fetal weight block raises when no check exists leads to
		// the antenatal input, which open() asserts.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
		HistoryTest.open(report, InputAntenatalActivity.class);
	}

	/** Opens the antenatal input as the fetal weight chart's top-right leads to it, home having stored the family. */
	private InputAntenatalActivity input() {
		// Home is opened first so the family it stores is in place before the chart is built.
		Weigh.home(1);
		Bundle extras = new Bundle();
		// FETAL_DELTA selects the fetal weight chart, whose top-right text leads to the input.
		extras.putSerializable("param_datapoint_type", DataPointType.FETAL_DELTA);
		extras.putSerializable("param_target_entity", ann);
		DataChartActivity chart = Robolectric.buildActivity(DataChartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DataChartActivity.class).putExtras(extras)).setup().get();
		Screens.tap(chart, R.id.topbar_nextText);
		return HistoryTest.open(chart, InputAntenatalActivity.class);
	}

	/** Dials the abdominal circumference and femur length (cm), saves, and opens the list the input goes to. */
	private static AntenatalListActivity save(InputAntenatalActivity input, double ac, double fl) {
		pick(input, DataPointType.F_AC, ac);
		pick(input, DataPointType.F_FL, fl);
		input.findViewById(R.id.mCompleteBtn).performClick();
		Screens.toast(input.getString(R.string.message_added_datapoints));
		return HistoryTest.open(input, AntenatalListActivity.class);
	}

	private static void pick(InputAntenatalActivity input, DataPointType type, double cm) {
		input.findViewById(R.id.mAnteContainer).findViewWithTag(type).performClick();
		// The whole centimetres and the tenths are dialled separately: 15.5 gives 15 and 5, 2.8
		// gives 2 and 8. Rounding cm * 10 before taking the remainder keeps a product just below a
		// whole number, such as 32.9999…, from losing a tenth.
		FamilyTest.dial(input, (int) cm, (int) Math.round(cm * 10) % 10);
	}

	private static int count(AntenatalListActivity list) {
		// Adapter entries are counted rather than child views, so rows scrolled off screen still
		// count.
		return ((ListView) list.findViewById(R.id.mListView)).getAdapter().getCount();
	}
}
