/*
 * Signs the user in, either with an account name and password or through QQ or WeiXin, and routes
 * to the registration or recovery screens. GlobalSettings.isGlobal() switches the whole screen
 * between an email mode and a phone mode: it decides the field icon and hint, whether the
 * third-party buttons are usable, the account type sent, the validation applied, and which
 * forget-password and register screens open. Both server logins build a DTOLoginInfo carrying the
 * device id and call RestApi.login. On success they store the authentication and refresh the
 * in-memory profile. Registration state is handed to later screens through UserProfileService's
 * initialized register parameter, which this class edits and saves before it launches them.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.CommonCheckJPushRegister;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.QQAccessTokenKeeper;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.MobileInfo;
import com.zalsarel.android.mo.util.QQLoginUtils;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;
import com.zalsarel.android.mo.widget.TopBar;
import com.zalsarel.android.mo.wxapi.WeiXinAPI;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String PARAM_TARGET_ISTENCENT_HEALTHY = "param_target_istencent_healthy";

    private LinearLayout thirdEntrances;

    private InputFieldView mLoginPhone, mLoginPwd;
    private TextView llWeiXinLogin;
    private TextView qqLogin;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_login);
    }

    @Override
    protected void onReceiveArguments(final Bundle extras) {
        super.onReceiveArguments(extras);

        // extras may be null; without the literal "extra:istencent_healthy" flag nothing happens
        // here.
        if (extras != null) {
            if (extras.containsKey("extra:istencent_healthy")) {
                boolean isTencentHealthy = extras.getBoolean("extra:istencent_healthy");
                // When the flag is true and QQ is ready, the stored QQ token is used to log in at
                // once, before the user touches anything.
                if ( isTencentHealthy && QQLoginUtils.isQQReady(this, MoApplication.getApplication().getTencent())) {
                    
                    //uses for login
                    String[] params = QQAccessTokenKeeper.getInstance(this).readAccessToken();
                    // readAccessToken returns the open id at index 0 and the access token at index
                    // 1; the order matters because qqLogin takes the open id first.
                    String access_token = params[1];
                    String openid = params[0];
                    qqLogin(openid, access_token);
                }
            }
        }
    }

    @Override
    protected void onInitilizeView() {
        findViewById(R.id.mSubmibLogin).setOnClickListener(this);
        findViewById(R.id.mSubmibRegister).setOnClickListener(this);
        findViewById(R.id.mForgetPwdView).setOnClickListener(this);
        llWeiXinLogin = (TextView) findViewById(R.id.llWeiXinLogin);
        qqLogin = (TextView) findViewById(R.id.qqLogin);
        llWeiXinLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        thirdEntrances = (LinearLayout) findViewById(R.id.thirdEntrances);
        mLoginPhone = (InputFieldView) findViewById(R.id.mLoginPhone);
        mLoginPwd = (InputFieldView) findViewById(R.id.mLoginPwd);
        mLoginPhone.setRightDrawble(R.drawable.common_clean);
        mLoginPhone.setRightDrawbleVisiable(true);
        findViewById(R.id.mInputReightDrawable).setOnClickListener(this);
        
        // Runs after every view lookup, because it changes the icon, hint and clickability of the
        // views found above.
        checkGlobalSettings();
    }

    private void checkGlobalSettings() {
        if (GlobalSettings.isGlobal()) {
            mLoginPhone.setLeftDrawble(R.drawable.icon_input_email);
            mLoginPhone.setHint(getString(R.string.hint_email));
            // INVISIBLE keeps the row's layout space, and turning off clickability as well stops
            // the hidden buttons from reacting to taps.
            thirdEntrances.setVisibility(View.INVISIBLE);
            hide3rdEntrances();
        } else {
            mLoginPhone.setLeftDrawble(R.drawable.icon_input_phone);
            mLoginPhone.setHint(getString(R.string.hint_phone_number));
            thirdEntrances.setVisibility(View.VISIBLE);
            show3rdEntrances();
        }
    }

    private void show3rdEntrances() {
        llWeiXinLogin.setClickable(true);
        qqLogin.setClickable(true);
    }

    private void hide3rdEntrances() {
        llWeiXinLogin.setClickable(false);
        qqLogin.setClickable(false);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        // The given arguments are replaced: the top bar always shows the login title in RIGHT_TEXT
        // mode.
        super.onConfigNavigationMenu(true, 0, R.string.login, 0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.mSubmibLogin:
            // Only a validated account name and password reach the server; the soft keyboard is
            // hidden first so it does not cover the loading dialog.
            if (verifyInputFileds()) {
                InputUtil.hideSoftInputFromWindow(this);
                String username = mLoginPhone.getText().toString();
                String password = mLoginPwd.getText().toString();
                requestLogin(username, password);
                StatisticsAnalizer.onEvent(this, 210002);
            }
            break;
        case R.id.mForgetPwdView:
            // In email mode the password is recovered through ForgetPswActivity; in phone mode a
            // code of type PASSWORD is sent to the phone.
            if(GlobalSettings.isGlobal()) {
                launchForgetPswScreen();
            } else {
                launchSendPhoneCodeScreen();
            }
            break;
        case R.id.mSubmibRegister:
            // The shared register parameter is reset to an anonymous registration before either
            // register screen opens, so that no earlier user or third-party data is carried over.
            resetRegisterWorkflowType(DTORegisterParameter.RegisterType.ANONYMOUS);
            if (GlobalSettings.isGlobal()) {
                launchScreen(RegisterMailActivity.class);
            } else {
                launchScreen(RegistSendCodeActivity.class);
            }
            break;
        case R.id.llWeiXinLogin:
            WeiXinAPI mWXAPI = new WeiXinAPI(this);
            // When WeiXin is missing or not supported, a toast is shown and no login is started.
            if (mWXAPI.isWXAppInstalledAndSupported()) {
                mWXAPI.loginWithWeixin();
            } else {
                ToastUtil.showToast(this, R.string.msg_not_installed);
            }
            break;
        case R.id.qqLogin:
            // The button is disabled until QQLoginUtils reports back, which blocks repeated taps
            // from starting several QQ logins.
            findViewById(R.id.qqLogin).setClickable(false);
            QQLoginUtils.qqLogin(this, new QQLoginUtils.IQQLoginListener() {

                @Override
                public void loginResult(String accessToken, String openId, int resultType) {
                    findViewById(R.id.qqLogin).setClickable(true);
                    // Only resultType 1 goes on to the server login; any other result just makes
                    // the button clickable again.
                    if (resultType == 1) {
                        qqLogin(openId, accessToken);
                    }
                }
            });
            break;
        case R.id.mInputReightDrawable:
            // The clear icon on the right of the account field empties that field.
            mLoginPhone.setText("");
            break;
        default:
            break;
        }
    }

    private void launchForgetPswScreen() {
        launchScreen(ForgetPswActivity.class);
    }

    /**
     * Sends the QQ open id and access token to the server as a QQ account login. Unlike
     * requestLogin, it does not read isRegisterCompleted on success and always opens the home
     * screen in a new task.
     */
    private void qqLogin(final String openId, final String accessToken) {
        DTOLoginInfo parameter = new DTOLoginInfo();
        parameter.setUdid(new MobileInfo(getApplicationContext()).getUniqueDeviceId());
        parameter.setAccountType(DTOLoginInfo.AccountType.QQ);
        parameter.setOpenId(openId);
        parameter.setQQAccessToken(accessToken);
        alertLoadingProgress();
        RestApi.get().login(parameter, new RequestCallback<DTOAuthentication>() {
            @Override
            public void onSuccess(Object tag, DTOAuthentication authentication) {
                dismissLoadingDialog();
                UserProfileService.saveOrUpdateUserAuthentication(authentication);
                MoApplication.updateLoggedUserProfileFromMemory(authentication.getUserProfile());
                launchScreenInNewTask(HomeActivity.class);
                PrefAccessor.getInstance().saveBoolean("isNewUser", false);
                CommonCheckJPushRegister.checkIfRegiterJpushService();
                // The local Tencent session is logged out after the server login, on both the
                // success path and the error path.
                MoApplication.getApplication().getTencent().logout(LoginActivity.this);
            }

            @Override
            public void onResponseError(final int errorCode, final String message) {
                // A 1101 error starts a QQ registration: the open id and token go into the shared
                // register parameter for RegistPerfectInfoActivity to read.
                if (errorCode == 1101) {
                    // the third part account is a new account. show the register screen.
                    DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
                    registerParameter.setOpenId(openId);
                    registerParameter.setAccessToken(accessToken);
                    // save the third part account information.
                    registerParameter.setRegisterType(DTORegisterParameter.RegisterType.QQ);
                    UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
                    launchScreen(RegistPerfectInfoActivity.class);
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.longin_error);
                }
                // The dialog is dismissed after the branch runs, so any screen launch is started
                // while it is still shown.
                dismissLoadingDialog();
                MoApplication.getApplication().getTencent().logout(LoginActivity.this);
            }
        });
    }

    /**
     * Clears user information and records the new workflow type; for ANONYMOUS the third-party
     * token data is cleared as well, and the result is saved back so the next screen reads the
     * reset state.
     */
    private void resetRegisterWorkflowType(DTORegisterParameter.RegisterType registerType) {
        DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
        registerParameter.clearUserInformation();
        registerParameter.setRegisterType(registerType);
        if (registerType == DTORegisterParameter.RegisterType.ANONYMOUS) {
            // remove the third part login information for the anonymous.
            registerParameter.clearThirdPartTokenInformation();
        } else {
            // remove the register information if the third part login information found.
            registerParameter.clearUserInformation();
        }
        UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
    }

    private void launchSendPhoneCodeScreen() {
        Bundle args = new Bundle();
        // The literal key matches InputPhoneCodeActivity.PARAM_VERIFICATION_CODE_TYPE, so screens
        // that read that key receive the PASSWORD type.
        args.putSerializable("param_verification_code_type", VerificationCodeType.PASSWORD);
        launchScreen(SendPhoneCodeActivity.class, args);
    }

    private void requestLogin(final String username, final String password) {
        DTOLoginInfo parameter = new DTOLoginInfo();
        parameter.setUdid(new MobileInfo(getApplicationContext()).getUniqueDeviceId());
        // The account type follows the same global switch as validation: EMAIL in global mode,
        // PASSWORD for phone numbers.
        if (GlobalSettings.isGlobal()) {
            parameter.setAccountType(DTOLoginInfo.AccountType.EMAIL);
        } else {
            parameter.setAccountType(DTOLoginInfo.AccountType.PASSWORD);
        }
        parameter.setUserName(username);
        parameter.setPassword(password);

        alertLoadingProgress();
        RestApi.get().login(parameter, new RequestCallback<DTOAuthentication>() {
            @Override
            public void onSuccess(Object tag, DTOAuthentication t) {
                dismissLoadingDialog();
                UserProfileService.saveOrUpdateUserAuthentication(t);
                MoApplication.updateLoggedUserProfileFromMemory(t.getUserProfile());
                PrefAccessor.getInstance().saveBoolean("isNewUser", false);

                // save the  status.
                PrefAccessor.getInstance().saveBoolean("isRegisterCompleted", t.isRegisterCompleted());
                
                // A complete account goes home in a new task and closes this screen. An incomplete
                // one is sent to finish its profile as UPDATE_PROFILE while this screen stays on
                // the back stack.
                if (t.isRegisterCompleted()) {
                    launchScreenInNewTask(HomeActivity.class);
                    LoginActivity.this.finish();
                } else {
                    DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
                    registerParameter.setRegisterType(DTORegisterParameter.RegisterType.UPDATE_PROFILE);
                    // update exists user profile.
                    UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
                    launchScreen(RegistPerfectInfoActivity.class);
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                // The server's message is shown for every error, including the 1106 case handled
                // below.
                ToastUtil.showToast(getApplicationContext(), message);
                switch (errorCode) {
                // For 1106, the typed user name is saved into the register parameter before
                // ActiveMailActivity opens, and this screen is finished.
                case 1106:
                    DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
                    registerParameter.setUserName(username);
                    UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);

                    launchScreen(ActiveMailActivity.class);
                    LoginActivity.this.finish();
                    
                    break;

                default:
                    break;
                }
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, so at most one toast is shown. The
     * account text is used as typed, without trimming.
     */
    private boolean verifyInputFileds() {
        boolean passed = true;
        String phoneOrMail = mLoginPhone.getText().toString();
        if (GlobalSettings.isGlobal()) {
            if (!InputUtil.isEmail(phoneOrMail)) {
                ToastUtil.showToast(getApplicationContext(), R.string.message_type_correct_mail);
                return false;
            }
        } else {
            if (!InputUtil.isMobile(phoneOrMail)) {
                ToastUtil.showToast(getApplicationContext(), R.string.message_type_correct_telephone);
                return false;
            }
        }
        String pwd = mLoginPwd.getText().toString();
        // The length limits are inclusive: a 5-character password is rejected, while 6 and 16
        // characters pass; the same bounds fill the tip message.
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
            String message = getString(R.string.message_password_length_tips, "6", "16");
            ToastUtil.showToast(getApplicationContext(), message);
            passed = false;
        }
        return passed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
