/*
 * Registration step that collects a display name and an optional avatar before moving on to gender
 * selection. At init it loads the saved register parameter from UserProfileService. The name step
 * and the avatar upload callback both write into it, and it is saved back only when the next step
 * passes validation. In global mode the user enters a first and a last name; otherwise a single
 * nickname. Picking and uploading the image is handled by ImageSelectorActivity, which reports the
 * uploaded URL back through onUploadFileSuccess.
 */
package com.zalsarel.android.mo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.ImageSelectorActivity;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.CircleImageView;
import com.zalsarel.android.mo.widget.IndicatorDot;
import com.zalsarel.android.mo.widget.InputFieldView;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.List;

public class RegistPerfectInfoActivity extends ImageSelectorActivity implements View.OnClickListener {
   
	private CircleImageView avatarView;
	private InputFieldView nickInputView;
	private InputFieldView firstNameInputView;
	private InputFieldView lastNameInputView;
	
    /**
     * Shared by the name step and the upload callback; a picture URL set after upload is stored
     * only when a later next-step tap saves the parameter.
     */
    private DTORegisterParameter registerParameter;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_perfectinfo);
	}

	@Override
	protected void onInitilizeView() {
		LinearLayout mIndicator = (LinearLayout) findViewById(R.id.llIndicator);
		IndicatorDot.obtainDotView(this, mIndicator, 7, 0);
		
		avatarView = (CircleImageView) findViewById(R.id.avatarView);
		nickInputView = (InputFieldView) findViewById(R.id.nickEdit);
		nickInputView.setRightDrawble(R.drawable.common_clean);
		
		firstNameInputView = (InputFieldView) findViewById(R.id.firstNameEdit);
		firstNameInputView.setRightDrawble(R.drawable.common_clean);
		
		lastNameInputView = (InputFieldView) findViewById(R.id.lastNameEdit);
		lastNameInputView.setRightDrawble(R.drawable.common_clean);
		
		if(GlobalSettings.isGlobal()) {
			// The nickname field is made INVISIBLE, so it keeps its space, while the name fields
			// use GONE in the other mode and take no space.
			nickInputView.setVisibility(View.INVISIBLE);
			firstNameInputView.setVisibility(View.VISIBLE);
			lastNameInputView.setVisibility(View.VISIBLE);
		} else {
			nickInputView.setVisibility(View.VISIBLE);
			firstNameInputView.setVisibility(View.GONE);
			lastNameInputView.setVisibility(View.GONE);
		}
	
		findViewById(R.id.mNextStep).setOnClickListener(this);
		findViewById(R.id.avatarView).setOnClickListener(this);
		setInputView(nickInputView);
		setInputView(firstNameInputView);
		setInputView(lastNameInputView);
		
		registerParameter = UserProfileService.getInitializedRegisterParameter();
	}

	/**
	 * Wires the field's clear icon to empty the text, and shows that icon only while the field
	 * holds at least one character.
	 */
	private void setInputView(final InputFieldView inputView) {
		inputView.findViewById(R.id.mInputReightDrawable).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputView.setText("");
			}
		});
		inputView.addTextWatcher(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputView.setRightDrawbleVisiable(s.length() > 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable mEditTextMsg) {}
		});
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled,
			int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.avatar_nick, 0, TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onNavigationLeftClicked(View v) {
		super.onNavigationLeftClicked(v);

		StatisticsAnalizer.onEvent(this, 210102);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mNextStep:
			jumpToGenderActitity();
			// Recorded on every tap, including taps where validation stops the step before any
			// screen is launched.
			StatisticsAnalizer.onEvent(this, 210101);
			break;
		case R.id.avatarView:
			showChangeAvatarDialog();
			break;
		default:
			break;
		}
	}
    
	/**
	 * 跳转到性别选择界面
	 */
	private void jumpToGenderActitity() {
		if(GlobalSettings.isGlobal()) {
			String firstName = firstNameInputView.getText();
			String lastName = lastNameInputView.getText();
			
			// First name is required and last name is optional, but both are capped at 16
			// characters; a 17-character last name blocks the step even though it may be left
			// empty.
			if(!TextUtil.isValidate(firstName)) {
				ToastUtil.showToast(this, R.string.message_warning_first_name_empty);
				return;
			}
			
			if(firstName.length() > 16 || lastName.length() > 16) {
				ToastUtil.showToast(this, getString(R.string.device_name_len_tip, String.valueOf(16)));
				return;
			}
			
			// The first name goes into the full-name slot; the last name is set only when it
			// passes validation, so an empty one leaves the stored value unchanged.
			registerParameter.setFullName(firstName);
			if(TextUtil.isValidate(lastName)) {
				registerParameter.setLastName(lastName);
			}
		} else {
			String nick = nickInputView.getText();
			if (!checkNickLen(nick)) {
				return;
			}
			registerParameter.setFullName(nick);
		}
		
		// Persists the names, and any avatar URL set earlier, before the next screen is launched.
		UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);

		// Global mode continues to the gender-and-race screen, otherwise to the gender-only
		// screen.
		launchScreen(GlobalSettings.isGlobal() ? ChooseGenderAndRaceActivity.class: ChooseGenderActivity.class);
	}

	/**
	 * Returns true only for a valid nickname of at most 16 characters, so 16 passes and 17 fails;
	 * each failure shows its own tip.
	 */
	private boolean checkNickLen(String nick) {
		boolean result = false;
		int contentLen = nick.length();
		if (!TextUtil.isValidate(nick)) {
			ToastUtil.showToast(this, R.string.register_input_nick_tip);
		} else if (contentLen > 16) {
			ToastUtil.showToast(this, getString(R.string.device_name_len_tip,String.valueOf(16)));
		} else {
			result = true;
		}
		return result;
	}
	
	@Override
	protected void onUploadFileSuccess(Object tag, List<String> fullUrls) {
		super.onUploadFileSuccess(tag, fullUrls);
		ToastUtil.showToast(getApplicationContext(),
				R.string.upload_successful);
		// Only the first uploaded URL is used; it is stored in the register parameter and shown in
		// the avatar view.
		String mServerUrlString = fullUrls.get(0);
		
		registerParameter.setProfilePicture(mServerUrlString);
		
		ImageLoaderManager.displayImage(mServerUrlString, avatarView);
	}
}
