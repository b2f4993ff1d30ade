/*
 * Takes a new password, stores it in the persisted register parameter, and submits it with that
 * parameter's user name and verification code. The launch bundle must carry a
 * VerificationCodeType, read in onReceiveArguments. That type picks the title and, in
 * onCompleteClicked, the request: REGISTER binds the account, and any other type resets the
 * password. Both requests show a loading dialog and toast the server's alert on failure.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.MobileInfo;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;

/**
 * The password input activity
 * 
 */
public class InputPasswordActivity extends BaseActivity implements View.OnClickListener {

	public static final String PARAM_VERIFICATION_CODE_TYPE = "param_verification_code_type";

	/**
	 * Required; onReceiveArguments throws IllegalArgumentException when the extra is missing.
	 */
	private VerificationCodeType mVerificationCodeType;
	
	private int mTitleResource;
	
	private InputFieldView mRegisterPwd;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_set_password);
	}
	
	@Override
	protected void onReceiveArguments(Bundle bundle) {
		super.onReceiveArguments(bundle);
		
		mVerificationCodeType = (VerificationCodeType) bundle.get(PARAM_VERIFICATION_CODE_TYPE);
		if(mVerificationCodeType == null) {
			throw new IllegalArgumentException("Did you forget to specify VerificationCodeType?");
		}

		// Types other than REGISTER and PASSWORD leave mTitleResource at 0.
		switch(mVerificationCodeType) {
		case REGISTER:
			mTitleResource = R.string.title_bind_mobile;
			break;
		case PASSWORD:
			mTitleResource = R.string.regist_reset_new_pwd;
		default:
			break;
		}
	}

	@Override
	protected void onConfigNavigationMenu(boolean enableCustomTopBar, int leftMenuStringRes, int titleRes,
			int rightStringRes) {
		// Only the title varies by verification type; the incoming arguments are ignored.
		super.onConfigNavigationMenu(true, 0, mTitleResource, 0);
	}

	@Override
	protected void onInitilizeView() {
		mRegisterPwd = (InputFieldView)findViewById(R.id.mRegisterPwd);
		mRegisterPwd.setRightDrawble(R.drawable.common_clean);
		mRegisterPwd.setRightDrawbleVisiable(true);
		// The clear icon inside the field empties it through onClick.
		findViewById(R.id.mInputReightDrawable).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mInputReightDrawable:
			mRegisterPwd.setText("");
			break;
		}
	}

	/**
	 * Complete button click.
	 * @param v The view that trigerred the click action.
	 */
	public void onCompleteClicked(View v) {
		if(verifyInputFileds()) {
			String pwd = mRegisterPwd.getText().toString();
			// The password is written into the saved register parameter before any request is
			// sent, so it is kept even if the request fails.
			DTORegisterParameter params = UserProfileService.getInitializedRegisterParameter();
			params.setPassword(pwd);
			UserProfileService.saveOrUpdateInitializedRegisterParameter(params);
			
			switch(mVerificationCodeType) {
			case REGISTER:
				requestBindAccount(params.getUserName(), params.getPassword(), params.getCode());
				break;
			default:
				requestResetPassword(params.getUserName(), params.getPassword(), params.getCode());
				break;
			}
		}
	}

	/**
	 * send bind account to MO client.
	 * @param userName
	 * @param password
	 * @param code
	 */
	private void requestBindAccount(String userName, String password, String code) {
		alertLoadingProgress();
		final DTOLoginInfo accountInfo = new DTOLoginInfo();
		accountInfo.setAccountType(DTOLoginInfo.AccountType.PASSWORD);
		accountInfo.setUserName(userName);
		accountInfo.setPassword(password);
		accountInfo.setCode(code);
		MobileInfo info = new MobileInfo(getApplicationContext());
		// Only the bind request carries the device's unique id and the password account type.
		accountInfo.setUdid(info.getUniqueDeviceId());
		
		RestApi.get().bindAccount(accountInfo, new RequestCallback<DTOUserProfile>() {
			@Override
			public void onSuccess(Object tag, DTOUserProfile profile) {
				dismissLoadingDialog();
				// update logged user profile in memory.
				MoApplication.updateLoggedUserProfileFromMemory(profile);
				// The returned profile is both held in memory and persisted before the profile
				// screen opens.
				UserProfileService.saveOrUpdateLoggedUserProfile(profile);
				launchScreen(UserProfileActivity.class);
			}

			@Override
			public void onResponseError(int responseCode, String alert) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), alert);

			}
		});
	}

	/**
	 * send reset password request to MO client.
	 * @param userName
	 * @param password
	 * @param code
	 */
	private void requestResetPassword(String userName, String password, String code){
		alertLoadingProgress();
		final DTOLoginInfo parameter = new DTOLoginInfo();
		parameter.setUserName(userName);
		parameter.setPassword(password);
		parameter.setCode(code);

		RestApi.get().resetPassword(parameter,new RequestCallback<DTOAuthentication>() {
			@Override
			public void onSuccess(Object tag,DTOAuthentication dtoAuthentication) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), R.string.message_resetpasswrod_success);
				UserProfileService.saveOrUpdateUserAuthentication(dtoAuthentication);
				MoApplication.updateLoggedUserProfileFromMemory(dtoAuthentication.getUserProfile());
				// The completion flag is saved to preferences and also picks the route: home in a
				// new task when registration is complete, otherwise the profile-completion screen;
				// either way this screen then finishes.
				PrefAccessor.getInstance().saveBoolean("isRegisterCompleted",
						dtoAuthentication.isRegisterCompleted());
				if(dtoAuthentication.isRegisterCompleted()){
					launchScreenInNewTask(HomeActivity.class);
				}else{
					launchScreen(RegistPerfectInfoActivity.class);
				}
				finish();
			}

			@Override
			public void onResponseError(int responseCode, String alert) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), alert);
			}
		});
	}

	/**
	 * Verify all input fields.
	 * @return true if all input fields are valid, otherwise it returns false.
	 */
	protected boolean verifyInputFileds() {
		String pwd = mRegisterPwd.getText().toString();

		// Lengths 6 to 16 inclusive pass: 5 or 17 characters are rejected with a toast naming both
		// limits.
		if(pwd == null || pwd.length()<6 || pwd.length()>16) {
			String error = getString(R.string.message_password_length_tips,
					String.valueOf(6),"16");
			ToastUtil.showToast(getApplicationContext(), error);
			return false;
		}

		return true;
	}

	/**
	 * Returns the field's current text without running the length check.
	 */
	protected String getPwd(){
		return mRegisterPwd.getText().toString();
	}
}
