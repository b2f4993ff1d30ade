package com.zalsarel.android.mo.adatper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * "Endless" pager that recycles a few views: page n shows views[n % views.length], so with three
 * views page 498 shows views[0]. Pages are never removed, as each view serves many positions.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

	private final V[] mViews;

	public CalendarViewAdapter(V[] views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = mViews[position % mViews.length];
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	public V[] getAllItems() {
		return mViews;
	}
}
