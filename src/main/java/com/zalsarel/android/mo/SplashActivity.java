/*
 * Splash screen that waits one second and then routes the user. A first launch goes to
 * GuideActivity. Otherwise the client token is checked, and the user goes to HomeActivity if
 * logged in with registration complete, or to GuideActivity if not. If the intent carries
 * accesstoken, openid and accesstokenexpiretime, the local login data is wiped and those values
 * are saved through QQAccessTokenKeeper. That flag is passed to GuideActivity under
 * "extra:istencent_healthy".
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.zalsarel.android.mo.domain.dto.DTOCardsInformation;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.CommonCheckJPushRegister;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.QQAccessTokenKeeper;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.file.FileCache;
import com.zalsarel.android.mo.util.TextUtil;

public class SplashActivity extends BaseActivity {

	/**
	 * Set in onReceiveArguments and read later, when the delayed routing runs.
	 */
	private boolean isFromTencentHealthy = false;

	/**
	 * Stores null for the register parameter and both file caches, clears the logged account and
	 * closes the database.
	 */
	private void logoutLoginUserInfo() {
		UserProfileService.saveOrUpdateInitializedRegisterParameter(null);
		UserProfileService.clearCurrentLoggedAccount();
		DBController.closeDB();
		FileCache.saveSerialbe(null, DTOCardsInformation.CACHE_KEY);
		FileCache.saveSerialbe(null,
				DTOLatestMeasurement.CACHE_KEY);
	}

	@Override
	protected void onInitilizeView() {
		// The Handler is built on the main thread, so routing runs there after a 1000 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startCheckingApplication();
			}
		}, 1000);
	}

	@Override
	protected void onActivityViewCreated() {

	}

	private boolean isFromTencentHealthy() {
		Bundle extras = getIntent().getExtras();
		// The result is true only when all three extras pass TextUtil.isValidate. That case also
		// wipes user data before saving the token, so the method has side effects beyond its
		// result.
		boolean result = true;
		if (extras != null) {
			String accesstoken = extras.getString("accesstoken");
			String openid = extras.getString("openid");
			String accesstokenexpiretime = extras.getString("accesstokenexpiretime");
			
			if (TextUtil.isValidate(accesstoken,openid,accesstokenexpiretime)) {
				logoutLoginUserInfo();
				QQAccessTokenKeeper.getInstance(SplashActivity.this).saveData(openid,
						accesstoken, accesstokenexpiretime);
				
			}else{
				result=false;
			}
		}else{
			result=false;
		}
		return result;
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		isFromTencentHealthy = isFromTencentHealthy();
	}

	private void startCheckingApplication() {
		if (checkAppFirstStarted()) {
		    Bundle extra=new Bundle();
        extra.putBoolean("extra:istencent_healthy",
                isFromTencentHealthy);
        launchScreen(GuideActivity.class,extra);
			// finish() does not end this method, so the JPush check below still runs on this
			// branch.
			finish();
		} else {
			// checkClientToken runs first, so an account cleared after a host change is already
			// gone when the login status is checked.
			checkClientToken();
			checkUserLoginStatus();
		}
		CommonCheckJPushRegister.checkIfRegiterJpushService();
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_splash);
	}

	// Check if this app start is first time
	private boolean checkAppFirstStarted() {
		return UserProfileService.getInstance().isAppFirstInstalled();
	}

	private void checkUserLoginStatus() {
		// isRegisterCompleted defaults to true when never stored, so only an explicitly saved
		// false blocks HomeActivity.
		if (UserProfileService.isLoginAvailable()&& PrefAccessor.getInstance().getBoolean("isRegisterCompleted", true)) {
			launchScreenInNewTask(HomeActivity.class);
			finish();
		} else {
			Bundle extra=new Bundle();
			extra.putBoolean("extra:istencent_healthy",
					isFromTencentHealthy);
			launchScreen(GuideActivity.class,extra);
			finish();
		}
	}

	private void checkClientToken() {
		boolean hostUrlChanged = ClientTokenManager.isHostUrlChanged();
		if (hostUrlChanged) {
			ClientTokenManager.clearClientToken();
			UserProfileService.clearCurrentLoggedAccount();
		}

	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause, so each resume is matched by a pause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
