/*
 * Shows one page from the extras in a WebView under the top bar. onReceiveArguments stores the url
 * and sets the title, onInitilizeView loads the url with JavaScript on, and back steps through the
 * page history before leaving the screen.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsarel.android.mo.framework.BaseActivity;

/**
 * Shows one web page (policy, privacy rights…) under the app's top bar, titled by the caller.
 */
public class URLBrowserViewerActivity extends BaseActivity {

	public static final String PARAMETER_TARGET_URL = "parameter_target_url";
	public static final String PARAMETER_TARGET_TITLE = "parameter_target_title";

	private String mUrl;
	private WebView mWebView;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_url_browser);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		mUrl = extras.getString(PARAMETER_TARGET_URL);
		overrideTitle(extras.getString(PARAMETER_TARGET_TITLE));
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		// The arguments are ignored: the top bar is on with no icons and no fixed title, as the
		// title comes from the extras.
		super.onConfigNavigationMenu(true, 0, 0, 0);
	}

	@Override
	protected void onInitilizeView() {
		// Relies on mUrl having been set by onReceiveArguments.
		mWebView = (WebView) findViewById(R.id.mUrlBrowserWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen, not in another browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl keeps every link in this WebView.
				return true;
			}
		});
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onBackPressed() {
		// Back undoes in-page navigation first and closes the screen only when there is no history
		// left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
