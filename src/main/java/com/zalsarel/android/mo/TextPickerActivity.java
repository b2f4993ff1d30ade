/*
 * A single-field text editor started for a result: the caller passes title, initial text, numeric
 * mode, range bounds, length limit and name mode in the arguments bundle, and receives the entered
 * text under PICER_TEXT_RESULT with RESULT_OK. onReceiveArguments fills the fields before
 * onConfigNavigationMenu and onInitilizeView use them. Tapping the right bar button runs checks in
 * order, blank text first, then the name check or the number range, then length, and stops at the
 * first that shows a toast; the left button returns RESULT_CANCELED.
 */
package com.zalsarel.android.mo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.InputFieldView;
import com.zalsarel.android.mo.widget.TopBar;

public class TextPickerActivity extends BaseActivity {

    /**
     * Read with getInt, so the caller must pass a string resource id; R.string.edit is used when
     * absent.
     */
    public static String PARAM_SCREEN_TITLE = "param_screen_title";
    
    public static String PARAM_STRING_INIT_CONTENT = "param_init_content";
    
    public static String PARAM_BOOLEAN_IS_FIRSTNAME = "param_is_first_name";
    
    public static String PARAM_BOOLEAN_IS_NUMBER = "param_is_number";
    
    /**
     * Both bounds default to -1, and the range check runs only when neither is -1.
     */
    public static String PARAM_NUMBER_MIN_VALUE = "param_number_min_value";
    
    public static String PARAM_NUMBER_MAX_VALUE = "param_number_max_value";
    
	public static String PARAM_CONTENT_LEN = "param_content_len";
    
    public static String PICER_TEXT_RESULT = "picer_text_result";
    
    private int screenTitle;
    
    private String mInitContent;
    
    private int minValue;
    
    private int maxValue; 
    
    private boolean isFirstName = false;
    
    private boolean isNumber = false;
    
    /**
     * -1 means no length limit.
     */
    private int contentLen = -1;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_text_picker);
    }
    
    @Override
	protected void onReceiveArguments(Bundle arguments) {
		super.onReceiveArguments(arguments);
		screenTitle = arguments.getInt(PARAM_SCREEN_TITLE,
				R.string.edit);
		mInitContent = arguments.getString(PARAM_STRING_INIT_CONTENT);
		isNumber = arguments.getBoolean(PARAM_BOOLEAN_IS_NUMBER, false);
		minValue = arguments.getInt(PARAM_NUMBER_MIN_VALUE, -1);
		maxValue = arguments.getInt(PARAM_NUMBER_MAX_VALUE, -1);
		contentLen = arguments.getInt(PARAM_CONTENT_LEN, -1);
		isFirstName = arguments.getBoolean(PARAM_BOOLEAN_IS_FIRSTNAME,
				false);
	}

    @Override
    protected void onConfigNavigationMenu(boolean should, int leftdrawable,
            int title, int rightDrawable) {
    	// The bar shows the passed title on the left and the complete text as the right button.
    	super.onConfigNavigationMenu(true, 0, screenTitle,
        		R.string.complete, TopBar.NavMode.RIGHT_TEXT);
    }

    private InputFieldView mInputFieldView;

    @Override
    protected void onInitilizeView() {
        mInputFieldView = (InputFieldView) findViewById(R.id.mInputFieldView);

        initialize();
    }

    private void initialize() {
        if (isNumber) {
            // Numeric mode switches the keyboard to decimal number entry.
            mInputFieldView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        if (TextUtil.isValidate(mInitContent)) {
            mInputFieldView.setText(mInitContent);
            // Places the cursor after the prefilled text.
            mInputFieldView.setSelection(mInitContent.length());
        }

    }

    /**
     * Rejects empty text, text that is blank after trimming, and text starting with a space, each
     * with its own toast.
     */
    private boolean validateInput() {
        boolean isValid = false;
        String result = mInputFieldView.getText();
        if (!TextUtil.isValidate(result)) {
            ToastUtil
                    .showToast(getApplicationContext(), R.string.message_empty_tips);
        } else {
            if (!TextUtil.isValidate(result.trim())) {
                ToastUtil.showToast(getApplicationContext(), R.string.message_null_tips);
            } else if (result.startsWith(" ")) {
                ToastUtil.showToast(getApplicationContext(), R.string.message_first_null_tips);

            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected void onNavigationLeftClicked(View v) {
        setResult(Activity.RESULT_CANCELED);
        super.onNavigationLeftClicked(v);
    }

    @Override
    protected void onNavigationRightClicked(View v) {
        super.onNavigationRightClicked(v);
        InputUtil.hideSoftInputFromWindow(this);
        
        // Blank input shows a toast and stops here, before any other check.
        if (!checkAllBlankString()) {
        	// Name mode skips the range check; the other path runs checkNumberValid, which passes
        	// at once when numeric mode is off.
        	if (isFirstName) {
    			if (checkNameValid()) {
    				if (checkContentLength()) {
    					callBaclResult();
    				}

    			}
    		} else {
    	        
    			if (checkNumberValid()) {
    	            if (checkContentLength()) {
    	            	callBaclResult();
    	            }
    	        }
    		}
        }
       
    }
    
    private boolean checkAllBlankString() {
		boolean result = false;
		String content = mInputFieldView.getText();

		if (TextUtil.isBlankString(content)) {
			ToastUtil.showToast(this,
					getString(R.string.message_null_tips));
			result = true;
		} 
		return result;
	}
    
    private boolean checkNameValid() {
		boolean result = true;
		String name = mInputFieldView.getText();
		if (!TextUtil.isValidate(name)) {
			ToastUtil.showToast(this,
					getString(R.string.message_warning_first_name_empty));
			result = false;
		}
		return result;
	}
    
	private boolean checkContentLength() {

		boolean result = false;
		String content = mInputFieldView.getText();
		// With contentLen 10, an 11-character entry shows the limit in a toast and fails, while 10
		// characters pass.
		if (contentLen != -1) {
			if (content.length() > contentLen){
				ToastUtil.showToast(this, getString(R.string.device_name_len_tip, String.valueOf(contentLen)));
			} else {
				result = true;
			}
		} else {
			result = true;
		}
		return result;

	}
    
    private boolean checkNumberValid() {
		boolean result = true;

		String value = mInputFieldView.getText();
		if (isNumber) {
			if (TextUtil.isValidate(value)) {
				// Bounds are inclusive: with min 30 and max 200, 200 passes and 250 shows the
				// out-of-range toast.
				if (minValue != -1 && maxValue != -1) {

					double dobValue = TextUtil
							.parseDoubleFromString(value);

					if (dobValue > maxValue || dobValue < minValue) {
						ToastUtil.showToast(
								getApplicationContext(),
								getString(
										R.string.message_warning_outof_range,
										minValue, maxValue));
						result = false;
					}
				}

			}
		}
		return result;
	}
    
    private void callBaclResult() {
    	String result = mInputFieldView.getText();
        // Reuses the launching intent to carry the result, so its original extras are returned
        // too.
        Intent it = this.getIntent();
        it.putExtra(PICER_TEXT_RESULT, result);
        setResult(Activity.RESULT_OK, it);
        finish();
    }
}
