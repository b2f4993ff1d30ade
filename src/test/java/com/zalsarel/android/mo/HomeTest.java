/*
 * Checks what home shows for each member, against the stub server and the scale from Weigh.scale.
 * The first test adds Bob and three weighings, opens home with two members, and checks Ann's
 * latest values, the change bubble, the local database copy and the switch to Bob on the header.
 * The second test sets the new-user preference flags so the weighing guide appears, clicks through
 * its pages, opens each side menu item, and reopens home to see that the guide does not come back.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightGuideFragment;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.repository.db.controller.DTOPersonalAnalyticsDataController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import stub.server.Accounts;
import stub.server.Measurements;
import stub.server.RestServer;

/**
 * Home shows the latest body data of the user and of each member, the header switches
 * member, the side menu opens its screens and the first-weighing guide shows once.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	private RestServer server;
	private Accounts.Account account;

	@Before
	public void setUp() {
		server = RestServer.start();
		server.reset();
		account = Screens.completed(server.accounts.add("13800000001", null, "secret1"), "Ann");
		Weigh.scale(server, account);
	}

	@Test
	public void showsTheLatestBodyDataOfEachMemberAndSwitchesOnTheHeader() {
		FamilyMemberSaveRequest bob = new FamilyMemberSaveRequest();
		bob.setFullName("Bob");
		bob.setGender(DTOUserProfile.Gender.MALE);
		bob.setHeight(1.8);
		bob.setBirthday(480000000000L);
		String bobId = server.family.addMember(account.userId, bob).getEntityId();
		long now = System.currentTimeMillis();
		server.measurements.add(account.userId, account.userId, now - 2 * DAY, 61000, 510);
		// The latest weighing of 62500 g, a day after 61000 g, so home shows 62.5 and a change of
		// +1.5.
		Measurements.Weighing latest = server.measurements.add(account.userId, account.userId, now - DAY, 62500, 505);
		server.measurements.add(account.userId, bobId, now - DAY, 80000, 450);

		HomeActivity home = Weigh.home(2);
		View page = home.getWindow().getDecorView();
		Weigh.until(() -> "62.5".equals(Weigh.text(page, R.id.mProfileWeight)));
		assertEquals(String.valueOf(latest.bfp), Weigh.text(page, R.id.bfpText));
		assertEquals(String.valueOf(latest.bmi), Weigh.text(page.findViewById(R.id.bmiView), R.id.valueText));
		assertEquals(home.getString(R.string.physique_report_health), Weigh.text(page.findViewById(R.id.bmiView), R.id.healthStateText));
		// Weigh.frames is called before the bubble text is read.
		Weigh.frames(home);
		assertEquals("+1.5", Weigh.text(page, R.id.weightBubbleText));
		// Home stores the latest record in the local database, keyed by the user's entity id.
		assertEquals(62500, DTOPersonalAnalyticsDataController.queryByEntityId(account.userId).getWeight(), 0);

		// Header position 1 is Bob, whose 80000 g weighing shows as "80".
		Weigh.member(home, 1);
		Weigh.until(() -> "80".equals(Weigh.text(page, R.id.mProfileWeight)));
		assertEquals("Bob", Weigh.text(page, R.id.mFMTitle));
	}

	@Test
	public void guideShowsOnceAndTheSideMenuOpensItsScreens() {
		// Both flags set is the case in which home shows the first-weighing guide.
		PrefAccessor.getInstance().saveBoolean("isNewUser", true);
		PrefAccessor.getInstance().saveBoolean("isBindDevice", true);
		HomeActivity home = Weigh.home(1);
		DialogWeightGuideFragment guide = Weigh.shown(home, DialogWeightGuideFragment.class);
		// Four pages each end with a start button, and the guide is gone after the fourth tap.
		for (int page = 0; page < 4; page++) {
			Fragment shown = guide.getChildFragmentManager().findFragmentById(R.id.frameLayout);
			shown.getView().findViewById(R.id.mGuideStartBtn).performClick();
			Weigh.run(100);
		}
		assertFalse(guide.isAdded());

		ListView menu = home.findViewById(R.id.menu_list);
		Class<?>[] screens = { ModuleMessageActivity.class, ModuleFamilyMemberActivity.class,
				ModuleDeviceManagerActivity.class, ModuleSettingsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Menu items 0 to 3 start the screens in the order of the array above.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.finish();
		// A new home shows no guide, so once gone it does not come back.
		HomeActivity again = Weigh.home(1);
		Weigh.run(1000);
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			assertFalse(f instanceof DialogWeightGuideFragment);
		}
	}
}
