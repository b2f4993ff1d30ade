/*
 * Shows a document from the CMS in a WebView. It reads the document id and type from the extras,
 * fetches the content detail over the REST API, and loads the content URL into a WebView. The
 * WebView is built in code with the application context and placed inside a FrameLayout container.
 * The progress indicator appears when the request starts and goes away when a page finishes
 * loading. Back steps through the web history before leaving, and onDestroy detaches and destroys
 * the WebView.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.ShareType;
import com.zalsarel.android.mo.domain.dto.DTOContentDetail;
import com.zalsarel.android.mo.domain.dto.rest.DTODocument;
import com.zalsarel.android.mo.fragment.dialog.ShareSocialDialogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.wxapi.Share;
import com.umeng.analytics.MobclickAgent;

public class DetailDocumentActivity extends BaseActivity {

    /**
     * Extra keys: PARAMETER_ID holds the document id as a String, and PARAMETER_TYPE holds a
     * Serializable DocumentType.
     */
    public static final String PARAMETER_ID = "parameter_id";
    public static final String PARAMETER_TYPE = "parameter_type";

    private FrameLayout mWebViewContainer;
    private WebView mWebView = null;

    private String mDocumentId;
    private DTODocument.DocumentType mDocumentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // enable hardware acceleration for the web view window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_detail_document);
    }

    @Override
    protected void onReceiveArguments(Bundle extras) {
        mDocumentId = extras.getString(PARAMETER_ID);
        mDocumentType = (DTODocument.DocumentType) extras.getSerializable(PARAMETER_TYPE);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        // A RECIPE type gets the recipe title; any other type, including null, gets the knowledge
        // title. No right drawable is shown.
        super.onConfigNavigationMenu(true, leftdrawable, (mDocumentType == DTODocument.DocumentType.RECIPE) ? R.string.title_recipe : R.string.title_normal_konwledge, 0);
    }

    @Override
    protected void onInitilizeView() {
        mWebViewContainer = (FrameLayout) findViewById(R.id.mWebViewContainer);
        // The WebView is created with the application context and added in code rather than
        // inflated from the layout, so onDestroy can remove and destroy it.
        mWebView = new WebView(getApplicationContext());
        FrameLayout.LayoutParams pms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebViewContainer.addView(mWebView, pms);
        requestDocumentById(mDocumentId);
    }

    private void loadURLFromRemote(String mUrl) {
        // Settings are applied just before each load: JavaScript on, built-in zoom controls off,
        // and single-column layout.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new DocumentWebViewClient());
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onNavigationRightClicked(View v) {
        super.onNavigationRightClicked(v);
        showSocialPlatformsDialog();
    }

    private void requestDocumentById(final String mDocId) {
        // This indicator is dismissed only by onPageFinished. Both failure branches show the error
        // through updateApiErrorGUI instead.
        showProgressLoading();
        RestApi.get().retrieveContentDetail(Entity.EntityType.DOCUMENT, mDocId, new RequestCallback<DTOContentDetail>() {

            @Override
            public void onSuccess(Object tag, DTOContentDetail t) {
                // A non-null detail is assumed to have non-null content. The URL must pass
                // TextUtil.isValidate, otherwise the failure is reported to analytics and an error
                // is shown.
                if (t != null && TextUtil.isValidate(t.getContent().getUrl())) {
                    showContentDetail(t);
                } else {
                    MobclickAgent.reportError(getApplicationContext(), "Receieved null CMS URL for document id " + mDocId);
                    updateApiErrorGUI(getString(R.string.error_document_invalid_content));
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                updateApiErrorGUI(message);
            }
        });
    }

    private void showContentDetail(DTOContentDetail t) {
        loadURLFromRemote(t.getContent().getUrl());
    }

    private void showSocialPlatformsDialog() {
        ShareSocialDialogFragment fragment = ShareSocialDialogFragment.newInstance(R.string.title_forward_content, new Share() {

            @Override
            public void share(ShareType type) {
            }
        });
        fragment.show(getSupportFragmentManager(), null);
    }

    public static class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    private class DocumentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into the same WebView and true is returned, so navigation never
            // leaves the app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each page finish, including later link loads, not only the first one.
            dismissProgressLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its container and emptied before destroy is called.
        mWebViewContainer.removeAllViews();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and leaves the activity only when there is
        // nothing to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
