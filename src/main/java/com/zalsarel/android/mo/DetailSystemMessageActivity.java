/*
 * Shows a single system message: it reads the message id from the intent extras under the key
 * "extra:messageId", fetches the message over the REST API, and displays its title and time. It
 * closes at once when that id is missing.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.Information;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.TopBar;

public class DetailSystemMessageActivity extends BaseActivity {

    private String messageId;

    private TextView mMessageDateTime;
    private TextView mMessageSummary;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.module_system_message_details);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarVisible, int leftDrawable, int title, int rightDrawable) {
        super.onConfigNavigationMenu(true, 0, R.string.message_matter_title_systemNofi, 0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onInitilizeView() {
        Bundle extras = getIntent().getExtras();
        // With no extras, or no message id among them, the activity finishes without looking up
        // any views or making any request.
        if (extras != null && extras.containsKey("extra:messageId")) {
            messageId = extras.getString("extra:messageId");
            mMessageDateTime = (TextView) findViewById(R.id.mMessageDateTime);
            mMessageSummary = (TextView) findViewById(R.id.mMessageSummary);
            retrieveMessage();
        } else {
            finish();
        }
    }

    private void retrieveMessage() {
        showProgressLoading();
        RestApi.get().retrieveMessage(messageId, new RequestCallback<Information>() {
            @Override
            public void onSuccess(Object tag, Information t) {
                // Both callbacks dismiss the progress indicator before they touch the views.
                dismissProgressLoading();
                mMessageSummary.setText(t.getTitle());
                // The title goes to the summary view, and the timestamp is converted to a long and
                // formatted by TimeUtil.toMDHM.
                mMessageDateTime.setText(TimeUtil.toMDHM(t.getTime().longValue()));
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissProgressLoading();
                // On failure only a toast is shown, and the activity stays open with empty fields.
                ToastUtil.showToast(DetailSystemMessageActivity.this, message);
            }
        });
    }

}
