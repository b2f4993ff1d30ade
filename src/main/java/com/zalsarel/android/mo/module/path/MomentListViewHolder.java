/*
 * Adds the moment text and the container that MomentRowViewSetter fills with image tiles.
 */
package com.zalsarel.android.mo.module.path;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MomentListViewHolder extends BaseViewHolder{
	
	TextView mMomentContentText;
	ViewGroup mMomentImgContainer;
	List<ImageView> mImageViews;
}
