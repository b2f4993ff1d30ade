package com.zalsarel.android.mo.fragment.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {

	/**
	 * Judge dialog UI whether active.
	 */
	public boolean isUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
