/*
 * Screen with one submit button that only opens LoginActivity and sends nothing itself.
 */
package com.zalsarel.android.mo;

import android.view.View;

import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.widget.TopBar;

public class ChangePswActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_change_psw);
    }

    @Override
    protected void onInitilizeView() {
        findViewById(R.id.mSubmibLogin).setOnClickListener(this);
    }

    @Override
    protected void onConfigNavigationMenu(boolean isEnableLeftNavBtn, int left_ico, int title_id, int right_textid) {
        // Incoming arguments are ignored. The bar shows a back button and the forgot-password
        // title.
        super.onConfigNavigationMenu(true, 0, R.string.message_forgot_password, 0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSubmibLogin:
                launchScreen(LoginActivity.class);
                break;
        }
    }
}
