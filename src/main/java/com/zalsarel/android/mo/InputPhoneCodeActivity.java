/*
 * Collects the four-digit verification code sent to the phone number held in the shared register
 * parameter, and lets the user ask for the code to be sent again. The screen title and
 * VerificationCodeType come from launch extras. onInitilizeView loads the register parameter from
 * UserProfileService and shows its user name. On submit, a valid code is written into that
 * parameter and saved back, and the flow moves on to InputPasswordActivity with the same extras; a
 * resend goes through RestApi.sendVerificationCode using the stored type.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.VerificationCodeType;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;

public class InputPhoneCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parameter to receive Screen Title.
     */
    public static final String PARAM_RESOURCE_SCREEN_TITLE = "param_resource_screen_title";


    /**
     * Use PARAM_VERIFICATION_CODE_TYPE to specify the verification code type.
     */
    public static final String PARAM_VERIFICATION_CODE_TYPE = "param_verification_code_type";

    /**
     * A temp dto to store register information.
     */
    private DTORegisterParameter mRegisterEntity;
    
    /**
     * A edit view to input the verification code.
     */
    private InputFieldView mRegisterPhoneNumber;

    /**
     * A text view to show attached phone number.
     */
    private TextView mShowPhoneNumber;

    /**
     * Title resource to display in title bar.
     */
    private int mTitleResource;
    
    /**
     * Type of the verification code to request.
     */
    private VerificationCodeType mVerificationCodeType;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_verify_phone_code);
    }

    @Override
    protected void onReceiveArguments(final Bundle extras) {
        super.onReceiveArguments(extras);
        // getInt yields 0 when the key is absent, so a caller that omits the title passes 0 on to
        // the top bar.
        mTitleResource = extras.getInt(PARAM_RESOURCE_SCREEN_TITLE);
        mVerificationCodeType = (VerificationCodeType) extras.get(PARAM_VERIFICATION_CODE_TYPE);
        // requestReSendPhoneCode sends this type with every resend, so a launch without it is
        // rejected here instead of failing later on a tap.
        if (mVerificationCodeType == null) {
            throw new IllegalArgumentException("Did you forget to specify VerificationCodeType?");
        }
    }

    @Override
    protected void onInitilizeView() {
        findViewById(R.id.mSubmitCodeBtn).setOnClickListener(this);
        mRegisterPhoneNumber = (InputFieldView) findViewById(R.id.mRegisterPhoneNumber);
        mShowPhoneNumber = (TextView) findViewById(R.id.mShowPhoneNumber);

        // Must run before setUpResendButtonStyle, whose click handler reads the user name from
        // this object; it is also the object that receives the code on submit.
        mRegisterEntity = UserProfileService.getInitializedRegisterParameter();
        mShowPhoneNumber.setText(getString(R.string.message_typed_phone_number, mRegisterEntity.getUserName()));
        setUpResendButtonStyle();
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        // The incoming arguments are ignored: the top bar is always enabled, has no side drawables
        // and shows the title resource read in onReceiveArguments.
        super.onConfigNavigationMenu(true, 0, mTitleResource, 0);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.mSubmitCodeBtn:
            if (verifyInputFileds()) {
                mRegisterEntity.setCode(readInput());
                // update the DTO
                UserProfileService.saveOrUpdateInitializedRegisterParameter(mRegisterEntity);
                // The extras this screen was launched with are forwarded unchanged, so the title
                // resource and verification code type travel on to the next screen.
                Class<InputPasswordActivity> c = InputPasswordActivity.class;
                Bundle originExtras = getIntent().getExtras();
                launchScreen(c, originExtras);
            }
            break;
        default:
            break;
        }
    }

    protected boolean verifyInputFileds() {
        boolean passed = true;
        String code = readInput();
        // Only exactly four digits pass after trimming: "0123" passes, while "123", "12345" and
        // "12a4" show the warning toast.
        if (!TextUtil.isValidate(code) || !InputUtil.isNumeric(code) || code.length() != 4) {
            ToastUtil.showToast(getApplicationContext(), R.string.warning_type_valid_code);
            passed = false;
        }
        return passed;
    }

    private void setUpResendButtonStyle() {
        SpannableString content = new SpannableString(getString(R.string.message_phone_verification_code_resend));
        ClickableSpan termSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String mobile = mRegisterEntity.getUserName();
                requestReSendPhoneCode(mobile);
                // After the request is started, the text and its clickable span are built again
                // and set on the same TextView.
                setUpResendButtonStyle();
            }
        };
        // The clickable region starts at character index 5 and runs to the end of the string, so
        // the first five characters stay plain text.
        content.setSpan(termSpan, 5, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView mResendSpannalbeText = (TextView) findViewById(R.id.mResendSpannalbeText);
        mResendSpannalbeText.setText(content);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mResendSpannalbeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String readInput() {
        // Validation and submission both read through here, so the value that is checked is the
        // same trimmed value that gets stored.
        return mRegisterPhoneNumber.getText().toString().trim();
    }

    /**
     * Request the system send the verificaion code to the mobile phone.
     * 
     * @param mobile the mobile phone number.
     */
    protected void  requestReSendPhoneCode(String mobile) {
        // The loading dialog is dismissed in both callbacks, on success and on error.
        alertLoadingProgress();
        VerificationCodeType type = mVerificationCodeType;
        RestApi.get().sendVerificationCode(type, mobile, new RequestCallback<String>() {
            @Override
            public void onSuccess(Object tag, String t) {
                dismissLoadingDialog();
                ToastUtil.showToast(getApplicationContext(), R.string.message_validation_code_sent);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                // Shows the message text returned with the error rather than a fixed string
                // resource.
                ToastUtil.showToast(getApplicationContext(), message);
            }
        });
    }
}
