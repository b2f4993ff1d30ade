/*
 * First registration screen: the user enters a phone number, a verification code and a password,
 * and ticks the policy agreement. Sending a code checks the phone number, locks the button, starts
 * a SendAuthCodeCommon countdown and asks RestApi to send the code. onTimingChange then relabels
 * the button on each tick until a retry is allowed. Registering validates every field and posts
 * the parameters. On success it stores the returned authentication and profile, switches the saved
 * register parameter to UPDATE_PROFILE and sets two preference flags, then opens the profile step
 * and finishes. A failed request from either call cancels the countdown and unlocks the code
 * button.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.SendAuthCodeCommon;
import com.zalsarel.android.mo.util.StringUtils;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;
import com.zalsarel.android.mo.widget.TopBar;

public class RegistSendCodeActivity extends BaseActivity implements
	View.OnClickListener, SendAuthCodeCommon.OnTimingChangeListener, StringUtils.KeyTextOnClicklistener {
	private InputFieldView phonenumberEdit;
	private InputFieldView codeEdit;
	private InputFieldView pwdEdit;
	
	private Button codeBtn;
	
	private CheckBox mVerifyCodeAgreement;
	
	private SendAuthCodeCommon mSendAuthCodeCommon;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_regist_sendcode);
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.register, 0, TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onInitilizeView() {
		phonenumberEdit = (InputFieldView) findViewById(R.id.phonenumberEdit);
		codeEdit = (InputFieldView) findViewById(R.id.codeEdit);
		pwdEdit = (InputFieldView) findViewById(R.id.pwdEdit);
		
		codeBtn = (Button) this.findViewById(R.id.sendCodeBtn);
		mVerifyCodeAgreement = (CheckBox) this.findViewById(R.id.mVerifyCodeAgreement);
		

		phonenumberEdit.setRightDrawble(R.drawable.common_clean);
		// The clear icon stays visible here, unlike fields that toggle it with a text watcher.
		phonenumberEdit.setRightDrawbleVisiable(true);
		
		// Its click is routed to onClick, where it always clears the phone number field.
		findViewById(R.id.mInputReightDrawable).setOnClickListener(this);
		
		codeBtn.setOnClickListener(this);
		findViewById(R.id.mSubmibLogin).setOnClickListener(this);

		mSendAuthCodeCommon = new SendAuthCodeCommon(this);
		
		setUpPolicyAgreementStyle();
	}
	
	private void setUpPolicyAgreementStyle() {
		// Colors both terms first, then makes them clickable with types 1 and 2, which come back
		// to onClick(View, int).
		SpannableString content = new SpannableString(getString(R.string.reset_pwd_agree_policy));
		SpannableString colorSS = StringUtils.renderTextColor(this, content, getString(R.string.service_clause),
				getResources().getColor(R.color.main_blue_color));
		colorSS = StringUtils.renderTextColor(this, colorSS, getString(R.string.app_protocol),
				getResources().getColor(R.color.main_blue_color));
		
		
		SpannableString clickSS = StringUtils.renderTextEnableClick(this, colorSS, getString(R.string.service_clause), 1, this);
    	clickSS = StringUtils.renderTextEnableClick(this, clickSS, getString(R.string.app_protocol), 2, this);
    	
    	TextView mVerifyCodeAgreementText = (TextView) findViewById(R.id.mVerifyCodeAgreementText);
    	mVerifyCodeAgreementText.setText(clickSS);
    	// LinkMovementMethod lets the clickable spans receive taps; without it the colored terms
    	// would not respond.
    	mVerifyCodeAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	
	@Override
	public void onClick(View view, int type) {
    	Intent it = new Intent(RegistSendCodeActivity.this, URLBrowserViewerActivity.class);
    	switch (type) {
		case 1:
	    	it.putExtra("parameter_target_url", getString(R.string.reset_pwd_policy_url));
	    	it.putExtra("parameter_target_title", getString(R.string.reset_pwd_policy));
	    	this.startActivity(it);
			break;
		case 2:
	    	it.putExtra("parameter_target_url", getString(R.string.reset_pwd_privacy_rights_url));
	    	it.putExtra("parameter_target_title", getString(R.string.reset_pwd_privacy_rights));
	    	this.startActivity(it);
	    	break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSubmibLogin://注册
			register();
			break;
		case R.id.sendCodeBtn: //发送验证码
			sendCode();
			break;
		case R.id.mInputReightDrawable:
			phonenumberEdit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		if(validateUserInput()) {
			DTORegisterParameter parameter = new DTORegisterParameter();
			
			parameter.setUserName(phonenumberEdit.getText());
			parameter.setPassword(pwdEdit.getText());
			parameter.setRegisterType(DTORegisterParameter.RegisterType.PASSWORD);
			parameter.setCode(codeEdit.getText());
			
			alertLoadingProgress();
			
			// The loading dialog shown above is dismissed in both callbacks, so success and error
			// each end it.
			RestApi.get().register(parameter, new RequestCallback<DTOAuthentication>() {

				@Override
				public void onSuccess(Object tag, DTOAuthentication t) {
					dismissLoadingDialog();
					//更新数据库和内存
					UserProfileService.saveOrUpdateUserAuthentication(t);
					MoApplication.updateLoggedUserProfileFromMemory(t.getUserProfile());
					
					//转入更新用户信息界面
					DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
					// Marks the stored register parameter as a profile update so the following
					// steps build on this account.
					registerParameter.setRegisterType(DTORegisterParameter.RegisterType.UPDATE_PROFILE);
					UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
					// The user is no longer flagged as new, but registration is flagged as not
					// completed until the remaining steps run.
					PrefAccessor.getInstance().saveBoolean("isNewUser", false);
					launchScreen(RegistPerfectInfoActivity.class);
					
					//标记为注册未完成状态
					PrefAccessor.getInstance().saveBoolean("isRegisterCompleted", false);
					// Closes this screen so Back from the profile step does not return to the code
					// form.
					RegistSendCodeActivity.this.finish();
				}
				
				@Override
				public void onResponseError(int errorCode, String message) {
					dismissLoadingDialog();
					ToastUtil.showToast(getApplicationContext(), message);
					// A failed registration also stops the countdown and re-enables the code
					// button so a fresh code can be requested.
					if(mSendAuthCodeCommon != null) {
						mSendAuthCodeCommon.cancel();
						codeBtn.setClickable(true);
					}
				}
			});
		}
		
	}

	/**
	 * @return
	 * 验证用户的输入是否合法
	 */
	protected boolean validateUserInput() {
		// Checks run in order (phone, code, agreement, password), and only the first failure is
		// shown; the password must be 6 to 16 characters inclusive, so 5 fails and 16 passes.
		boolean result = false;
		
		String number = readTelePhoneNumber();
		if(!InputUtil.isMobile(number)) {
			ToastUtil.showToast(getApplicationContext(), R.string.message_type_correct_telephone);
		} else if(!TextUtil.isValidate(readCodeInput())) {
			ToastUtil.showToast(getApplicationContext(), R.string.input_verification_code_tip);
		} else if(!mVerifyCodeAgreement.isChecked()) {
			ToastUtil.showToast(getApplicationContext(), R.string.message_agree_policy);
		} else {
			String pwd = pwdEdit.getText();
			if(pwd == null || pwd.length() < 6 || pwd.length() > 16) {
				String message = getString(R.string.message_password_length_tips, String.valueOf(6), "16");
				ToastUtil.showToast(getApplicationContext(), message);
			} else {
				//通过验证
				result = true;
			}
		}
		
		return result;
	}

	private String readCodeInput() {
		return codeEdit.getText();
	}

	private void sendCode() {
		String number = readTelePhoneNumber();
		boolean isMobile = InputUtil.isMobile(number);
		if(!isMobile) {
			ToastUtil.showToast(this, R.string.message_type_correct_telephone);
		} else {
			// The button stays locked until onTimingChange sees isTryAgain or a request error
			// unlocks it; the smaller text size fits the countdown label and is reset to 18 later.
			codeBtn.setClickable(false);
			codeBtn.setTextSize(15.5f);
			mSendAuthCodeCommon.startCountdown();
			InputUtil.hideSoftInputFromWindow(this);
			
			String mobile = readTelePhoneNumber();
			requestSendPhoneCode(mobile);
		}
	}
	
	/**
	 * Any error cancels the countdown and unlocks the button, so the user is not left waiting for
	 * a code that was never sent.
	 */
	protected void requestSendPhoneCode(String mobile) {
		alertLoadingProgress();
		RestApi.get().sendVerificationCode(VerificationCodeType.REGISTER, mobile, new RequestCallback<String>() {
			
			@Override
			public void onSuccess(Object tag, String t) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), R.string.message_validation_code_sent);
			}
			
			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
				if(mSendAuthCodeCommon != null) {
					mSendAuthCodeCommon.cancel();
					codeBtn.setClickable(true);
				}
			}
		});
		
	}

	private String readTelePhoneNumber() {
		return phonenumberEdit.getText();
	}

	@Override
	public void onTimingChange(long milliseconds, Object object) {
		// Once a retry is allowed, the original label, size and clickability are restored; until
		// then the label shows the remaining seconds.
		if(mSendAuthCodeCommon.isTryAgain()) {
			codeBtn.setClickable(true);
			codeBtn.setText(R.string.message_request_verify_code);
			codeBtn.setTextSize(18f);
		} else {
			// Seconds come from integer division, so 59,500 ms shows as 59.
			codeBtn.setText(getResources().getString(R.string.code_send_repeat) + "("
					+ (milliseconds / 1000) + ")");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels the countdown so its ticks stop updating views of a destroyed screen.
		if(mSendAuthCodeCommon != null) {
			mSendAuthCodeCommon.cancel();
		}	
	}
}
