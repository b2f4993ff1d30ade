package com.zalsarel.android.mo.adatper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * Define viewholder of the content list
 */
public class ContentViewHolder extends RecyclerView.ViewHolder {
	
	/**
	 * Front cover image
	 */
	public ImageView frontCoverImage;
	/**
	 * Title text
	 */
	public TextView titleText;
	/**
	 * SubTitle text
	 */
	public TextView subTitleText;
	
	/**
	 * Constructor
	 * @param adapter
	 * @param itemView
	 */
	public ContentViewHolder(ContentAdapter adapter, View itemView) {
		super(itemView);
		// Child views are looked up once per holder, so binding a recycled item only sets data and
		// never repeats the findViewById calls.
		frontCoverImage = (ImageView) itemView.findViewById(R.id.frontCoverImage);
		titleText = (TextView) itemView.findViewById(R.id.titleText);
		subTitleText = (TextView) itemView.findViewById(R.id.subTitleText);
	}
}
