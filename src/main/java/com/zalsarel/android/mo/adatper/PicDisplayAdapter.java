/*
 * Pages a fixed list of views: each page is the view at its index, added to the pager when needed,
 * used as its own key and removed when the pager drops it.
 */
package com.zalsarel.android.mo.adatper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views.
 */
public class PicDisplayAdapter extends PagerAdapter {

	private final List<View> mPages;

	public PicDisplayAdapter(List<View> pages) {
		this.mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		// A page must have no parent here; destroyItem removes it so it can be added again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
