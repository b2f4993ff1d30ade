/*
 * Holds the header views that each row setter's getNewRow fills, plus the stub it inflates.
 */
package com.zalsarel.android.mo.module.path;

import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder {

	TextView mPathItemDate;
	ImageView mPathItemTypeIcon;
	TextView mCardItemTitle;
	ViewStub mViewStub;
}
