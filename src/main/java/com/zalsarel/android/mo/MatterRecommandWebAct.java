/*
 * Shows a recommended to-do task's web page under its title and lets the user turn it into a new
 * task. The recommendation arrives serialized in the launch extras. The WebView is built in code
 * with the application context, added to a frame, loaded in onCreate, and removed and destroyed in
 * onDestroy. Tapping the add row opens the edit screen in create-from-recommendation mode.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTORecommendToDoTask;
import com.zalsarel.android.mo.framework.BaseActivity;

/**
 * 推荐待办事项详情(WEB)界面
 */

public class MatterRecommandWebAct extends BaseActivity implements View.OnClickListener {

    private FrameLayout mFLWeb;
    private WebView mWebView;
    private TextView mTxtMatterTitle;

    private LinearLayout mLLAddMatterRecommand;

    private DTORecommendToDoTask mRecommandTask;

    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
        // The cast requires the extra under this key to be a DTORecommendToDoTask.
        mRecommandTask = (DTORecommendToDoTask) extras.getSerializable("dto_todotask_recommand");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_matter_recommand_web);
    }

    @Override
    protected void onInitilizeView() {

        mLLAddMatterRecommand = (LinearLayout) findViewById(R.id.llAddMatterWeb);
        mTxtMatterTitle = (TextView) findViewById(R.id.txtMatterRecommandWebTitle);
        mFLWeb = (FrameLayout) findViewById(R.id.flMatterRecommandWeb);
        // Built with the application context and attached in code, so onDestroy must detach it
        // from the frame and destroy it.
        mWebView = new WebView(getApplicationContext());
        FrameLayout.LayoutParams pms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFLWeb.addView(mWebView, pms);
        mLLAddMatterRecommand.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs mRecommandTask and mWebView to be set already, so onReceiveArguments and
        // onInitilizeView must have run inside super.onCreate.
        String mUrl = mRecommandTask.getcontentUrl();
        loadMatterMatter(mUrl);

        initData();
    }

    @Override
    protected void onDestroy() {
        // Detaches the view before destroying it; clearing the field stops a second pass from
        // touching the destroyed view.
        if (mWebView != null) {
            mFLWeb.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void initData() {
        if (mRecommandTask != null) {
            String mTitle = mRecommandTask.getTitle();
            if (mTitle != null) {
                mTxtMatterTitle.setText(mTitle);
            }
        }
    }

    private void loadMatterMatter(String mUrl) {
        // Turns JavaScript on, hides the zoom buttons, and uses a single-column layout so content
        // fits the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new DocumentWebViewClient());
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llAddMatterWeb:
            Bundle mBundle = new Bundle();
            // Type 4 makes the edit screen create a new task prefilled with the recommendation's
            // id, title and description; after saving it opens the main list.
            mBundle.putInt("extra:handleType", 4);
            mBundle.putString("extra:recommendId", mRecommandTask.getId());
            mBundle.putString("extra:recommendTitle", mRecommandTask.getTitle());
            mBundle.putString("extra:recommendDes", mRecommandTask.getDescription());
            launchScreen(MatterMainDetailEditAct.class, mBundle);
            break;
        }
    }

    private class DocumentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link in this same WebView and returns true to mark the
            // navigation as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the base activity's progress indicator each time a page finishes, including
            // followed links.
            dismissProgressLoading();
        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only delegates to the default behaviour.
            super.onShowCustomView(view, callback);
        }

    }

}
