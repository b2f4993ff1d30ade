/*
 * Asks for a mobile number, requests a verification code for it, and checks the entered code with
 * the server before moving on to InputPasswordActivity. The VerificationCodeType from the intent
 * extras picks the screen title and is sent with both requests. Sending a code disables the send
 * button and starts the SendAuthCodeCommon countdown. Its onTimingChange callbacks relabel the
 * button and enable it again once retrying is allowed, and a failed send cancels the countdown.
 * After a successful check, the number and code are written into the shared register parameter
 * through UserProfileService. The agreement text gets two clickable spans that open a web viewer.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.SendAuthCodeCommon;
import com.zalsarel.android.mo.util.StringUtils;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;

public final class SendPhoneCodeActivity extends BaseActivity implements
        View.OnClickListener, SendAuthCodeCommon.OnTimingChangeListener,
        StringUtils.KeyTextOnClicklistener {
    /**
     * Extras key whose value must be a VerificationCodeType; onReceiveArguments casts it directly.
     */
    public static final String PARAM_VERIFICATION_CODE_TYPE="param_verification_code_type";
    private VerificationCodeType mVerificationCodeType;
    
    private InputFieldView mRegisterPhoneNumber;
    private InputFieldView codeEdit;
    private Button codeBtn;
    private SendAuthCodeCommon mSendAuthCodeCommon;
    private CheckBox mVerifyCodeAgreement;
    private Context context;
    
    /**
     * Title string resource chosen from the code type, passed to the navigation bar. It stays 0
     * for any type other than REGISTER and PASSWORD.
     */
    private int mTitleResource;
    
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_send_phone_code);
        context=this;
    }
    
    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
        // The cast requires the extra to be a VerificationCodeType; a value of another type fails
        // here with ClassCastException.
        mVerificationCodeType=(VerificationCodeType) extras.get(PARAM_VERIFICATION_CODE_TYPE);
        switch (mVerificationCodeType) {
        case REGISTER:
            mTitleResource=R.string.title_bind_mobile;
            break;
        case PASSWORD:
            mTitleResource=R.string.title_sign_reset_passwrod;
            break;
        default:
            break;
        }
        if(mVerificationCodeType == null)
        {
            throw new IllegalArgumentException("Did you forget to specify VerificationCodeType?");
        }
    }

    @Override
    protected void onInitilizeView() {
        // mVerifyCodeBtn submits the typed code for checking, while sendCodeBtn below asks the
        // server to send one.
        findViewById(R.id.mVerifyCodeBtn).setOnClickListener(this);

        mRegisterPhoneNumber = (InputFieldView) findViewById(R.id.mRegisterPhoneNumber);
        mVerifyCodeAgreement = (CheckBox) findViewById(R.id.mVerifyCodeAgreement);

        codeBtn = (Button) findViewById(R.id.sendCodeBtn);
        codeEdit = (InputFieldView) findViewById(R.id.codeEdit);

        codeBtn.setOnClickListener(this);

        // The activity itself is handed over and implements OnTimingChangeListener, so the
        // countdown state is read back in onTimingChange.
        mSendAuthCodeCommon = new SendAuthCodeCommon(this);

        // The right drawable works as a clear button: clicks on mInputReightDrawable empty the
        // number field in onClick.
        mRegisterPhoneNumber.setRightDrawble(R.drawable.common_clean);
        mRegisterPhoneNumber.setRightDrawbleVisiable(true);
        findViewById(R.id.mInputReightDrawable).setOnClickListener(this);
        setUpPolicyAgreementStyle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendCodeBtn: {
                sendCode();
                break;
            }
            case R.id.mVerifyCodeBtn: {
                // The server check runs only when validateUserInput passes; otherwise that method
                // has already shown a toast.
                if (!validateUserInput()) {
                    return;
                }
                verificationCode();
                break;
            }
            case R.id.mInputReightDrawable:{
                mRegisterPhoneNumber.setText("");
            }
        }
    }

    /**
     * Shows the loading dialog and sends the type, number and code. Both callbacks dismiss the
     * dialog; a false result and an error response each end in a toast.
     */
    private void verificationCode() {

        alertLoadingProgress();
        RestApi.get().verifyCode(mVerificationCodeType,readTelePhoneNumber(), readCodeInput(),
                new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Object tag, Boolean t) {
                        dismissLoadingDialog();
                        if (t) {
                            // The number and code are read from the fields again when the response
                            // arrives, so an edit made while the request was in flight is what
                            // gets stored.
                            DTORegisterParameter mRegisterEntity = UserProfileService
                                    .getInitializedRegisterParameter();
                            mRegisterEntity.setUserName(readTelePhoneNumber());
                            mRegisterEntity.setCode(readCodeInput());
                            UserProfileService
                                    .saveOrUpdateInitializedRegisterParameter(mRegisterEntity);
                            // The original extras are forwarded, so the next screen receives the
                            // same PARAM_VERIFICATION_CODE_TYPE.
                            Bundle originExtras=getIntent().getExtras();
                            launchScreen(InputPasswordActivity.class,originExtras);
                        } else {
                            ToastUtil.showToast(context, R.string.verification_code_fail);
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(getApplicationContext(), message);
                    }
                });
    }

    private void sendCode() {
        String number = readTelePhoneNumber();
        if (!InputUtil.isMobile(number)) {
            ToastUtil.showToast(SendPhoneCodeActivity.this, R.string.message_type_correct_telephone);
        } else {
            // The button stays unclickable until onTimingChange sees isTryAgain, or until the send
            // request fails.
            codeBtn.setClickable(false);
            // Smaller text makes room for the countdown label; onTimingChange restores size 18
            // when retrying is allowed.
            codeBtn.setTextSize(15.5f);
            mSendAuthCodeCommon.startCountdown();
            InputUtil.hideSoftInputFromWindow(this);
            String mobile = readTelePhoneNumber();
            requestSendPhoneCode(mobile);
        }
    }

    @Override
    public void onTimingChange(long milliseconds, Object object) {
        if (mSendAuthCodeCommon.isTryAgain()) {
            codeBtn.setClickable(true);
            codeBtn.setText(R.string.message_request_verify_code);
            codeBtn.setTextSize(18);
        } else {
            codeBtn.setText(getResources().getString(R.string.code_send_repeat) + "("
                    + (milliseconds / 1000) + ")");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onInitilizeView has created the
        // countdown.
        if(mSendAuthCodeCommon!=null)
        {
            mSendAuthCodeCommon.cancel();
        }
    }
    
    @Override
    protected void onConfigNavigationMenu(boolean isNavEnable,
            int mBaseNavigationLeftBtnResId, int mNavigationTitle, 
            int mNavigationRightResId) {
        // The incoming arguments are ignored. The bar is always enabled, with no left or right
        // resource and the title picked from the code type.
        super.onConfigNavigationMenu(true, 0, mTitleResource, 0);
    }
    
    /**
     * Shows the loading dialog, then toasts either a sent message or the server's message.
     */
    protected void requestSendPhoneCode(final String mobile) {
        alertLoadingProgress();
        VerificationCodeType type=mVerificationCodeType;
        RestApi.get().sendVerificationCode(type,mobile,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Object tag, String t) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(getApplicationContext(),
                                R.string.message_validation_code_sent);
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(getApplicationContext(), message);
                        // On failure, the countdown is cancelled and the button made clickable at
                        // once, so the user can retry without waiting.
                        if (mSendAuthCodeCommon != null) {
                            mSendAuthCodeCommon.cancel();
                            codeBtn.setClickable(true);
                        }
                    }
                });
    }

    private String readCodeInput() {
        return codeEdit.getText();
    }

    /**
     * Checks run in order: a valid mobile number, then a code accepted by TextUtil.isValidate,
     * then the ticked agreement. The first failure shows its toast and returns false.
     */
    protected boolean validateUserInput() {
        String number = readTelePhoneNumber();
        if (!InputUtil.isMobile(number)) {
            ToastUtil.showToast(getApplicationContext(), R.string.message_type_correct_telephone);
            return false;
        } else if (!TextUtil.isValidate(readCodeInput())) {
            ToastUtil.showToast(getApplicationContext(),
                    R.string.input_verification_code_tip);
            return false;
        }
        if (!mVerifyCodeAgreement.isChecked()) {
            ToastUtil.showToast(getApplicationContext(),
                    R.string.message_agree_policy);
            return false;
        }
        return true;
    }

    private String readTelePhoneNumber() {
        return mRegisterPhoneNumber.getText();
    }
    
    /**
     * Colours both phrases blue, then makes them clickable with ids 1 and 2, which arrive in
     * onClick(View, int). LinkMovementMethod is what lets the TextView pass taps to the spans.
     */
    private void setUpPolicyAgreementStyle() {
        SpannableString content = new SpannableString(
                getString(R.string.reset_pwd_agree_policy));
        SpannableString colorSS = StringUtils
                .renderTextColor(this, content, getString(R.string.service_clause),
                        getResources().getColor(R.color.main_blue_color));
        colorSS = StringUtils.renderTextColor(this, colorSS,
                getString(R.string.app_protocol),
                getResources().getColor(R.color.main_blue_color));
        // 1 = service clause, 2 = app protocol (see onClick(View, int))
        SpannableString clickSS = StringUtils.renderTextEnableClick(this,
                colorSS, getString(R.string.service_clause),
                1, this);
        clickSS = StringUtils.renderTextEnableClick(this, clickSS,
                getString(R.string.app_protocol),
                2, this);

        TextView mVerifyCodeAgreementText = (TextView) findViewById(R.id.mVerifyCodeAgreementText);
        mVerifyCodeAgreementText.setText(clickSS);
        mVerifyCodeAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view, int type) {
        // Opens URLBrowserViewerActivity with a URL and title chosen by span id; any other id
        // opens nothing.
        Intent it=new Intent(this,URLBrowserViewerActivity.class);
        switch (type) {
            case 1:{
                it.putExtra("parameter_target_url",getString(R.string.reset_pwd_policy_url));
                it.putExtra("parameter_target_title",getString(R.string.reset_pwd_policy));
                startActivity(it);
            }
                break;
            case 2:{
                it.putExtra("parameter_target_url",getString(R.string.reset_pwd_privacy_rights_url));
                it.putExtra("parameter_target_title",getString(R.string.reset_pwd_privacy_rights));
                startActivity(it);
            }
                break;
            default:
                break;
        }

    }

}
