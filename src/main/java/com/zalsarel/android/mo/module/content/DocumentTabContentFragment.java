/*
 * Shows one content type, such as recipes or knowledge, as swipeable pages of
 * `ContentListFragment`. There is an "all" page first, then one page per category from the server
 * summary. The type arrives in the arguments and is read in `onCreate`. `onCreateView` builds the
 * pager, adapter and tab strip. The first view creation fetches the summary, and
 * `onCategoriesPrepared` rebuilds the page list and the tab strip. The pages and
 * `mLastSelectedTabView` live on the fragment, so a recreated view reuses them and restores the
 * highlighted tab.
 */
package com.zalsarel.android.mo.module.content;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentSummary;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentSummary.DTOContentCategory;
import com.zalsarel.android.mo.fragment.BaseFragment;
import com.zalsarel.android.mo.fragment.BaseLoadingFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentTabContentFragment extends BaseLoadingFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Backs the adapter's items, titles and count. Page 0 is always the "all" page once data has
	 * arrived.
	 */
	private List<ContentListFragment> mPageFragments = new ArrayList<ContentListFragment>();
	private PageAdapter mAdapter;
	private SmartTabLayout indicator;
	/**
	 * Position of the tab drawn in the type colour, or -1 when none has been highlighted yet.
	 */
	private int mLastSelectedTabView = -1;
	private ContentType type = null;
	public static final String PARAM_CONTENT_TYPE = "param_content_type";

	/**
	 * The type is stored in the arguments rather than a field, so `onCreate` can read it back when
	 * Android recreates the fragment.
	 */
	public static DocumentTabContentFragment newInstance(ContentType type) {
		DocumentTabContentFragment f = new DocumentTabContentFragment();
		Bundle b = new Bundle();
		b.putSerializable(PARAM_CONTENT_TYPE, type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.type = (ContentType) getArguments().getSerializable(PARAM_CONTENT_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.f_ducoment_tab_contents, null);
		ViewPager mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		mAdapter = new PageAdapter(getChildFragmentManager());
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mAdapter);
		// Keeps one page on each side of the current page alive.
		mViewPager.setOffscreenPageLimit(1);
		setUpPageIndicator(view, mViewPager);
		return view;
	}

	private void setUpPageIndicator(View view, ViewPager mViewPager) {
		indicator = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
		indicator.setViewPager(mViewPager);
		// The underline uses the recipe colour for `RECIPE` and the knowledge colour for every
		// other type. Dividers are hidden.
		indicator.setCustomTabColorizer(new SmartTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources()
						.getColor(
								type == ContentType.RECIPE ? R.color.content_tab_title_recipe_color
										: R.color.content_tab_title_knowledge_color);
			}

			@Override
			public int getDividerColor(int position) {
				return Color.TRANSPARENT;
			}
		});
		// On a recreated view that already has several pages, the last highlighted tab is coloured
		// again. With one page or none the strip is hidden.
		if (mLastSelectedTabView != -1 && mPageFragments.size() > 1) {
			updateSelectTabStatusAtPosition(mLastSelectedTabView);
		}
		if (mPageFragments.size() <= 1) {
			indicator.setVisibility(View.GONE);
		} 
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A recreated view that already holds pages skips the request.
		if ( isViewFirstCreated() && mPageFragments.isEmpty()) {
			retrieveContentSummary();
		}
	}

	private void retrieveContentSummary() {
		showLoadingView();
		RestApi.get().retrieveContentSummary(type, new RequestCallback<DTOContentSummary>() {

			@Override
			public void onSuccess(Object tag, DTOContentSummary t) {
				// A tab switched away before the reply has no view; shown again, it fetches anew.
				if (!isUIActive()) {
					return;
				}
				dismissLoadingView();
				onCategoriesPrepared(t.getCategories(), t.getItems());
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				showGlobalErrorView(message);
			}
		});
	}

	@Override
	public void onReloadClicked(View v) {
		super.onReloadClicked(v);
		retrieveContentSummary();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateSelectTabStatusAtPosition(position);
		Map<String,String> title = StatisticsAnalizer.obtainMapParameter("title", mAdapter.getPageTitle(position).toString());
		StatisticsAnalizer.onEvent(getActivity(), (type == ContentType.RECIPE) ? 240102 : 240103, title);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Colours the chosen tab and turns the previous one black. For example, moving from 0 to 2
	 * colours tab 2, blackens tab 0 and stores 2. Choosing the same position again only recolours
	 * it.
	 */
	private void updateSelectTabStatusAtPosition(int position) {
		int color = getResources().getColor(type == ContentType.RECIPE ? R.color.content_tab_title_recipe_color : R.color.content_tab_title_knowledge_color);
		TextView tabView = (TextView) indicator.getTabAt(position);
		tabView.setTextColor(color);
		if (mLastSelectedTabView != position) {
			if (mLastSelectedTabView != -1 ){
				((TextView)indicator.getTabAt(mLastSelectedTabView)).setTextColor(Color.BLACK);
			}
			mLastSelectedTabView = position;
		}
	}

	/**
	 * Pages and titles come straight from `mPageFragments`, so any change to that list must be
	 * followed by `notifyDataSetChanged`.
	 */
	private class PageAdapter extends FragmentPagerAdapter{

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = mPageFragments.get(position);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			final ContentListFragment fragment = mPageFragments.get(position);
			// The "all" page's category has a null first argument and the localized "all" label as
			// its name.
			return fragment.getCategory().getName();
		}

		@Override
		public int getCount() {
			return mPageFragments.size();
		}
	}

	public void onCategoriesPrepared(List<DTOContentCategory> categories, List<DTOContentItem> items) {
		// Clearing first means a reload replaces the pages instead of adding to them.
		mPageFragments.clear();
		DTOContentCategory allTabCategory = new DTOContentCategory(null, DocumentTabContentFragment.this.getString(R.string.all));
		ContentListFragment allTabFragment = ContentListFragment.newInstance(this.type, allTabCategory);
		// Only the "all" page receives the summary's items. Each category page starts with an
		// empty list.
		allTabFragment.setDataSource(null, items);
		mPageFragments.add(allTabFragment);
		if (CollectionUtil.isValidate(categories)) {
			for (int i = 0; i < categories.size(); i++) {
				final DTOContentCategory category = categories.get(i);
				final ContentListFragment fragment = ContentListFragment.newInstance(this.type, category);
				fragment.setDataSource(null, new ArrayList<DTOContentItem>());
				mPageFragments.add(fragment);
			}
		}
		// For example, three categories give four pages and a visible strip. With no valid
		// categories there is one page and the strip is hidden.
		mAdapter.notifyDataSetChanged();

		SmartTabLayout indicator = (SmartTabLayout) getView().findViewById(
				R.id.viewpagertab);
		if( mPageFragments.size() > 1 ){
			ViewPager viewPager = (ViewPager) getView().findViewById(R.id.mViewPager);
			// Setting the pager again makes the strip rebuild its tabs from the new titles, and
			// tab 0 is then highlighted.
			indicator.setViewPager(viewPager);
			indicator.setVisibility(View.VISIBLE);
			updateSelectTabStatusAtPosition(0);
		} else {
			indicator.setVisibility(View.GONE);
		}
	}
}
