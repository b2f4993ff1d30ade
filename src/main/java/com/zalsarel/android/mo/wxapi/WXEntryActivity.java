/*
 * Receives WeChat's callbacks for this app. A successful authorisation code is exchanged over HTTP
 * for an open id and access token. These either log the user in, routing unknown accounts to
 * registration, or bind WeChat to the logged-in account. Each network step runs asynchronously
 * through RequestCallback, and every branch ends by finishing the activity with a toast or a new
 * screen. Any other request or response closes the screen at once.
 */
package com.zalsarel.android.mo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zalsarel.android.mo.HomeActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.RegistPerfectInfoActivity;
import com.zalsarel.android.mo.domain.dto.DTOWeiXin;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.CommonCheckJPushRegister;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.net.api.VolleyThirdPartApiImpl;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.MobileInfo;
import com.zalsarel.android.mo.util.ToastUtil;

/**
 * WeChat's replies arrive here. An authorisation code is exchanged for the WeChat open id and access
 * token, which log in as LoginActivity does with QQ, or bind WeChat to the account when a user is
 * logged in (UserAccountBindStatusActivity). A share reply just closes the screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent carries WeChat's reply, so it is dispatched before anything else
        // happens.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the reply now being handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A false result means the WeChat API did not handle the intent, so the screen closes
        // rather than waiting for onReq or onResp.
        if (!MoApplication.getApplication().getWeixinAPI().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth response keeps the screen open, until the token exchange and
        // the login or bind settle.
        if (!(resp instanceof SendAuth.Resp)) {
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The code from the auth response is exchanged together with the app id and secret,
            // using the authorization_code grant.
            retrieveAccessToken(((SendAuth.Resp) resp).code);
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.auth_faild);
            finish();
        }
    }

    private void retrieveAccessToken(String code) {
        VolleyThirdPartApiImpl.get().retrieveWXAccessToken(WeiXinAPI.APP_ID, WeiXinAPI.APP_SECRET,
                code, "authorization_code", new RequestCallback<DTOWeiXin>() {
                    @Override
                    public void onSuccess(Object tag, DTOWeiXin token) {
                        // WeChat answers a refused code with an error body and no open id.
                        if (TextUtils.isEmpty(token.getOpenId())) {
                            // Routing an empty open id through onResponseError reuses its failure
                            // toast and finish; that handler ignores the 0 and the null.
                            onResponseError(0, null);
                        } else if (UserProfileService.isLoginAvailable()) {
                            // A logged-in user is binding WeChat from the account screen, while
                            // anyone else is logging in with it.
                            bindAccount(token.getOpenId(), token.getAccessToken());
                        } else {
                            login(token.getOpenId(), token.getAccessToken());
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        ToastUtil.showToast(getApplicationContext(), R.string.auth_faild);
                        finish();
                    }
                });
    }

    /**
     * Both login and bindAccount send this same WEIXIN account record, which carries this device's
     * unique id along with the open id and token.
     */
    private DTOLoginInfo weixinAccount(String openId, String accessToken) {
        DTOLoginInfo info = new DTOLoginInfo();
        info.setUdid(new MobileInfo(getApplicationContext()).getUniqueDeviceId());
        info.setAccountType(DTOLoginInfo.AccountType.WEIXIN);
        info.setOpenId(openId);
        info.setWeixinAccessToken(accessToken);
        return info;
    }

    private void login(final String openId, final String accessToken) {
        RestApi.get().login(weixinAccount(openId, accessToken), new RequestCallback<DTOAuthentication>() {
            @Override
            public void onSuccess(Object tag, DTOAuthentication authentication) {
                // The authentication is stored and the in-memory profile is updated before
                // HomeActivity starts, so the home screen finds the user logged in.
                UserProfileService.saveOrUpdateUserAuthentication(authentication);
                MoApplication.updateLoggedUserProfileFromMemory(authentication.getUserProfile());
                Intent home = new Intent(WXEntryActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so HomeActivity becomes its
                // root and Back cannot return to the login screens.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
                PrefAccessor.getInstance().saveBoolean("isNewUser", false);
                CommonCheckJPushRegister.checkIfRegiterJpushService();
                finish();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // 1101: a new WeChat account; its open id and token go into a WEIXIN registration.
                if (errorCode == 1101) {
                    // The stored registration parameters are extended with the WeChat credentials
                    // and saved back, then RegistPerfectInfoActivity continues the sign-up from
                    // them.
                    DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
                    registerParameter.setOpenId(openId);
                    registerParameter.setAccessToken(accessToken);
                    registerParameter.setRegisterType(DTORegisterParameter.RegisterType.WEIXIN);
                    UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
                    startActivity(new Intent(WXEntryActivity.this, RegistPerfectInfoActivity.class));
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.longin_error);
                }
                // The screen closes on every outcome: after registration starts, after the error
                // toast, and on the success path above.
                finish();
            }
        });
    }

    private void bindAccount(String openId, String accessToken) {
        RestApi.get().bindAccount(weixinAccount(openId, accessToken), new RequestCallback<DTOUserProfile>() {
            @Override
            public void onSuccess(Object tag, DTOUserProfile profile) {
                ToastUtil.showToast(getApplicationContext(), R.string.message_bind_success);
                MoApplication.updateLoggedUserProfileFromMemory(profile);
                // The returned profile replaces both the in-memory and the stored logged-in
                // profile, so later screens see the new WeChat binding.
                UserProfileService.saveOrUpdateLoggedUserProfile(profile);
                finish();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // Unlike the login failure, the server's own message text is shown here instead of
                // a string resource.
                ToastUtil.showToast(getApplicationContext(), message);
                finish();
            }
        });
    }
}
