/*
 * Covers the weight history screen and the screens it leads to, against the stub server and the
 * scale that Weigh.scale binds. setUp gives Ann a family member Bob and five weighings on five
 * different days, so the history lists five day groups, newest first. Most tests reach
 * WeightHistoryActivity through the home weight circle, then read its ExpandableListView through
 * the static helpers list, adapter, record and row. Robolectric only records started activities,
 * so open reads the last started intent, checks its class and builds that screen from the same
 * intent; each step below therefore opens its next screen explicitly.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalsarel.android.mo.domain.common.GoalDataPoint.GoalDataPointType.GOAL_WEIGHT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zalsarel.android.mo.adatper.WeightHistoryAdapter;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.MeasurementRecord;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.domain.entity.MeasurementRequest;
import com.zalsarel.android.mo.fragment.dialog.DialogLongClickDelFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightAbnormalFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.TextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.server.Accounts;
import stub.server.Measurements;
import stub.server.RestServer;

/**
 * The weight history of a user with weighings over four weeks, opened from the home
 * weight circle; the goal weight set from it; the indicators and trend charts; the physique
 * report of one record.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * One day in milliseconds, used to date the seeded weighings back from now.
	 */
	static final long DAY = TimeUnit.DAYS.toMillis(1);
	private RestServer server;
	private Accounts.Account account;
	private String bobId;
	/**
	 * The weighing from one day ago, at 59800 g; the chart value and the goal distance are checked
	 * against it.
	 */
	private Measurements.Weighing latest;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		account = Screens.completed(server.accounts.add("13800000001", null, "secret1"), "Ann");
		Weigh.scale(server, account);
		FamilyMemberSaveRequest bob = new FamilyMemberSaveRequest();
		bob.setFullName("Bob");
		bob.setGender(DTOUserProfile.Gender.MALE);
		bob.setHeight(1.8);
		bob.setBirthday(480000000000L);
		bobId = server.family.addMember(account.userId, bob).getEntityId();
		long now = System.currentTimeMillis();
		// Weeks 4 to 1 give weighings at 28, 21, 14 and 7 days ago, at 62000, 61500, 61000 and
		// 60500 g (60000 + 500 * week). Together with the one a day ago that makes five days and
		// so five groups.
		for (int week = 4; week >= 1; week--) {
			server.measurements.add(account.userId, account.userId, now - 7 * week * DAY, 60000 + 500 * week, 510);
		}
		latest = server.measurements.add(account.userId, account.userId, now - DAY, 59800, 512);
	}

	@Test
	public void listsByDayDeletesOneAndGivesAnAbnormalOneToAnotherMember() {
		// Adds an abnormal 90000 g weighing dated today, so the list has six groups with this
		// record at group 0, child 0.
		weigh(account.userId, 90000);
		WeightHistoryActivity history = history(2);
		WeightHistoryAdapter adapter = adapter(history);
		Wait.until(() -> adapter.getGroupCount() == 6);
		assertEquals(90000, record(adapter, 0, 0).getWeight(), 0);

		// The groups run today, 1, 7, 14, 21 and 28 days ago, so group 3 is the weighing from 14
		// days ago; its time is kept to look it up on the server after the delete.
		long deleted = record(adapter, 3, 0).getTime();
		row(history, 3, 0).performLongClick();
		Screens.shown(history, DialogLongClickDelFragment.class).getView().findViewById(R.id.delBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.toast(history.getString(R.string.msg_detete_success));
		// That day held only one record, so deleting it drops its whole group and the count falls
		// from 6 to 5.
		Wait.until(() -> adapter.getGroupCount() == 5);
		assertEquals(null, server.measurements.weighing(account.userId, deleted));

		long abnormal = record(adapter, 0, 0).getTime();
		// Tapping an abnormal record opens the abnormal dialog rather than a report; its save-to
		// choice then lists the members to give the record to.
		row(history, 0, 0).performClick();
		DialogWeightAbnormalFragment dialog = Screens.shown(history, DialogWeightAbnormalFragment.class);
		page(dialog).findViewById(R.id.saveToText).performClick();
		Wait.until(() -> page(dialog).findViewById(R.id.mUserSelectList) != null);
		ListView members = page(dialog).findViewById(R.id.mUserSelectList);
		// Only the position is passed. Position 0 is Bob, as the server check after the move
		// shows.
		members.performItemClick(null, 0, 0);
		// Moving today's only record to Bob removes today's group, leaving 4.
		Wait.until(() -> adapter.getGroupCount() == 4);
		assertEquals(90000, server.measurements.weighing(bobId, abnormal).weight, 0);
	}

	@Test
	public void setsTheGoalWeightAndTheHistoryShowsIt() {
		WeightHistoryActivity history = history(2);
		Wait.until(() -> adapter(history).getGroupCount() == 5);
		Screens.tap(history, R.id.topbar_nextText);
		Intent request = shadowOf(history).getNextStartedActivityForResult().intent;
		// The goal screen is asked for with the current goal in grams, 55000 here, which matches
		// the kg * 1000 rule checked after confirming.
		assertEquals(55000, request.getDoubleExtra("extra:goal_weight", 0), 0);
		WeightSettingActivity setting = Robolectric.buildActivity(WeightSettingActivity.class, request).setup().get();
		Screens.frames(setting);
		// Dragging the wheel by -100 raises the value, so the chosen goal is above 55 kg.
		Screens.drag(setting.findViewById(R.id.mWheelWidget), -100, 0);
		double kg = Double.parseDouble(Weigh.text(setting.getWindow().getDecorView(), R.id.mContentTextView));
		assertTrue(kg > 55);
		Screens.tap(setting, R.id.confirmBtn);
		Wait.until(setting::isFinishing);
		assertEquals(kg * 1000, UserProfileService.getDataByType(account.profile.getGoal(), GOAL_WEIGHT), 1e-6);

		// The setting screen was built on its own, so its result has to be handed back to the
		// history screen by hand.
		shadowOf(history).receiveResult(request, shadowOf(setting).getResultCode(), null);
		// The header shows how far the latest weight is from the goal: with the latest 59.8 kg and
		// a goal of 56.0 kg it is the formatted 3.8.
		String distance = TextUtil.getDoubleFormat(Math.abs(latest.weight / 1000 - kg));
		Wait.until(() -> distance.equals(Weigh.text(history.getWindow().getDecorView(), R.id.textPhysiqueTtile)));
	}

	@Test
	public void indicatorsOfHomeOpenTheirRangesAndTrendChart() {
		HomeActivity home = home(2);
		home.findViewById(R.id.bmiView).performClick();
		HealthTargetListActivity targets = open(home, HealthTargetListActivity.class);
		ListView list = targets.findViewById(R.id.listView);
		// Six indicators are listed; item 1's curve link opens the trend chart for BMI.
		assertEquals(6, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkCurveLL).performClick();

		DataChartActivity chart = open(targets, DataChartActivity.class);
		View page = chart.getWindow().getDecorView();
		Wait.until(() -> ChartDataHandle.getLatestMesureValue(DataPointType.BMI, latest.bmi).equals(Weigh.text(page, R.id.valueText)));
		assertEquals(chart.getString(R.string.chart_third_selector_tab_text), Weigh.text(page, R.id.thirdTabText));
		View axis = chart.findViewById(R.id.chartXAxisView);
		// The main looper is idled in 50 ms steps until the axis no longer has a layout pending,
		// so its height is final before it is measured again.
		Wait.until(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return !axis.isLayoutRequested();
		});
		int shown = axis.getHeight();
		axis.forceLayout();
		axis.measure(View.MeasureSpec.makeMeasureSpec(axis.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(shown, View.MeasureSpec.EXACTLY));
		assertEquals(axis.getMeasuredHeight(), shown); // laid out as high as its date labels need
	}

	@Test
	public void aRecordOpensItsPhysiqueReportAndOnToItsChart() {
		// Group 4 is the oldest of the five days, the weighing from 28 days ago, which the test
		// takes to be the first entry of the server's list.
		Measurements.Weighing first = server.measurements.weighings(account.userId).get(0);
		WeightHistoryActivity history = history(2);
		WeightHistoryAdapter adapter = adapter(history);
		Wait.until(() -> adapter.getGroupCount() == 5);
		row(history, 4, 0).performClick();

		DetailPhysiqueReport report = open(history, DetailPhysiqueReport.class);
		View page = report.getWindow().getDecorView();
		Wait.until(() -> TextUtil.getDoubleFormat(first.weight / 1000).equals(Weigh.text(page.findViewById(R.id.txtPhysiqueBlockWeight), R.id.txtPhysiqueValue)));
		assertEquals(TextUtil.getDoubleFormat(first.bfp), Weigh.text(page.findViewById(R.id.txtPhysiqueBlockBFP), R.id.txtPhysiqueValue));
		report.findViewById(R.id.txtPhysiqueBlockBFP).performClick();
		Intent chart = shadowOf(report).getNextStartedActivity();
		// Tapping the body-fat block starts the chart with BFP as its data point type.
		assertEquals(DataPointType.BFP, chart.getSerializableExtra("param_datapoint_type"));
	}

	@Test
	public void pagesOlderDaysAndABabysHistoryDrawsGrowthAndExplainsItInsteadOfAGoal() {
		long now = System.currentTimeMillis();
		// These seven days are all different from the five already seeded, so Ann has twelve day
		// groups in total.
		for (int day : new int[] { 2, 3, 4, 5, 6, 8, 9 }) {
			server.measurements.add(account.userId, account.userId, now - day * DAY, 60000, 510);
		}
		FamilyMemberSaveRequest baby = new FamilyMemberSaveRequest();
		baby.setFullName("Kid");
		baby.setGender(DTOUserProfile.Gender.FEMALE);
		baby.setHeight(0.66);
		baby.setBirthday(now - 200 * DAY);
		Entity kid = server.family.addMember(account.userId, baby).getEntity();
		server.measurements.add(account.userId, kid.getId(), now - 20 * DAY, 7000, 0);
		server.measurements.add(account.userId, kid.getId(), now - DAY, 7600, 0);
		// Three members here: Ann, Bob and the baby added above.
		WeightHistoryActivity history = history(3);
		Wait.until(() -> adapter(history).getGroupCount() == 10);
		history.onPullUpToRefresh(null);
		// The first load shows 10 of the 12 days; pulling up loads the other 2.
		Wait.until(() -> adapter(history).getGroupCount() == 12);

		Bundle extras = new Bundle();
		extras.putSerializable("extra:target", kid);
		extras.putBoolean("extra:isbaby", true);
		WeightHistoryActivity growth = Robolectric.buildActivity(WeightHistoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WeightHistoryActivity.class).putExtras(extras)).setup().get();
		Wait.until(() -> list(growth).getHeaderViewsCount() == 1 && adapter(growth).getGroupCount() == 2);
		Screens.tap(growth, R.id.topbar_nextText);
		// For a baby the top bar button shows a dialog explaining the growth chart, where an
		// adult's history would open the goal setting.
		assertEquals(growth.getString(R.string.baby_chart_des), Weigh.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.contentText));
	}

	/**
	 * Sends an unconfirmed measurement for target straight through RestApi and waits for the
	 * reply. The test fails if the call errors or the server does not mark the weighing abnormal.
	 */
	private void weigh(String target, double grams) {
		MeasurementRequest r = new MeasurementRequest();
		r.setScaleMac(Weigh.MAC);
		r.setTarget(new Entity(Entity.EntityType.USER, target));
		r.setWeight(grams);
		r.setImpedance(300f);
		r.setScaleImpFlag(true);
		r.setScaleMode(DTOPersonalAnalyticsData.ScaleMode.NORMAL);
		r.setConfirmed(false);
		// The one-element array lets the callback hand its result out; it stays null until a reply
		// arrives, which is what the wait below checks.
		Boolean[] abnormal = new Boolean[1];
		RestApi.get().measurement(r, new RequestCallback<DTOPersonalAnalyticsData>() {
			@Override
			public void onSuccess(Object tag, DTOPersonalAnalyticsData t) {
				abnormal[0] = t.isAbnormal();
			}

			@Override
			public void onResponseError(int code, String message) {
				throw new AssertionError(message);
			}
		});
		Wait.until(() -> abnormal[0] != null);
		assertTrue(abnormal[0]);
	}

	/** Opens home (which keeps the family in the app's database) once it shows the user's data and takes taps. */
	static HomeActivity home(int members) {
		HomeActivity home = Weigh.home(members);
		// The weight circle gets its click listener only once the user's data is shown, so callers
		// can tap it as soon as this returns.
		Weigh.until(() -> home.findViewById(R.id.mProfileWeightLayout).hasOnClickListeners());
		return home;
	}

	/** Opens the history from the home weight circle. */
	static WeightHistoryActivity history(int members) {
		HomeActivity home = home(members);
		home.findViewById(R.id.mProfileWeightLayout).performClick();
		return open(home, WeightHistoryActivity.class);
	}

	/** Opens the screen the activity started last, which must be of that class. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity takes the intent off Robolectric's record, so each started screen
		// can be opened only once.
		Wait.until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	static ExpandableListView list(WeightHistoryActivity history) {
		// The id belongs to the pull-to-refresh wrapper; the list itself is its refreshable view.
		return ((PullToRefreshExpandableListView) history.findViewById(R.id.historyListView)).getRefreshableView();
	}

	static WeightHistoryAdapter adapter(WeightHistoryActivity history) {
		return (WeightHistoryAdapter) list(history).getExpandableListAdapter();
	}

	static MeasurementRecord record(WeightHistoryAdapter adapter, int group, int child) {
		return (MeasurementRecord) adapter.getChild(group, child);
	}

	/** The row of a record as the list shows it, its day opened and scrolled to. */
	static View row(WeightHistoryActivity history, int group, int child) {
		ExpandableListView list = list(history);
		// Expanding the group first is needed, since a collapsed group has no flat position for
		// its children.
		list.expandGroup(group);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Selecting the position scrolls it into view, and idling the looper lays the list out, so
		// the row exists as a child. Its index among the children is its position minus the first
		// visible one.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.containerRL);
	}

	/**
	 * Idles the main looper so the dialog's current child fragment is attached in frameLayout
	 * before its view is read.
	 */
	private static View page(DialogWeightAbnormalFragment dialog) {
		ShadowLooper.idleMainLooper();
		Fragment shown = dialog.getChildFragmentManager().findFragmentById(R.id.frameLayout);
		return shown.getView();
	}
}
