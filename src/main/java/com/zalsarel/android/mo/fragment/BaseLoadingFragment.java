/*
 * Shows a loading message or an error message in the ErrorPageView found in the fragment's view.
 * Every show or dismiss call first finds the view again, and does nothing if the fragment has no
 * view or no such child.
 */
package com.zalsarel.android.mo.fragment;

import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.widget.ErrorPageView;

/**
 * Shows a loading view or an error view.
 */
public class BaseLoadingFragment extends BaseFragment implements
		ErrorPageView.ReloadClickListener {
	private ErrorPageView errorPageView;

	/**
	 * Runs on every call so the field follows a recreated view. The reload listener is set again
	 * each time.
	 */
	private void ensureInitialization() {
		if (getView() != null) {
			errorPageView = (ErrorPageView) getView().findViewById(
					R.id.mErrorPageView);
			if (errorPageView != null)
				errorPageView.setOnReloadClickListener(this);
		}
	}

	protected void showLoadingView() {
		ensureInitialization();
		if (errorPageView != null) {
			errorPageView.setErrorMessage(getString(R.string.message_loading),
					true);
			errorPageView.setVisibility(View.VISIBLE);
		}
	}

	protected void dismissLoadingView() {
		ensureInitialization();
		if (errorPageView != null) {
			errorPageView.setVisibility(View.GONE);
		}
	}

	protected void showGlobalErrorView(String message) {
		ensureInitialization();
		if (errorPageView != null) {
			errorPageView.setErrorMessage(message, false);
			errorPageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReloadClicked(View v) {
		// Only hides the page. Any actual reloading has to be added by overriding this method.
		if (errorPageView != null) {
			errorPageView.setVisibility(View.GONE);
		}
	}
}
