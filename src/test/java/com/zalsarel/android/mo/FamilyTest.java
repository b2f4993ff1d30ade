/*
 * Tests the family screens against a stub server in which Ann, signed in before each test, is the
 * family's first member. The tests list, open and delete members, add a baby through every input
 * dialog, edit a member into pregnancy, refuse an incomplete form and keep a row after a failed
 * delete. The static helpers are shared with FamilyQrTest: next and started turn an Intent that a
 * screen started into the built activity, and shownDialog finds the newest dialog fragment. pick,
 * dial, date, typeText and takeAvatar each drive one kind of input and feed its result back, so
 * each needs its dialog or request to have just been shown.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.FamilyRole;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.widget.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Listing and deleting family members, adding one by hand, editing one.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	private RestServer server;
	private Accounts.Account ann;

	@Before
	public void setUp() throws Exception {
		server = RestServer.start();
		server.reset();
		ann = server.accounts.add("13800000011", null, "secret1");
		ann.profile.setFullName("Ann");
		ann.profile.setGender(Gender.FEMALE);
		Session.signIn(server, ann);
	}

	/** A member added to the account's family on the server. */
	static DTOFamilyMember member(RestServer server, Accounts.Account owner, String name, Gender gender, int age) {
		FamilyMemberSaveRequest r = new FamilyMemberSaveRequest();
		r.setFullName(name);
		r.setGender(gender);
		r.setHeight(1.6);
		// Height is fixed at 1.6, and the birthday lies age years of 366 days back. The L keeps
		// the product a long: 30 * 366 * 86,400,000 = 948,672,000,000 ms, which exceeds int.
		r.setBirthday(System.currentTimeMillis() - age * 366L * 24 * 3600 * 1000);
		return server.family.addMember(owner.userId, r);
	}

	/** The family screen as the side menu opens it, once its list arrived. */
	static ModuleFamilyMemberActivity familyScreen(int rows) {
		ModuleFamilyMemberActivity a = Robolectric.buildActivity(ModuleFamilyMemberActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModuleFamilyMemberActivity.class)).setup().get();
		// The count includes Ann's own row, so rows = 1 means only her. Waiting for it ensures the
		// list's server load is done before callers read rows.
		Wait.until(() -> list(a).getAdapter().getCount() == rows);
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	static String rowText(ListView list, int position, int textId) {
		// Builds a fresh row view from the adapter rather than reading a shown one, so it works
		// whether or not the list was laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	/** Long-presses a row and picks an entry of the action menu. */
	static void longPress(ListView list, int position, String entry) {
		// Calls the long-click listener directly with no row view, then chooses from the menu it
		// opens.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		pick((FragmentActivity) list.getContext(), entry);
	}

	/** Picks an entry of the list dialog (EnumItemsPickerDiaglogFragment) shown last. */
	static void pick(FragmentActivity a, String entry) {
		// Items are compared to entry with equals, so entry must equal the item object itself.
		// With no match the test fails with an AssertionError.
		ListView items = (ListView) shownDialog(a).getDialog().findViewById(android.R.id.list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (entry.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	static DialogFragment shownDialog(FragmentActivity a) {
		// Idling the main looper first lets pending fragment transactions commit, so a dialog just
		// requested is among the fragments. The newest fragment is taken as the dialog, and the
		// cast fails if it is not one.
		ShadowLooper.idleMainLooper();
		List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
		return (DialogFragment) fragments.get(fragments.size() - 1);
	}

	/** Builds the activity the screen starts, from the Intent it sends. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Waits until the screen starts an activity of that class, and gives its Intent. */
	static Intent started(Activity from, Class<?> type) {
		Wait.until(() -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			// Peeking leaves the Intent queued so each poll can look again; only after the class
			// matches is it taken off with getNextStartedActivity.
			return i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Sets the number dialog (NumberPickerDialog) shown last and confirms it. */
	static void dial(FragmentActivity a, int whole, int tenth) {
		// The left picker takes the whole part and the right the tenth, so dial(72, 5) enters 72.5
		// and dial(3, 5) enters 3.5.
		AlertDialog d = (AlertDialog) shownDialog(a).getDialog();
		((NumberPicker) d.findViewById(R.id.mNumberLeft)).setValue(whole);
		((NumberPicker) d.findViewById(R.id.mNumberRight)).setValue(tenth);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Sets the date dialog (DatePickerFragment) shown last and confirms it. */
	static void date(FragmentActivity a, Calendar c) {
		DatePickerDialog d = (DatePickerDialog) shownDialog(a).getDialog();
		// Calendar months are zero-based, like DatePicker's, so the month is passed unchanged.
		d.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types a text in TextPickerActivity as a screen starts it for a result, and hands the result back. */
	static void typeText(Activity from, String text) {
		// The request is peeked before next consumes the started Intent, because receiveResult
		// needs the original request to route the result.
		Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
		TextPickerActivity picker = next(from, TextPickerActivity.class);
		((EditText) picker.findViewById(R.id.mInputEditText)).setText(text);
		picker.findViewById(R.id.topbar_nextText).performClick();
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Plays the camera and the crop screen for an avatar picked by ImageSelectorActivity, then waits for its upload. */
	static void takeAvatar(Activity screen) throws Exception {
		// The first item of the chooser is the camera, as the capture action checked next
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A real JPEG is written where the camera was asked to store it, so the crop screen has an
		// image to load. The result carries no data, since the photo is in the file.
		photo(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		// Peeked for the same reason as in typeText: the crop request must be handed back together
		// with the crop's result.
		Intent cropRequest = shadowOf(screen).peekNextStartedActivityForResult().intent;
		CropImage crop = next(screen, CropImage.class);
		crop.findViewById(R.id.cropSave).performClick();
		shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		Wait.until(() -> screen.getString(R.string.upload_successful).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A photo the camera writes to the file. */
	static void photo(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// Creates the parent folders in case the output path points into one that does not exist
		// yet.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void addsABabyByHand() throws Exception {
		ModuleFamilyMemberActivity screen = familyScreen(1);
		screen.findViewById(R.id.topbar_next_image).performClick();
		screen.topNavigationMenu.getContentView().findViewById(R.id.addFamiliesText).performClick();
		AddFamilyMemberActivity add = next(screen, AddFamilyMemberActivity.class);

		add.findViewById(R.id.mFamilyMemberPicItem).performClick();
		takeAvatar(add);
		// Rows on this screen are found by their title string resource ids, used here as view ids.
		add.findViewById(R.string.family_field_username).performClick();
		typeText(add, "Lily");
		add.findViewById(R.string.family_field_gender).performClick();
		pick(add, "Female");
		add.findViewById(R.string.family_field_height).performClick();
		dial(add, 72, 5);
		add.findViewById(R.string.family_field_birthdate).performClick();
		Calendar birthday = Calendar.getInstance();
		// A birthday ten months back is what the BABY role check below expects, and it goes with
		// the baby weight row filled next.
		birthday.add(Calendar.MONTH, -10);
		date(add, birthday);
		add.findViewById(R.string.family_field_babyWeight).performClick();
		dial(add, 3, 5);
		add.findViewById(R.id.mActionButton).performClick();

		started(add, ModuleFamilyMemberActivity.class);
		// Saving returns to the family list, and Lily is the second server member after Ann.
		DTOFamilyMember lily = server.family.members(ann.userId).get(1);
		assertEquals("Lily", lily.getDisplayedName());
		assertEquals(Gender.FEMALE, lily.getGender());
		assertEquals(FamilyRole.BABY, lily.getRole());
		// 72.5 from the dial is expected as 0.725, and 3.5 as 3500.
		assertEquals(0.725, lily.getHeight(), 1e-6);
		assertEquals(3500, lily.getInitialWeight(), 1e-6);
		assertTrue(lily.getProfilePicture().startsWith(server.fileUrl("")));
	}

	@Test
	public void listOpensDetailsAndDeletesAMember() {
		DTOFamilyMember tom = member(server, ann, "Tom", Gender.MALE, 30);
		ModuleFamilyMemberActivity screen = familyScreen(2);
		ListView list = list(screen);
		assertEquals("Ann", rowText(list, 0, R.id.mFamilyMemberName));
		assertEquals("Tom", rowText(list, 1, R.id.mFamilyMemberName));

		// Ann's own row opens her profile screen, while another member's row opens the details
		// with that member's id.
		list.performItemClick(null, 0, 0);
		started(screen, UserProfileActivity.class);
		list.performItemClick(null, 1, 0);
		assertEquals(tom.getEntityId(), started(screen, FamilyMemberDetailsActivity.class).getStringExtra("extra:userId"));

		longPress(list, 1, screen.getString(R.string.btn_delete));
		CommonDelDialogFragment confirm = (CommonDelDialogFragment) shownDialog(screen);
		confirm.getView().findViewById(R.id.mDelConfirmBtn).performClick();
		// The row goes once the delete is answered, together with the success toast.
		Wait.until(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.family.members(ann.userId).size());
		assertEquals(screen.getString(R.string.msg_detete_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsAMemberWhoBecomesPregnant() {
		DTOFamilyMember mia = member(server, ann, "Mia", Gender.FEMALE, 30);
		ModuleFamilyMemberActivity screen = familyScreen(2);
		list(screen).performItemClick(null, 1, 0);
		FamilyMemberDetailsActivity details = next(screen, FamilyMemberDetailsActivity.class);
		assertEquals("Mia", ((TextView) details.findViewById(R.id.nickText)).getText().toString());

		details.findViewById(R.id.nickLayout).performClick();
		typeText(details, "Mia Li");
		// Switching pregnancy on shows the antenatal row. Opening it only checks that
		// InputAntenatalActivity starts, yet the save below still sets an expected date after now.
		details.findViewById(R.string.isPregnant).findViewById(R.id.mToggleBtn).performClick();
		View antenatal = details.findViewById(R.string.title_antenatal_data);
		assertTrue(antenatal.isShown());
		antenatal.performClick();
		started(details, InputAntenatalActivity.class);
		details.findViewById(R.id.topbar_nextText).performClick();

		started(details, ModuleFamilyMemberActivity.class);
		// The values are read from the member returned by the server setup, confirming the edit
		// reached it.
		assertEquals("Mia Li", mia.getDisplayedName());
		assertTrue(mia.isPregnantState());
		assertTrue(mia.getEdc() > System.currentTimeMillis());
	}

	@Test
	public void incompleteMemberIsNotSavedAndOnlyWomenMayBePregnant() {
		AddFamilyMemberActivity add = Robolectric.buildActivity(AddFamilyMemberActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFamilyMemberActivity.class)).setup().get();
		// Saving an empty form marks the name title red and saves nothing, as the checks at the
		// end show.
		add.findViewById(R.id.mActionButton).performClick();
		TextView name = (TextView) add.findViewById(R.string.family_field_username).findViewById(R.id.mRowTitle);
		assertEquals(add.getResources().getColor(R.color.red), name.getCurrentTextColor());

		add.findViewById(R.string.family_field_birthdate).performClick();
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -30);
		date(add, birthday);
		add.findViewById(R.string.family_field_gender).performClick();
		pick(add, "Male");
		// The pregnancy row shows only for a female member and hides again for a male one.
		assertFalse(add.findViewById(R.string.isPregnant).isShown());
		add.findViewById(R.string.family_field_gender).performClick();
		pick(add, "Female");
		assertTrue(add.findViewById(R.string.isPregnant).isShown());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(1, server.family.members(ann.userId).size());
	}

	@Test
	public void selfCannotBeDeletedAndAFailedDeleteKeepsTheRow() {
		DTOFamilyMember tom = member(server, ann, "Tom", Gender.MALE, 30);
		ModuleFamilyMemberActivity screen = familyScreen(2);
		ListView list = list(screen);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ListView menu = (ListView) shownDialog(screen).getDialog().findViewById(android.R.id.list);
		// Her own row's menu holds two entries, one of them cancel, which is picked to close it.
		assertEquals(2, menu.getAdapter().getCount());
		pick(screen, screen.getString(R.string.cancel));

		// A one-element array lets the anonymous callback set a flag that the waiting lambda
		// reads.
		boolean[] removedElsewhere = {false};
		// Tom is removed through the API directly, so the screen's list still shows him.
		RestApi.get().removeFamilyMember(tom.getEntity(), new RequestCallback<Object>() {
			public void onSuccess(Object url, Object result) {
				removedElsewhere[0] = true;
			}

			public void onResponseError(int errorCode, String errorMsg) {
			}
		});
		Wait.until(() -> removedElsewhere[0]);
		longPress(list, 1, screen.getString(R.string.btn_delete));
		((CommonDelDialogFragment) shownDialog(screen)).getView().findViewById(R.id.mDelConfirmBtn).performClick();
		// The delete fails on the server, so the failure toast appears and both rows remain.
		Wait.until(() -> screen.getString(R.string.msg_detete_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
	}
}
