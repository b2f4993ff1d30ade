/*
 * A forgot-password screen: it reads an email address, checks its format, and asks the server to
 * send a password verification code to it. On success it opens ChangePswActivity; on failure it
 * shows the server's error message as a toast. A loading dialog covers the request and is
 * dismissed in both outcomes.
 */
package com.zalsarel.android.mo;

import android.view.View;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTOLoginInfo;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;
import com.zalsarel.android.mo.widget.TopBar;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

    private InputFieldView emailEdit;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_forget_psw);
    }

    @Override
    protected void onInitilizeView() {
        emailEdit = (InputFieldView) findViewById(R.id.emailEdit);
        emailEdit.setRightDrawble(R.drawable.common_clean);
        emailEdit.setRightDrawbleVisiable(true);
        // The right-hand clear icon empties the email field.
        findViewById(R.id.mInputReightDrawable).setOnClickListener(this);
        findViewById(R.id.mSubmibLogin).setOnClickListener(this);

    }
    @Override
    protected void onConfigNavigationMenu(boolean display, int leftDrawableRes, int titleRes, int rightDrawableRes) {
        // Ignores the passed values and shows the forgot-password title with the right-text
        // navigation mode.
        super.onConfigNavigationMenu(true, 0, R.string.message_forgot_password, 0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mInputReightDrawable:
                emailEdit.setText("");
                break;
            case R.id.mSubmibLogin:
                String mail = readMail();
                // An invalid address only shows a toast, and no request is sent.
                if(!InputUtil.isEmail(mail)){
                    ToastUtil.showToast(getApplicationContext(), R.string.message_type_correct_mail);
                }else{
                    sendEmail();
                }
                break;

            default:
                break;
        }
    }

    private void sendEmail() {
        String email = readMail();
        if (!InputUtil.isEmail(email)) {
            ToastUtil.showToast(this, R.string.message_type_correct_mail);
        } else {
            // Hides the keyboard before the request so the loading dialog and next screen are not
            // covered.
            InputUtil.hideSoftInputFromWindow(this);
            String mail = readMail();
            requestResetPsw(mail);
        }
    }

    private void requestResetPsw(String mail) {
        // Dismissed in both onSuccess and onResponseError, so the dialog never stays after a
        // reply.
        alertLoadingProgress();
        RestApi.get().sendVerificationCode(DTOLoginInfo.AccountType.EMAIL, VerificationCodeType.PASSWORD, mail, new RequestCallback<String>() {
            @Override
            public void onSuccess(Object tag, String data) {
                dismissLoadingDialog();
                // The code was sent for the PASSWORD purpose, so the next screen can change the
                // password using that code.
                launchScreen(ChangePswActivity.class);
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                // Every error shows the server's message; the codes below do not change what the
                // user sees.
                ToastUtil.showToast(getApplicationContext(), errorMsg);
                switch (errorCode) {
                    case 1101:
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                        break;
                    case 1106:
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                        break;
                    case 1201:
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private String readMail() {
        // The field's current text, used both for validation and for the request.
        return emailEdit.getText();
    }
}
