/*
 * Static accessors map each piece of account and flag state to a fixed PrefAccessor key; the
 * singleton is needed only for the first-install flag, whose getter and setter are the one pair of
 * instance methods. Login replies arrive through saveOrUpdateUserAuthentication, which stores the
 * profile and user id before the token, and clearCurrentLoggedAccount removes them again together
 * with the JPush flag and MoApplication's logged profile. The boolean flags have their own
 * defaults: true for the two first-time flags, false for the rest.
 */
package com.zalsarel.android.mo.profile;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthToken;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthenticationForMail;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.TextUtil;

/**
 * The logged account (user id, access token, profile), the registration wizard's state and the
 * user's flags, all kept through PrefAccessor.
 */
public class UserProfileService {

	/**
	 * These strings are the stored identities of the values, so renaming one makes existing
	 * installs read the default or null for it.
	 */
	private static final String KEY_USER_ID = "logged_user_id";
	private static final String KEY_ACCESS_TOKEN = "logged_access_token";
	private static final String KEY_USER_PROFILE = "logged_user_profile";
	private static final String KEY_REGISTER_PARAMETER = "register_parameter";
	private static final String KEY_SIGNED_IN = "signed_in_application";
	private static final String KEY_GUIDE_DEVICE = "need_to_guide_device";
	private static final String KEY_FIRST_PTR_WEIGHT = "first_time_using_ptr_weight";
	private static final String KEY_GOOGLE_FIT = "google_fit_toggle";
	private static final String KEY_JPUSH_REGISTERED = "jpush_registered";
	private static final String KEY_APP_FIRST_INSTALLED = "app_first_installed";

	private static UserProfileService sInstance;

	/**
	 * Synchronized so that concurrent first calls still yield a single instance.
	 */
	public static synchronized UserProfileService getInstance() {
		if (sInstance == null) {
			sInstance = new UserProfileService();
		}
		return sInstance;
	}

	private static PrefAccessor pref() {
		return PrefAccessor.getInstance();
	}

	public static String getCurrentUserId() {
		return pref().getString(KEY_USER_ID);
	}

	public static String getAccessToken() {
		return pref().getString(KEY_ACCESS_TOKEN);
	}

	/**
	 * Logged in means an access token is held.
	 */
	public static boolean isLoginAvailable() {
		// A stored user id or profile without a token does not count as logged in, as is the case
		// after a mail registration.
		return TextUtil.isValidate(getAccessToken());
	}

	/**
	 * Keeps the profile and, when the reply carries one, the access token.
	 */
	public static void saveOrUpdateUserAuthentication(DTOAuthentication authentication) {
		if (authentication == null) {
			return;
		}
		// The profile is stored even when the reply has no usable token; an earlier token, if any,
		// is then left in place.
		saveOrUpdateLoggedUserProfile(authentication.getUserProfile());
		DTOAuthToken token = authentication.getUserRegistrationResponse();
		if (token != null && TextUtil.isValidate(token.getAccessToken())) {
			pref().saveString(KEY_ACCESS_TOKEN, token.getAccessToken());
		}
	}

	/**
	 * A mail registration gives no token: only the profile is kept until the mail login.
	 */
	public static void saveOrUpdateUserAuthenticationForMail(DTOAuthenticationForMail authentication) {
		if (authentication != null) {
			saveOrUpdateLoggedUserProfile(authentication.getUserProfile());
		}
	}

	public static void saveOrUpdateLoggedUserProfile(DTOUserProfile profile) {
		if (profile == null) {
			return;
		}
		// The whole profile object is replaced, but the user id key changes only when the new
		// profile has a valid id, otherwise the previous id stays.
		pref().saveObject(KEY_USER_PROFILE, profile);
		if (TextUtil.isValidate(profile.getUserId())) {
			pref().saveString(KEY_USER_ID, profile.getUserId());
		}
	}

	/**
	 * null when no profile is stored.
	 */
	public static DTOUserProfile fetchUserProfile() {
		Object profile = pref().getObject(KEY_USER_PROFILE);
		return profile instanceof DTOUserProfile ? (DTOUserProfile) profile : null;
	}

	/**
	 * Forgets the logged user: id, token, profile and push registration.
	 */
	public static void clearCurrentLoggedAccount() {
		// Saving null removes each key through PrefAccessor, so the getters return null afterwards
		// and isLoginAvailable turns false.
		pref().saveString(KEY_USER_ID, null);
		pref().saveString(KEY_ACCESS_TOKEN, null);
		pref().saveObject(KEY_USER_PROFILE, null);
		// isJpushRegister reports false from now on until setIsJpushRegister(true) is called
		// again.
		pref().saveBoolean(KEY_JPUSH_REGISTERED, false);
		// MoApplication is also handed null for its in-memory logged profile, next to the stored
		// one cleared above.
		MoApplication.updateLoggedUserProfileFromMemory(null);
	}

	/**
	 * The stored wizard state, or a new one when none is stored.
	 */
	public static DTORegisterParameter getInitializedRegisterParameter() {
		Object parameter = pref().getObject(KEY_REGISTER_PARAMETER);
		// A stored value of another type, or one that fails to deserialise, also yields a fresh
		// parameter, which is not stored until it is passed to
		// saveOrUpdateInitializedRegisterParameter.
		return parameter instanceof DTORegisterParameter ? (DTORegisterParameter) parameter : new DTORegisterParameter();
	}

	/**
	 * null clears the stored state.
	 */
	public static void saveOrUpdateInitializedRegisterParameter(DTORegisterParameter parameter) {
		pref().saveObject(KEY_REGISTER_PARAMETER, parameter);
	}

	public static boolean isSignedInApplication() {
		return pref().getBoolean(KEY_SIGNED_IN, false);
	}

	public static void setSignedInApplication(boolean signedIn) {
		pref().saveBoolean(KEY_SIGNED_IN, signedIn);
	}

	public static boolean isNeedToGuideDevice() {
		return pref().getBoolean(KEY_GUIDE_DEVICE, false);
	}

	public static void setNeedToGuideDevice(boolean need) {
		pref().saveBoolean(KEY_GUIDE_DEVICE, need);
	}

	/**
	 * False once the user ticked "don't show again" for this dialog.
	 */
	public static boolean allowMeasureDialog(String key) {
		// key is the caller's own per-dialog key and stores doNotShow, so an unset key means the
		// dialog may show.
		return !pref().getBoolean(key, false);
	}

	public static void updateMeasureDialog(String key, boolean doNotShow) {
		pref().saveBoolean(key, doNotShow);
	}

	public static boolean isFristTimeUsingPtrWeight() {
		// Defaults to true, so a fresh install counts as first use until the flag is set to false.
		return pref().getBoolean(KEY_FIRST_PTR_WEIGHT, true);
	}

	public static void setFristTimeUsingPtrWeight(boolean first) {
		pref().saveBoolean(KEY_FIRST_PTR_WEIGHT, first);
	}

	public static boolean isGoogleFitToggleOn() {
		return pref().getBoolean(KEY_GOOGLE_FIT, false);
	}

	public static void setGoogleFitToggleState(boolean on) {
		pref().saveBoolean(KEY_GOOGLE_FIT, on);
	}

	public static boolean isJpushRegister() {
		return pref().getBoolean(KEY_JPUSH_REGISTERED, false);
	}

	public static void setIsJpushRegister(boolean registered) {
		pref().saveBoolean(KEY_JPUSH_REGISTERED, registered);
	}

	public static String getJPushRegisterId() {
		// Asked of the JPush SDK on each call rather than kept in preferences, and separate from
		// the isJpushRegister flag.
		return JPushInterface.getRegistrationID(MoApplication.getApplication());
	}

	/**
	 * Value of the first goal of type t, 0 when there is none.
	 */
	public static double getDataByType(List<GoalDataPoint> goal, GoalDataPoint.GoalDataPointType t) {
		if (goal != null) {
			for (GoalDataPoint point : goal) {
				// Null entries and points without a value are skipped, so a later point of the
				// same type can still supply the result, e.g. points [(t, null), (t, 8000.0)] give
				// 8000.0.
				if (point != null && point.getType() == t && point.getValue() != null) {
					return point.getValue();
				}
			}
		}
		// A null list, an empty list and a list without a usable point of type t all give 0, the
		// same as a real goal of 0.
		return 0;
	}

	public boolean isAppFirstInstalled() {
		// Defaults to true, so reads report a first install until setAppFirstInstalled(false) is
		// called.
		return pref().getBoolean(KEY_APP_FIRST_INSTALLED, true);
	}

	public void setAppFirstInstalled(boolean first) {
		pref().saveBoolean(KEY_APP_FIRST_INSTALLED, first);
	}
}
