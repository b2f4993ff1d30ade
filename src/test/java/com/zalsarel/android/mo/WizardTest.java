/*
 * Walks the post-registration wizard with the Screens helpers, against the test's RestServer.
 * profileSteps covers the shared steps (avatar and nick, gender, height, birthday) and returns the
 * height the wheel showed; each test then takes the step its path leads to, a due date for a
 * pregnant woman or a goal weight for a man, and compares the server's stored profile through
 * assertProfile. The indicator row checked by assertStep tells which of the seven steps a screen
 * is. The global test starts its screens directly and checks only what they keep locally.
 */
package com.zalsarel.android.mo;

import static com.zalsarel.android.mo.Screens.drag;
import static com.zalsarel.android.mo.domain.common.GoalDataPoint.GoalDataPointType.GOAL_WEIGHT;
import static com.zalsarel.android.mo.Screens.frames;
import static com.zalsarel.android.mo.Screens.next;
import static com.zalsarel.android.mo.Screens.open;
import static com.zalsarel.android.mo.Screens.shown;
import static com.zalsarel.android.mo.Screens.tap;
import static com.zalsarel.android.mo.Screens.tapText;
import static com.zalsarel.android.mo.Screens.toast;
import static com.zalsarel.android.mo.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Race;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.profile.QQAccessTokenKeeper;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.widget.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * The seven wizard steps after registration, for a pregnant woman signed up by phone and for
 * a man signed up with QQ (a new QQ user); the values entered are what the server keeps; the
 * global-only steps started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	/**
	 * Started and reset before each test; assertProfile also uses it for the uploaded file URL
	 * prefix.
	 */
	private RestServer server;

	@Before
	public void start() {
		server = RestServer.start();
		server.reset();
		Session.fresh();
	}

	/** The step an IndicatorDot row marks. */
	private static void assertStep(Activity screen, int indicator, int step) {
		// The step is zero-based: the avatar and nick screen is 0, the due-date or goal-weight
		// screen is 6.
		ViewGroup dots = (ViewGroup) screen.findViewById(indicator);
		assertEquals(7, dots.getChildCount());
		// Only the current step's dot is drawn from bg_shape_dot_blue; the check reads which
		// resource the background was created from.
		assertEquals(R.drawable.bg_shape_dot_blue, shadowOf(dots.getChildAt(step).getBackground()).getCreatedFromResId());
	}

	/** Plays the camera or gallery app: returns a picture of its own making; it is cropped and uploaded. */
	private void chooseAvatar(RegistPerfectInfoActivity screen, boolean camera) throws Exception {
		tap(screen, R.id.avatarView);
		// Item 0 of the source dialog is the camera, item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		Intent ask = next(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT);
		// The camera is told where to write through EXTRA_OUTPUT and the test writes there; for
		// the gallery the test picks a cache file and returns its URI.
		File picture = camera ? new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		// A 300 by 200 red PNG is written to that file as the chosen picture.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera result carries no data, as the picture is already at the agreed path.
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
		Intent cropAsk = next(CropImage.class);
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropAsk).setup().get();
		tap(crop, R.id.cropSave);
		// The crop screen's own result code and intent go back to the profile screen, which then
		// uploads the avatar.
		shadowOf(screen).receiveResult(cropAsk, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		toast(screen.getString(R.string.upload_successful));
	}

	/** Avatar, nick, gender, height (dragged on the wheel), birthday: the height shown, in cm. */
	private double profileSteps(RegistPerfectInfoActivity info, boolean camera, String nick, Gender gender,
			Calendar birthday) throws Exception {
		assertStep(info, R.id.llIndicator, 0);
		chooseAvatar(info, camera);
		// The nick is still empty, so this first tap is refused with the nick tip.
		tap(info, R.id.mNextStep);
		toast(info.getString(R.string.register_input_nick_tip));
		type(info, R.id.nickEdit, nick);
		tap(info, R.id.mNextStep);

		ChooseGenderActivity genderStep = open(ChooseGenderActivity.class);
		tap(genderStep, gender == Gender.MALE ? R.id.mGenderMale : R.id.mGenderFemale);
		tap(genderStep, R.id.mNextStep);

		ChooseHeightActivity height = open(ChooseHeightActivity.class);
		assertStep(height, R.id.chooseHeightIndicator, 3);
		frames(height);
		// The height is read back from the screen rather than computed, so the test does not
		// depend on the wheel's scale.
		drag(height.findViewById(R.id.mWheelWidget), 0, -100);
		double cm = Double.parseDouble(((TextView) height.findViewById(R.id.mContentTextView)).getText().toString());
		tap(height, R.id.mNextStep);

		ChooseBirthdayActivity born = open(ChooseBirthdayActivity.class);
		((DatePicker) born.findViewById(R.id.mBirthDatePicker)).updateDate(birthday.get(Calendar.YEAR),
				birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
		tap(born, R.id.mNextStep);
		return cm;
	}

	private void assertProfile(DTOUserProfile p, String nick, Gender gender, double cm, Calendar birthday,
			PhysicalState state) {
		assertEquals(nick, p.getFullName());
		assertEquals(gender, p.getGender());
		// Height is stored in metres: 172 cm shown gives 1.72.
		assertEquals(cm / 100, p.getHeight(), 1e-9);
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(p.getBirthday());
		// Only day and year are compared: Calendar.getInstance keeps the current time of day after
		// set(y, m, d), so the stored millis need not match.
		assertEquals(birthday.get(Calendar.DAY_OF_YEAR), born.get(Calendar.DAY_OF_YEAR));
		assertEquals(birthday.get(Calendar.YEAR), born.get(Calendar.YEAR));
		assertEquals(state, p.getState());
		// The avatar must be a file uploaded to this server.
		assertTrue(p.getProfilePicture().startsWith(server.fileUrl("")));
	}

	@Test
	public void pregnantWomanRegisteredByPhoneCompletesTheWizard() throws Exception {
		Accounts.Account account = Session.signIn(server, server.accounts.add("13800002222", null, "secret12"));
		DTORegisterParameter wizard = new DTORegisterParameter();
		wizard.setRegisterType(DTORegisterParameter.RegisterType.UPDATE_PROFILE);
		UserProfileService.saveOrUpdateInitializedRegisterParameter(wizard);
		Calendar birthday = Calendar.getInstance();
		birthday.set(1990, Calendar.MAY, 17);
		double cm = profileSteps(Robolectric.buildActivity(RegistPerfectInfoActivity.class).setup().get(), true, "Anna",
				Gender.FEMALE, birthday);

		// next returns the intent the wizard started; building ChooseGoalActivity from it keeps
		// its extras.
		Intent toGoal = next(ChooseGoalActivity.class);
		ChooseGoalActivity goal = Robolectric.buildActivity(ChooseGoalActivity.class, toGoal).setup().get();
		assertStep(goal, R.id.llIndicator, 5);
		// The pregnant goal is found by its view tag.
		goal.getWindow().getDecorView().findViewWithTag("PREGNANT").performClick();
		tap(goal, R.id.mNextStep);

		// The controller is kept so step 7 can be paused, stopped and destroyed after the next
		// screen is built.
		ActivityController<StateOptionContainerActivity> step7 = Robolectric.buildActivity(
				StateOptionContainerActivity.class, next(StateOptionContainerActivity.class)).setup();
		StateOptionContainerActivity due = step7.get();
		assertStep(due, R.id.llIndicator, 6);
		Calendar edc = Calendar.getInstance();
		// A due date 100 days from today.
		edc.add(Calendar.DAY_OF_MONTH, 100);
		((DatePicker) due.findViewById(R.id.mGoalDatePicker)).updateDate(edc.get(Calendar.YEAR), edc.get(Calendar.MONTH),
				edc.get(Calendar.DAY_OF_MONTH));
		tapText(due, due.getString(R.string.complete));

		Intent antenatal = next(InputAntenatalActivity.class);
		// The extra marks the screen as part of registration.
		assertTrue(antenatal.getBooleanExtra("param_target_isregister", false));
		Robolectric.buildActivity(InputAntenatalActivity.class, antenatal).setup();
		step7.pause().stop().destroy();
		// The stored profile is checked only after step 7 has gone through destroy.
		assertProfile(account.profile, "Anna", Gender.FEMALE, cm, birthday, PhysicalState.PREGNANT);
		Calendar kept = Calendar.getInstance();
		kept.setTimeInMillis(account.profile.getEdc());
		assertEquals(edc.get(Calendar.DAY_OF_YEAR), kept.get(Calendar.DAY_OF_YEAR));

		// With the wizard done, signing in again by phone and password leads straight to home.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mLoginPhone, "13800002222");
		type(login, R.id.mLoginPwd, "secret12");
		tap(login, R.id.mSubmibLogin);
		next(HomeActivity.class);
	}

	@Test
	public void manSignedUpWithQQSkipsTheGoalAndGoesToScaleBinding() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A QQ sign-in of a user the server does not know opens the wizard at
		// RegistPerfectInfoActivity.
		tap(login, R.id.qqLogin);
		Calendar birthday = Calendar.getInstance();
		birthday.set(1985, Calendar.OCTOBER, 3);
		// false: the avatar comes from the gallery this time.
		double cm = profileSteps(open(RegistPerfectInfoActivity.class), false, "Bo", Gender.MALE, birthday);

		// No goal step on this path: the birthday is followed directly by step 7, here the goal
		// weight.
		ActivityController<StateOptionContainerActivity> step7 = Robolectric.buildActivity(
				StateOptionContainerActivity.class, next(StateOptionContainerActivity.class)).setup();
		StateOptionContainerActivity weight = step7.get();
		assertStep(weight, R.id.llIndicator, 6);
		frames(weight);
		// Dragged sideways, unlike the height wheel; again the value is read back.
		drag(weight.findViewById(R.id.mWheelWidget), -100, 0);
		double kg = Double.parseDouble(((TextView) weight.findViewById(R.id.mContentTextView)).getText().toString());
		tapText(weight, weight.getString(R.string.complete));

		Intent scan = next(RadarDeviceScanActivity.class);
		assertTrue(scan.getBooleanExtra("param_target_isregister", false));
		Robolectric.buildActivity(RadarDeviceScanActivity.class, scan).setup();
		step7.pause().stop().destroy();
		// The only account, made by the QQ sign-up.
		Accounts.Account account = server.accounts.all.get(0);
		assertProfile(account.profile, "Bo", Gender.MALE, cm, birthday, PhysicalState.NORMAL);
		// The goal weight is kept in grams: 70.0 kg shown gives 70000.
		assertEquals(kg * 1000, UserProfileService.getDataByType(account.profile.getGoal(), GOAL_WEIGHT), 1e-6);
		// The account is bound to the QQ open id kept on the phone.
		assertEquals(QQAccessTokenKeeper.getInstance(login).readAccessToken()[0], account.profile.getBindedQQOpenId());

		// A second QQ sign-in now goes straight to home.
		tap(login, R.id.qqLogin);
		next(HomeActivity.class);
	}

	@Test
	public void globalGenderRaceAndUnitStepsWorkWhenStartedDirectly() {
		// Built without an intent, outside any registration flow.
		ChooseGenderAndRaceActivity gender = Robolectric.buildActivity(ChooseGenderAndRaceActivity.class).setup().get();
		assertStep(gender, R.id.llIndicator, 1);
		tap(gender, R.id.mGenderFemale);
		tap(gender, R.id.mChooseRaceLabel);
		ListView races = (ListView) shown(gender, EnumItemsPickerDiaglogFragment.class).getView().findViewById(android.R.id.list);
		// Race positions in the list follow Race.getIndex.
		races.performItemClick(null, Race.ASIAN.getIndex(), 0);
		assertEquals(ResourceReader.getRaceTranslation(Race.ASIAN),
				((TextView) gender.findViewById(R.id.mChooseRaceLabel)).getText().toString());
		tap(gender, R.id.mNextStep);
		next(ChooseHeightActivity.class);
		// The gender goes into the initialized register parameter, not to the server.
		assertEquals(Gender.FEMALE, UserProfileService.getInitializedRegisterParameter().getGender());

		RegistUnitsConfigActivity units = Robolectric.buildActivity(RegistUnitsConfigActivity.class).setup().get();
		assertStep(units, R.id.llIndicator, 2);
		tap(units, R.id.lb_in_rb);
		tap(units, R.id.f_temp_rb);
		tap(units, R.id.mNextStep);
		// Either way the units step leads on to the height step.
		next(ChooseHeightActivity.class);
		assertEquals(GlobalSettings.ConfigUnit.F, GlobalSettings.getTemperatureUnitConfig());
		// The weight unit stays metric outside the global build.
		assertFalse(GlobalSettings.isUnitImperial());
		tap(units, R.id.c_temp_rb);
	}
}
