/*
 * Screen shown after e-mail registration. It names the registered address in a tip, lets the user
 * ask for the registration code again, and on finish logs in with the stored e-mail and password.
 * The registration parameter loaded at view setup feeds every action. A successful login with
 * incomplete registration saves the parameter as a profile update and moves on to the profile
 * screen.
 */
package com.zalsarel.android.mo;

import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.MobileInfo;
import com.zalsarel.android.mo.util.StringUtils;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.TopBar;

public class ActiveMailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tip_active;
    private Button mRegisterFinishBtn;
    private Button mResend;
    private DTORegisterParameter registerParameter;
    private String username;
    private String password;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_regist_active_mail);
    }

    @Override
    protected void onInitilizeView() {
        tip_active = (TextView) findViewById(R.id.tip_active);
        mRegisterFinishBtn = (Button) findViewById(R.id.mRegisterFinishBtn);
        mRegisterFinishBtn.setOnClickListener(this);
        mResend = (Button) findViewById(R.id.mResend);
        mResend.setOnClickListener(this);
        // Loaded once here. onClick and both requests read this field, so it must be set before
        // any button can fire.
        registerParameter = UserProfileService.getInitializedRegisterParameter();
        tip_active.setText(getString(R.string.tip_active, registerParameter.getUserName()));
        // change mail text color
        changeMailColor();
    }

    private void changeMailColor() {
        SpannableString content = new SpannableString(tip_active.getText());
        // Recolours the user name inside the already formatted tip, so it must run after the tip
        // text is set.
        SpannableString colorSS = StringUtils.renderTextColor(this, content, registerParameter.getUserName(), getResources().getColor(R.color.main_blue_color));
        tip_active.setText(colorSS);
    }

    @Override
    protected void onConfigNavigationMenu(boolean isEnableLeftNavBtn, int left_ico, int title_id, int right_textid) {
        // Incoming arguments are ignored. The bar always shows a back button, the register title
        // and no right text id.
        super.onConfigNavigationMenu(true, 0, R.string.register, 0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mResend:
                sendEmail();
                break;
            case R.id.mRegisterFinishBtn:
                // These fields keep the credentials from the registration parameter, and the login
                // sends them as an e-mail account.
                username  = registerParameter.getUserName();
                password = registerParameter.getPassword();
                requestLogin(username, password);
                break;
        }
    }

    private void requestLogin(String username, String password) {
        DTOLoginInfo parameter = new DTOLoginInfo();
        MobileInfo mobileInfo = new MobileInfo(getApplicationContext());
        // The request carries the device id, account type EMAIL and the registered credentials.
        parameter.setUdid(mobileInfo.getUniqueDeviceId());
        parameter.setAccountType(DTOLoginInfo.AccountType.EMAIL);
        parameter.setUserName(username);
        parameter.setPassword(password);
        // The loading dialog shown here is dismissed in both callbacks.
        alertLoadingProgress();
        RestApi.get().login(parameter, new RequestCallback<DTOAuthentication>() {
            @Override
            public void onSuccess(Object tag, DTOAuthentication t) {
                dismissLoadingDialog();
                // The authentication is stored, the in-memory profile refreshed and the new-user
                // flag cleared before the registration flag decides the next screen.
                UserProfileService.saveOrUpdateUserAuthentication(t);
                // update logged in profile
                MoApplication.updateLoggedUserProfileFromMemory(t.getUserProfile());
                PrefAccessor.getInstance().saveBoolean("isNewUser", false);
                PrefAccessor.getInstance().saveBoolean("isRegisterCompleted", t.isRegisterCompleted());

                // When registration is complete, nothing more happens and the user stays on this
                // screen.
                if (!t.isRegisterCompleted()) {
                    // The parameter is saved with type UPDATE_PROFILE before the profile screen
                    // opens, and then this screen finishes.
                    registerParameter.setRegisterType(DTORegisterParameter.RegisterType.UPDATE_PROFILE);
                    // update profile information
                    UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
                    launchScreen(RegistPerfectInfoActivity.class);
                    finish();
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                // Only codes 1101 and 1106 show the server message. Any other error just closes
                // the dialog.
                switch (errorCode) {
                    case 1101:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                    case 1106:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                }
            }
        });
    }

    private void sendEmail() {
        // Resending uses the registered user name as the mail address.
        requestResetPsw(registerParameter.getUserName());
    }

    private void requestResetPsw(String mail) {
        alertLoadingProgress();
        // Asks for a REGISTER verification code by e-mail and shows a resent toast on success.
        RestApi.get().sendVerificationCode(DTOLoginInfo.AccountType.EMAIL, VerificationCodeType.REGISTER, mail, new RequestCallback<String>() {
            @Override
            public void onSuccess(Object tag, String t) {
                dismissLoadingDialog();
                ToastUtil.showToast(getApplicationContext(), R.string.has_resend);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                // Codes 1101, 1102, 1105 and 1201 show the server message. Any other error only
                // closes the dialog.
                switch (errorCode) {
                    case 1101:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                    case 1102:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                    case 1105:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                    case 1201:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                }
            }
        });
    }
}
