package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.common.GoalDataPoint.GoalDataPointType;
import com.zalsarel.android.mo.domain.dto.DTOShareStatus.ShareStatus;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.domain.dto.Information.MatterType;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.Accounts;
import stub.server.RestServer;
import stub.server.Todos;

/**
 * Answering a shared to-do (with its reminder), and creating, editing, deleting and
 * sharing to-dos from the calendar, recommended ones included.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private RestServer server;
	private Accounts.Account owner;
	private Accounts.Account member;

	@Before
	public void server() {
		server = RestServer.start();
		server.reset();
		owner = server.accounts.add("13800000001", null, "secret1");
		owner.profile.setFullName("Anna");
		member = server.accounts.add("13800000002", null, "secret2");
	}

	/** Signs in as a login does, dropping the former user's cached profile and database. */
	private void signIn(Accounts.Account account) {
		Session.signIn(server, account);
		MoApplication.updateLoggedUserProfileFromMemory(null);
		DBController.closeDB();
	}

	private Todos.Task sharedYoga() {
		Todos.Task task = new Todos.Task();
		task.title = "Yoga";
		// Two days ahead keeps the reminder, 30 minutes before the start, in the future.
		task.startDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2);
		task.alertBefore = 30;
		// The tests later read task.id and task.shares from this same object, so it has to be the
		// one the server stores.
		server.todos.share(server.todos.add(owner.userId, task), member.userId);
		return task;
	}

	private MatterInviteMsgAct openInvitation(Todos.Task task) {
		Intent open = new Intent(app, MatterInviteMsgAct.class).putExtra("extra:matterId", task.id);
		MatterInviteMsgAct screen = Robolectric.buildActivity(MatterInviteMsgAct.class, open).setup().get();
		// Waits for either the loaded title or the hidden scroll view, the second being what
		// someone not invited sees.
		Wait.until(() -> ((TextView) screen.findViewById(R.id.txtMatterTitle)).getText().length() > 0
				|| screen.findViewById(R.id.scrollView).getVisibility() == View.GONE);
		return screen;
	}

	@Test
	public void acceptingAnInvitationSetsItsReminderAndOpensTheTodo() {
		Todos.Task task = sharedYoga();
		signIn(member);
		MatterInviteMsgAct screen = openInvitation(task);
		assertEquals("Yoga", ((TextView) screen.findViewById(R.id.txtMatterTitle)).getText().toString());

		screen.findViewById(R.id.joinBtn).performClick();
		// The check button appears only once the join has been answered.
		Wait.until(() -> screen.findViewById(R.id.checkBtn).getVisibility() == View.VISIBLE);
		assertEquals(ShareStatus.ACCEPT, task.shares.get(member.userId));
		assertEquals(MatterType.SHARE_ACCEPT, server.todos.messagesOf(owner.userId).get(0).messageType);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// With alertBefore 30, the alarm fires at startDate minus 30 × 60000 ms.
		assertEquals(task.startDate - TimeUnit.MINUTES.toMillis(30), alarm.getTriggerAtMs());
		// The shadow alarm manager does not fire alarms by itself, so the alarm's saved broadcast
		// is sent directly.
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Wait.until(() -> shown.getAllNotifications().size() == 1);
		assertEquals("Yoga", shown.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		screen.findViewById(R.id.checkBtn).performClick();
		Intent check = shadowOf(screen).getNextStartedActivity();
		MatterMainDetailEditAct detail = Robolectric.buildActivity(MatterMainDetailEditAct.class, check).setup().get();
		assertEquals("Yoga", ((TextView) detail.findViewById(R.id.txtMatterTitle)).getText().toString());
		assertFalse(detail.findViewById(R.id.txtMatterTitle).isFocusable());

		// The invitation detail screen gets the check intent's extras plus the Accept status.
		Intent invited = new Intent(app, MatterInvaiteDetailAct.class).putExtras(check)
				.putExtra("invate_status", MatterInvaiteDetailAct.InvaiteStatus.Accept);
		MatterInvaiteDetailAct look = Robolectric.buildActivity(MatterInvaiteDetailAct.class, invited).setup().get();
		look.findViewById(R.id.btnMatterLook).performClick();
		assertEquals(MatterMainAct.class.getName(), shadowOf(look).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyInviteesMayAnswerAnInvitationAndOnlyOnce() {
		Todos.Task task = sharedYoga();
		Accounts.Account stranger = server.accounts.add("13800000003", null, "secret3");
		signIn(stranger);
		// A stranger gets the scroll view hidden and no way to answer.
		assertEquals(View.GONE, openInvitation(task).findViewById(R.id.scrollView).getVisibility());

		signIn(member);
		MatterInviteMsgAct screen = openInvitation(task);
		screen.findViewById(R.id.rejectBtn).performClick();
		// After rejecting, the join button turns INVISIBLE, so the invitation cannot be answered
		// again.
		Wait.until(() -> screen.findViewById(R.id.joinBtn).getVisibility() == View.INVISIBLE);
		assertEquals(ShareStatus.REJECT, task.shares.get(member.userId));
		assertEquals(MatterType.SHARE_REJECT, server.todos.messagesOf(owner.userId).get(0).messageType);
	}

	/** Binds member to the owner's family and syncs the app's family list, as the family screen does. */
	private void familyOfOwner() {
		member.profile.setFullName("Ben");
		signIn(owner);
		AtomicInteger bound = new AtomicInteger();
		RestApi.get().bindUser(member.userId, MessageTest.Errors.into(bound));
		// The bind request is done once the callback has left bound at -1.
		Wait.until(() -> bound.get() == -1);
		RestApi.get().retrieveFamilyMemberBaseInformationList(new RequestCallback<DTOFamilyMemberInfoList>() {
			@Override
			public void onSuccess(Object tag, DTOFamilyMemberInfoList t) {
				FamilyMememberController.updateAll(t.getFamilyMemberInfoList());
			}

			@Override
			public void onResponseError(int errorCode, String message) {
			}
		});
		// The sync is done once the local family list holds two entries.
		Wait.until(() -> FamilyMememberController.getAllFamilyByUser().size() == 2);
	}

	/** Fills the edit screen opened by the calendar, saves it and hands its result back. */
	private MatterMainDetailEditAct save(MatterMainAct main, String title, Calendar day, boolean invite) {
		// The calendar started the edit screen for a result, and that request's intent is reused
		// to build it.
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		MatterMainDetailEditAct edit = Robolectric.buildActivity(MatterMainDetailEditAct.class, open.intent).setup()
				.get();
		((TextView) edit.findViewById(R.id.txtMatterTitle)).setText(title);
		// A null day leaves the date the edit screen opened with.
		if (day != null) {
			((DatePicker) edit.findViewById(R.id.datePickerMatter)).updateDate(day.get(Calendar.YEAR),
					day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		}
		if (invite) {
			HorizontalListView family = edit.findViewById(R.id.listViewMatterFamily);
			// Taps the picture in the first family row to invite that person.
			family.getAdapter().getView(0, null, family).findViewById(R.id.imgFamily).performClick();
		}
		edit.findViewById(R.id.topbar_nextText).performClick();
		Wait.until(edit::isFinishing);
		// Passes the edit screen's result code and intent back to the calendar, as the framework
		// would on finish.
		shadowOf(main).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		return edit;
	}

	private static String title(ListView list, int position) {
		return ((DTOToDoTask) list.getAdapter().getItem(position)).getTask().getTitle();
	}

	@Test
	public void todosOnTwoDaysAreCreatedSharedEditedAndDeletedFromTheCalendar() {
		familyOfOwner();
		MatterMainAct main = Robolectric.buildActivity(MatterMainAct.class).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		// Yoga falls on the 10th of next month and Dentist on the 11th, so both appear once the
		// calendar moves one month ahead.
		day.set(Calendar.DAY_OF_MONTH, 10);
		main.findViewById(R.id.topbar_next_image).performClick();
		save(main, "Yoga", day, true);
		// Inviting the family member sends them exactly one message.
		Wait.until(() -> server.todos.messagesOf(member.userId).size() == 1);
		day.add(Calendar.DAY_OF_MONTH, 1);
		main.findViewById(R.id.topbar_next_image).performClick();
		save(main, "Dentist", day, false);
		assertEquals(2, server.todos.tasks.size());
		assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

		main.findViewById(R.id.nextMonthImage).performClick();
		ListView list = main.findViewById(R.id.listViewMatter);
		Wait.until(() -> list.getAdapter().getCount() == 2);
		// Yoga, on the earlier day, comes first in the list.
		assertEquals("Yoga", title(list, 0));
		Calendar second = Calendar.getInstance();
		second.setTimeInMillis(((DTOToDoTask) list.getAdapter().getItem(1)).getTask().getStartDate());
		assertEquals(11, second.get(Calendar.DAY_OF_MONTH));

		shadowOf(list).performItemClick(0);
		save(main, "Yoga class", null, false);
		Wait.until(() -> list.getAdapter().getCount() == 2 && title(list, 0).equals("Yoga class"));
		assertEquals(MatterType.TODO_MODIFIED, server.todos.messagesOf(member.userId).get(1).messageType);

		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		MatterMainDetailEditAct edit = Robolectric.buildActivity(MatterMainDetailEditAct.class, open).setup().get();
		edit.findViewById(R.id.llDeteleMatter).performClick();
		ShadowLooper.idleMainLooper();
		// Delete opens a confirmation dialog, which is the edit screen's first fragment once the
		// looper has run.
		Fragment dialog = edit.getSupportFragmentManager().getFragments().get(0);
		dialog.getView().findViewById(R.id.mDelConfirmBtn).performClick();
		Wait.until(edit::isFinishing);
		shadowOf(main).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		// Only Dentist remains, both in the list and on the server.
		assertEquals(1, server.todos.tasks.size());

		MatterMainAct quick = Robolectric.buildActivity(MatterMainAct.class).setup().get();
		quick.findViewById(R.id.nextMonthImage).performClick(); // before this month's reply
		ListView next = quick.findViewById(R.id.listViewMatter);
		Wait.until(() -> next.getAdapter().getCount() == 1);
	}

	@Test
	public void recommendedTodoOfThePregnancyWeekBecomesATodo() {
		owner.profile.setState(PhysicalState.PREGNANT);
		long edc = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(280 - 24 * 7);
		owner.profile.setGoal(Collections.singletonList(new GoalDataPoint(GoalDataPointType.EDC, (double) edc)));
		signIn(owner);
		MatterMainAct main = Robolectric.buildActivity(MatterMainAct.class).setup().get();
		ListView list = main.findViewById(R.id.listViewMatter);
		// The single entry is that week's recommendation.
		Wait.until(() -> list.getAdapter().getCount() == 1);

		shadowOf(list).performItemClick(0);
		MatterRecommandWebAct web = Robolectric.buildActivity(MatterRecommandWebAct.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Sugar test", ((TextView) web.findViewById(R.id.txtMatterRecommandWebTitle)).getText().toString());
		web.findViewById(R.id.llAddMatterWeb).performClick();
		MatterMainDetailEditAct edit = Robolectric.buildActivity(MatterMainDetailEditAct.class,
				shadowOf(web).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.topbar_nextText).performClick();
		Wait.until(() -> shadowOf(edit).peekNextStartedActivity() != null);
		// After saving, the edit screen starts the calendar rather than returning a result.
		assertEquals(MatterMainAct.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		Todos.Task made = server.todos.tasks.values().iterator().next();
		assertEquals("Sugar test", made.title);
		// The new task records the recommendation it came from as its prototype.
		assertEquals("r-sugar-test", made.prototype);

		MatterMainAct again = Robolectric.buildActivity(MatterMainAct.class).setup().get();
		ListView todos = again.findViewById(R.id.listViewMatter);
		Wait.until(() -> todos.getAdapter().getCount() == 1 && todos.getAdapter().getItem(0) instanceof DTOToDoTask);
	}

	@Test
	public void aTitleOfMoreThanTenCharactersIsRefused() {
		signIn(owner);
		Intent create = new Intent(app, MatterMainDetailEditAct.class).putExtra("extra:handleType", 2);
		MatterMainDetailEditAct edit = Robolectric.buildActivity(MatterMainDetailEditAct.class, create).setup().get();
		((TextView) edit.findViewById(R.id.txtMatterTitle)).setText("Morning walk");
		edit.findViewById(R.id.topbar_nextText).performClick();
		assertEquals(edit.getString(R.string.matter_edit_title_tip, 10), ShadowToast.getTextOfLatestToast());
		// The refused save leaves the edit screen open.
		assertFalse(edit.isFinishing());
	}
}
