/*
 * Shows which accounts (mobile number, WeChat, QQ) are bound to the logged-in user's profile, and
 * lets the user start binding the ones that are not. Each onStart re-reads the logged profile, and
 * displayAccount rebuilds the rows, adding a divider after each row. Rows for unbound accounts get
 * this activity as their click listener, and onClick tells them apart by the view id, which is the
 * row title's string resource id. QQ binding runs a QQ login, sends the returned openid and token
 * to the server, then stores the returned profile and redraws. Mobile binding opens the phone code
 * screen, and WeChat starts a WeChat login.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.MobileInfo;
import com.zalsarel.android.mo.util.QQLoginUtils;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.SimpleEditableRowView;
import com.zalsarel.android.mo.wxapi.WeiXinAPI;

public class UserAccountBindStatusActivity extends BaseActivity implements View.OnClickListener {

	private DTOUserProfile mUserProfile;
	/**
	 * Width fills the parent and height wraps content; one instance is shared by every row and
	 * divider added to the container.
	 */
	private ViewGroup.LayoutParams mRowParams;

	private LinearLayout mllBundleAccountContainer;
	/**
	 * Set to this activity in onSetContentView; the bind request callbacks use it for toasts and
	 * the Tencent logout.
	 */
	private Context mContext;

	public UserAccountBindStatusActivity()
	{
		mRowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onSetContentView() 
	{

		mContext = this;
		setContentView(R.layout.act_userprofile_bundle_account);
	}

	@Override
	protected void onInitilizeView() 
	{
		mllBundleAccountContainer = (LinearLayout) findViewById(R.id.llBundleAccountContainer);


	}

	@Override
	protected void onStart() 
	{
		// The profile is read on every start, so the rows reflect changes to the logged profile
		// made while this screen was not visible.
		mUserProfile = MoApplication.getLoggedUserProfile();
		displayAccount();
		super.onStart();
	}

	@Override
	protected void onConfigNavigationMenu(boolean isTopbarEnabled,
			int titleResIdLeft, int titleResIdMiddle, int titleResIdRight) 
	{
		super.onConfigNavigationMenu(true, 0, R.string.title_bundle_account, 0);
	}

	private void displayAccount() 
	{
		// Old rows are cleared first; displayAccount runs on each onStart and after a QQ bind, so
		// without this the rows would be duplicated.
		mllBundleAccountContainer.removeAllViews();

		// A bound mobile shows its number; an unbound one shows the unbind text and its row is
		// made clickable. WeChat and QQ below show bind or unbind text in the same way.
		boolean isBinderPhone = TextUtil.isValidate(mUserProfile.getBindedMobile());
		if(isBinderPhone)
		{
			displayWithField(R.string.family_field_mobile_number,
					mUserProfile.getBindedMobile(), 
					0, 
					false, 
					mllBundleAccountContainer,false);
		}
		else
		{
			displayWithField(R.string.family_field_mobile_number,
					ResourceReader.trans(R.string.unbind), 
					0, 
					false, 
					mllBundleAccountContainer,true);	
		}

		boolean isBinderWechat = TextUtil.isValidate(mUserProfile.getBindedWechatOpenId());
		if(isBinderWechat)
		{
			displayWithField(R.string.weixin, 
					ResourceReader.trans(R.string.bind), 
					0, 
					false, 
					mllBundleAccountContainer,false);
		}
		else
		{
			displayWithField(R.string.weixin, 
					ResourceReader.trans(R.string.unbind), 
					0, 
					false, 
					mllBundleAccountContainer,true);
		}

		boolean isBinderQQ = TextUtil.isValidate(mUserProfile.getBindedQQOpenId());
		if(isBinderQQ)
		{
			displayWithField(R.string.qq, 
					ResourceReader.trans(R.string.bind), 
					0, 
					false, 
					mllBundleAccountContainer,false);
		}
		else
		{
			displayWithField(R.string.qq, 
					ResourceReader.trans(R.string.unbind), 
					0, 
					false, 
					mllBundleAccountContainer,true);
		}
	}

	/**
	 * Append a view with custom field name and field value
	 * 
	 * @param titleColorResId
	 *            0 means not reset
	 */
	private SimpleEditableRowView displayWithField(int fieldNameId, String fieldValue, 
			int titleColorResId, boolean isBarcodeImgVisible, ViewGroup parent,boolean isRightVisible) 
			{
		// The row's id is the title string resource id, so onClick can switch on it; each title is
		// used once, so the ids stay distinct.
		SimpleEditableRowView mRow = new SimpleEditableRowView(UserAccountBindStatusActivity.this);
		mRow.setId(fieldNameId);
		mRow.setValue(getString(fieldNameId), fieldValue);
		mRow.setIsTextView(true);
		// Only rows for unbound accounts show the arrow and receive clicks.
		if(isRightVisible)
		{
			mRow.setArrowVisibility(true);
			mRow.setOnClickListener(this);
		}
		else
		{
			mRow.setArrowVisibility(false);
		}
		if (titleColorResId != 0) {
			mRow.setTitleTextColor(titleColorResId);
		}

		mRow.setRightImageBarcodeEnable(isBarcodeImgVisible);
		parent.addView(mRow, mRowParams);

		// The divider always goes into mllBundleAccountContainer, which is the parent passed in
		// every call from displayAccount.
		appendDeviderLine();

		return mRow;
			}

	/**
	 * Append a devider line
	 */
	private void appendDeviderLine() 
	{
		View divider = this.getLayoutInflater().inflate(
				R.layout.component_devider_line, null);
		this.mllBundleAccountContainer.addView(divider, mRowParams);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.string.family_field_mobile_number:
			onMobileClickAction();
			break;
		case R.string.weixin:
			// The WeChat login starts only when the app is installed and supported; otherwise a
			// toast reports that it is not installed.
			WeiXinAPI mWXAPI = new WeiXinAPI(this);
			if (mWXAPI.isWXAppInstalledAndSupported()) {
				mWXAPI.loginWithWeixin();
			} else {
				ToastUtil.showToast(UserAccountBindStatusActivity.this,
						R.string.msg_not_installed);
			}
			break;
		case R.string.qq:
			bindQQ();
			break;

		}
	}

	/**
	 * qq登录
	 */
	private void bindQQ() 
	{
		QQLoginUtils.qqLogin(this, new QQLoginUtils.IQQLoginListener()
		{
			// Any result other than 1 leaves the screen unchanged and shows no message.
			@Override
			public void loginResult(String accessToken, String openid, int result) {
				// 1 means the QQ login succeeded
				if(result == 1){
					bindAccount(openid,accessToken);
				}
			}
		});
	}

	/**
	 * 绑定qq请求
	 */
	private void bindAccount(String opendId,String accessToken)  
	{
		DTOLoginInfo accountInfo = new DTOLoginInfo();
		accountInfo.setAccountType(DTOLoginInfo.AccountType.QQ);
		accountInfo.setOpenId(opendId);
		accountInfo.setQQAccessToken(accessToken);
		// The request carries the QQ account type, the openid and token from the QQ login, and
		// this device's unique id.
		accountInfo.setUdid(new MobileInfo(getApplicationContext()).getUniqueDeviceId());
		// The loading dialog is dismissed in both the success and the error callback.
		alertLoadingProgress();
		RestApi.get().bindAccount(accountInfo, new RequestCallback<DTOUserProfile>() {

			@Override
			public void onSuccess(Object tag, DTOUserProfile response)
			{
				dismissLoadingDialog();
				ToastUtil.showToast(mContext, R.string.message_bind_success);
				// The in-memory profile is updated before it is re-read below, so displayAccount
				// draws the new QQ bind state; the same profile is also saved through
				// UserProfileService.
				MoApplication.updateLoggedUserProfileFromMemory(response);
				UserProfileService.saveOrUpdateLoggedUserProfile(response);
				// The Tencent session is logged out whether the bind succeeds or fails.
				MoApplication.getApplication().getTencent().logout(mContext);
				mUserProfile = MoApplication.getLoggedUserProfile();
				displayAccount();
			}

			@Override
			public void onResponseError(int errorCode, String errorMessage) {
				dismissLoadingDialog();
				ToastUtil.showToast(mContext, errorMessage);
				MoApplication.getApplication().getTencent().logout(mContext);
			};

		});
	}

	private void onMobileClickAction() 
	{
		// isUnbind is true when a mobile number is bound, so the phone code screen opens only when
		// none is. The check uses the current profile, not the row's clickable state.
		boolean isUnbind = TextUtil.isValidate(mUserProfile.getBindedMobile());
		if(!isUnbind)
		{
			launchSendPhoneCodeScreen();
		}
	}

	private void launchSendPhoneCodeScreen()
	{
		Bundle args = new Bundle();
		args.putSerializable("param_verification_code_type",
				VerificationCodeType.REGISTER);
		launchScreen(SendPhoneCodeActivity.class, args);
	}
}
