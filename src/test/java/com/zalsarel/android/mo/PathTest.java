/*
 * Checks a member's timeline and the moment picker, using FamilyTest's helpers for opening
 * screens, long-pressing rows, picking menu entries and reading started intents. The first test
 * seeds a weight entry and a knowledge entry. It reaches the timeline through the family screen's
 * "watch" action and checks the header and the screens each row opens. It then filters by type and
 * adds a moment with a camera photo, carrying the picker's result back to the timeline by hand.
 * The second test checks that a moment without a photo is refused, and that a timeline for a user
 * outside the family stays empty.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.FamilyTest.familyScreen;
import static com.zalsarel.android.mo.FamilyTest.list;
import static com.zalsarel.android.mo.FamilyTest.longPress;
import static com.zalsarel.android.mo.FamilyTest.next;
import static com.zalsarel.android.mo.FamilyTest.pick;
import static com.zalsarel.android.mo.FamilyTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOPersonalCardInformation;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.PathType;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * A member's timeline and moments.
 */
@RunWith(RobolectricTestRunner.class)
public class PathTest {

	private RestServer server;
	private Accounts.Account ann;

	@Before
	public void setUp() throws Exception {
		server = RestServer.start();
		server.reset();
		ann = server.accounts.add("13800000031", null, "secret1");
		ann.profile.setFullName("Ann");
		ann.profile.setGender(Gender.FEMALE);
		// Ann is signed in, so the family screen and the timeline are hers.
		Session.signIn(server, ann);
	}

	@Test
	public void timelineFiltersOpensItemsAndTakesAMoment() throws Exception {
		long now = System.currentTimeMillis();
		// Seeded two hours ago, so it sorts below the one-hour-old knowledge entry. The header
		// shows 61500 as "61.5kg", a value divided by 1000.
		server.family.addPath(ann.userId, PathType.WEIGHT, now - 7200000).setWeight(61500);
		DTOUserPath doc = server.family.addPath(ann.userId, PathType.KNOWLEDGE, now - 3600000);
		doc.setTitle("Sleep well");
		ModuleFamilyMemberActivity family = familyScreen(1);
		longPress(list(family), 0, family.getString(R.string.watch));
		PathListActivity path = next(family, PathListActivity.class);
		assertEquals("61.5kg", ((TextView) path.findViewById(R.id.mPathHeaderWeight)).getText().toString());
		ListView rows = list(path);
		// The timeline loads asynchronously, so the test waits for both seeded entries.
		Wait.until(() -> rows.getAdapter().getCount() == 2);

		// Row 0 is the newer knowledge entry, which opens the document screen with its id. Row 1,
		// the weight entry, opens the physique report for Ann.
		rows.performItemClick(null, 0, 0);
		assertEquals(doc.getId(), started(path, DetailDocumentActivity.class).getStringExtra("parameter_id"));
		rows.performItemClick(null, 1, 0);
		Entity target = (Entity) started(path, DetailPhysiqueReport.class).getSerializableExtra("param_target_user_entity");
		assertEquals(ann.userId, target.getId());
		path.findViewById(R.id.mPathTypeBtn).performClick();
		pick(path, "Weight");
		// Filtering by "Weight" leaves only the weight entry.
		assertEquals(1, rows.getAdapter().getCount());

		path.findViewById(R.id.topbar_next_image).performClick();
		// The picker is started for a result, so its request intent is kept to hand the picker's
		// result back later.
		Intent request = shadowOf(path).peekNextStartedActivityForResult().intent;
		MomentPickerActivity picker = next(path, MomentPickerActivity.class);
		((EditText) picker.findViewById(R.id.mMomentText)).setText("First walk");
		((GridView) picker.findViewById(R.id.mMomentGrid)).performItemClick(null, 0, 0);
		// The first grid cell opens a chooser, and its item 0 starts the camera intent read below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
		// The camera is not run, so FamilyTest.photo writes an image at the output path the intent
		// asked for before the OK result is delivered.
		FamilyTest.photo(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
		picker.findViewById(R.id.topbar_nextText).performClick();
		Wait.until(picker::isFinishing);
		// Robolectric does not pass results between activities, so the picker's result code goes
		// to the timeline by hand.
		shadowOf(path).receiveResult(request, shadowOf(picker).getResultCode(), null);
		// Three rows are the new moment and both seeded entries, so the Weight filter no longer
		// narrows the list once the moment is added.
		Wait.until(() -> rows.getAdapter().getCount() == 3);

		// The new moment is the newest entry, so it is row 0.
		View moment = rows.getAdapter().getView(0, null, rows);
		assertEquals("First walk", ((TextView) moment.findViewById(R.id.mMomentContentText)).getText().toString());
		moment.findViewById(R.id.mMomentGridItemImg).performClick();
		Intent full = started(path, FullImageActivity.class);
		ArrayList<String> urls = full.getStringArrayListExtra("extra:imageUrls");
		// The moment holds the single photo taken above.
		assertEquals(1, urls.size());
		FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
		assertEquals(1, ((ViewPager) image.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void momentNeedsAPhotoAndStrangersTimelinesAreClosed() {
		MomentPickerActivity picker = Robolectric.buildActivity(MomentPickerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MomentPickerActivity.class)).setup().get();
		((EditText) picker.findViewById(R.id.mMomentText)).setText("Text only");
		picker.findViewById(R.id.topbar_nextText).performClick();
		// Text alone is refused with the "no photo selected" toast.
		assertEquals(picker.getString(R.string.warning_not_select_photoes), ShadowToast.getTextOfLatestToast());

		Accounts.Account stranger = server.accounts.add("13800000032", null, "secret2");
		server.family.addPath(stranger.userId, PathType.WEIGHT, System.currentTimeMillis()).setWeight(70000);
		DTOPersonalCardInformation card = new DTOPersonalCardInformation();
		card.setUserId(stranger.userId);
		card.setUserType(Entity.EntityType.USER.name());
		Bundle extras = new Bundle();
		extras.putSerializable(PathListActivity.PARAM_DTO_CARDSINFORMATION, card);
		PathListActivity path = Robolectric.buildActivity(PathListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PathListActivity.class).putExtras(extras)).setup().get();
		// The server refuses this timeline with the invalid-parameter error, and the list stays
		// empty.
		Wait.until(() -> path.getString(R.string.net_error_invalid_parameter_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(path).getAdapter().getCount());
	}
}
