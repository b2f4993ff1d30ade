/*
 * Registers a new account by e-mail: the user types an address and a password twice, and must tick
 * the policy agreement before anything is sent. register() runs validateUserInput(), stores a
 * DTORegisterParameter of type EMAIL through UserProfileService, then calls
 * RestApi.registerForMail. On success it saves the returned authentication and profile, re-saves
 * the same parameter as UPDATE_PROFILE with the contact opt-in, and opens ActiveMailActivity. The
 * agreement text carries two clickable spans; their tags 1 and 2 arrive in onClick(View, int) and
 * open the policy or privacy page in URLBrowserViewerActivity.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.rest.DTOAuthenticationForMail;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.StringUtils;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;
import com.zalsarel.android.mo.widget.TopBar;

public class RegisterMailActivity extends BaseActivity implements View.OnClickListener,
        StringUtils.KeyTextOnClicklistener {

    private InputFieldView emailEdit;
    private InputFieldView pwdEdit;
    private InputFieldView confirmPwdEdit;
    private CheckBox mVerifyCodeAgreement;

    private Button mSubmitRegister;

    private CheckBox contactCB;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_regist_mail);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title,
            int rightDrawable) {
        // The passed arguments are ignored; the top bar is fixed to the register title in
        // right-text mode.
        super.onConfigNavigationMenu(true, 0, R.string.register, 0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onInitilizeView() {

        emailEdit = (InputFieldView) findViewById(R.id.emailEdit);
        pwdEdit = (InputFieldView) findViewById(R.id.pwdEdit);
        confirmPwdEdit = (InputFieldView) findViewById(R.id.confirmPwdEdit);
        mVerifyCodeAgreement = (CheckBox) findViewById(R.id.mVerifyCodeAgreement);
        contactCB = (CheckBox) findViewById(R.id.contactCB);

        // The e-mail field shows a clear icon, and its click, handled under mInputReightDrawable
        // in onClick, empties the field.
        emailEdit.setRightDrawble(R.drawable.common_clean);
        emailEdit.setRightDrawbleVisiable(true);

        findViewById(R.id.mInputReightDrawable).setOnClickListener(this);

        mSubmitRegister = (Button) findViewById(R.id.mSubmitRegister);
        mSubmitRegister.setOnClickListener(this);

        findViewById(R.id.mSubmibLogin).setOnClickListener(this);

        setUpPolicyAgreementStyle();
    }

    private void setUpPolicyAgreementStyle() {
        // Both substrings are coloured first and then made clickable with tags 1 and 2. Those tags
        // are the values onClick(View, int) switches on, so the two places must stay in step.
        SpannableString content = new SpannableString(getString(R.string.reset_pwd_agree_policy));
        content = StringUtils.renderTextColor(this, content,
                getString(R.string.service_clause),
                getResources().getColor(R.color.main_blue_color));
        content = StringUtils.renderTextColor(this, content,
                getString(R.string.app_protocol),
                getResources().getColor(R.color.main_blue_color));
        content = StringUtils.renderTextEnableClick(this, content,
                getString(R.string.service_clause), 1, this);
        content = StringUtils.renderTextEnableClick(this, content,
                getString(R.string.app_protocol), 2, this);
        TextView mVerifyCodeAgreementText = (TextView) findViewById(R.id.mVerifyCodeAgreementText);
        mVerifyCodeAgreementText.setText(content);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        mVerifyCodeAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view, int type) {
        // Tag 1 opens the service policy page and tag 2 the privacy rights page; any other tag
        // builds the intent but starts nothing.
        Intent intent = new Intent(this, URLBrowserViewerActivity.class);
        switch (type) {
        case 1:
            intent.putExtra("parameter_target_url",
                    getString(R.string.reset_pwd_policy_url));
            intent.putExtra("parameter_target_title",
                    getString(R.string.reset_pwd_policy));
            startActivity(intent);
            break;
        case 2:
            intent.putExtra("parameter_target_url",
                    getString(R.string.reset_pwd_privacy_rights_url));
            intent.putExtra("parameter_target_title",
                    getString(R.string.reset_pwd_privacy_rights));
            startActivity(intent);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mSubmibLogin:
            // Going to login finishes this screen, so it is not left on the back stack.
            launchScreen(LoginActivity.class);
            finish();
            break;
        case R.id.mSubmitRegister:
            register();
            break;
        case R.id.mInputReightDrawable:
            emailEdit.setText("");
            break;
        }
    }

    private void register() {
        if (validateUserInput()) {
            // save the registration info
            final DTORegisterParameter parameter = new DTORegisterParameter();
            // The parameter is stored before the request, so the entered address and password are
            // saved whatever the call returns. It is final because the success callback changes
            // and re-saves this same object.
            parameter.setUserName(emailEdit.getText());
            parameter.setPassword(pwdEdit.getText());
            parameter.setRegisterType(DTORegisterParameter.RegisterType.EMAIL);
            UserProfileService.saveOrUpdateInitializedRegisterParameter(parameter);

            // The loading dialog is dismissed first in both callbacks.
            alertLoadingProgress();
            RestApi.get().registerForMail(parameter, new RequestCallback<DTOAuthenticationForMail>() {
                @Override
                public void onSuccess(Object tag, DTOAuthenticationForMail data) {
                    dismissLoadingDialog();
                    // Authentication is persisted and the in-memory profile replaced before the
                    // parameter changes type and the screen switches.
                    UserProfileService.saveOrUpdateUserAuthenticationForMail(data);
                    MoApplication.updateLoggedUserProfileFromMemory(data.getUserProfile());

                    /**
                     * 更改本地注册信息的注册类型为 设置个人信息，并且保存 Email邮件订阅情况
                     */
                    parameter.setRegisterType(DTORegisterParameter.RegisterType.UPDATE_PROFILE);
                    // contactCB is read only here, when the reply arrives, so its state at that
                    // moment is what gets saved.
                    parameter.setContactable(contactCB.isChecked());
                    UserProfileService.saveOrUpdateInitializedRegisterParameter(parameter);

                    // isNewUser and isRegisterCompleted are both stored as false around the switch
                    // to ActiveMailActivity, and this screen is then finished.
                    PrefAccessor.getInstance().saveBoolean("isNewUser", false);
                    launchScreen(ActiveMailActivity.class);
                    PrefAccessor.getInstance().saveBoolean("isRegisterCompleted",
                            false);
                    finish();
                }

                @Override
                public void onResponseError(int errorCode, String message) {
                    dismissLoadingDialog();
                    // Codes 1102 and 1201 only show the server message, the same as the default
                    // case; 1106 shows it and also switches to ActiveMailActivity.
                    switch (errorCode) {
                    case 1102:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                    case 1106:
                        ToastUtil.showToast(getApplicationContext(), message);
                        // 原始mail 也可以用来激活验证，我们先注册过的话让激活
                        launchScreen(ActiveMailActivity.class);
                        finish();
                        break;
                    case 1201:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                    default:
                        ToastUtil.showToast(getApplicationContext(), message);
                        break;
                    }
                }
            });
        }
    }

    /**
     * 校验注册界面输入的各个字段
     */
    protected boolean validateUserInput() {
        // Checks run in this order: e-mail format, agreement box, password length, password match.
        // Only the first failure is toasted, and valid stays false.
        boolean valid = false;
        // 校验
        String mail = readMail();
        if (!InputUtil.isEmail(mail)) {
            ToastUtil.showToast(getApplicationContext(), R.string.message_type_correct_mail);
        } else if (!mVerifyCodeAgreement.isChecked()) {
            ToastUtil.showToast(getApplicationContext(), R.string.message_agree_policy);
        } else {
            String pwd = pwdEdit.getText();
            String conpwd = confirmPwdEdit.getText();
            // The length must be 6 to 16 characters inclusive. For example, a 5-character password
            // shows the length tip filled with 6 and 16, while a 16-character one goes on to the
            // match check.
            if (pwd == null || pwd.length() < 6
                    || pwd.length() > 16) {
                String message = getString(R.string.message_password_length_tips,
                        "6",
                        "16");
                ToastUtil.showToast(getApplicationContext(), message);
            } else if (!pwd.equals(conpwd)) {
                ToastUtil.showToast(getApplicationContext(), R.string.message_password_equals_tips);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private String readMail() {
        return emailEdit.getText();
    }
}
