/*
 * Shows the content library as a row of category tabs, each backed by a child fragment that is
 * placed in one shared container. The homepage request decides whether the course tab is shown.
 * Its reply builds three or four fragments, in the same order as the tab views and the
 * `ContentType` values, then starts the first one. A tab click reads the tab's tag as an index
 * into that list, starts the matching fragment and moves the selected look to that tab. A short
 * timed lock drops further clicks until it is released.
 */
package com.zalsarel.android.mo.module.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.HomeActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentHomepage;
import com.zalsarel.android.mo.fragment.BaseFragment;
import com.zalsarel.android.mo.fragment.BaseLoadingFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.EntityUtils;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.widget.ContentCategoryTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DocumentLibFragment extends BaseLoadingFragment implements View.OnClickListener {
	/**
	 * Holds the tab views. Child i is tied to `ContentType.values()[i]` and to
	 * `mFragments.get(i)`, so the layout order must match the enum order.
	 */
	private LinearLayout mDocCatogoryContainer;
	/**
	 * Built once per fragment instance and kept when the view is recreated, so `rebindTabs` can
	 * reuse it.
	 */
	private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	/**
	 * The tab currently shown as selected, or null before any tab is selected.
	 */
	private ContentCategoryTitleView lastTitleView = null;
	/**
	 * Set while a tab switch is in progress and cleared 500 ms later by `releaseLockedStatus`.
	 */
	private boolean mTimerLocked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.f_content_lib, null);
		mDocCatogoryContainer = (LinearLayout) view.findViewById(R.id.mDocCatogoryContainer);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads only on the first view creation. A recreated view keeps the fragments already
		// built and binds its new tab views to them.
		if (isViewFirstCreated()) { 
			retrieveContentHomepageData();
		} else if (!mFragments.isEmpty()) {
			rebindTabs();
		}
	}

	/**
	 * The course tab is shown only when a fourth fragment was built, which happens only when the
	 * homepage reported courses.
	 */
	private void rebindTabs() {
		mDocCatogoryContainer.findViewById(R.id.mCategoryCourse)
				.setVisibility(mFragments.size() > 3 ? View.VISIBLE : View.GONE);
		// The old title view belongs to the destroyed view, so the selection starts over and the
		// tab whose fragment is added is marked again.
		lastTitleView = null;
		for (int i = 0; i < mFragments.size(); i++) {
			View tab = mDocCatogoryContainer.getChildAt(i);
			tab.setOnClickListener(this);
			((ContentCategoryTitleView) tab).setContentType(ContentType.values()[i]);
			if (mFragments.get(i).isAdded()) {
				changeSelectState(tab);
			}
		}
	}

	@Override
	public void onReloadClicked(View v) {
		super.onReloadClicked(v);
		retrieveContentHomepageData();
	}

	private void retrieveContentHomepageData() {
		showLoadingView();
		// On success the loading view is removed and the tabs are built. On error only the global
		// error view is shown, and its reload button calls this method again.
		RestApi.get().retrieveContentHomepageData(new RequestCallback<DTOContentHomepage>() {

			@Override
			public void onSuccess(Object tag, DTOContentHomepage t) {
				dismissLoadingView();
				showTabsAndFragment(t);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				showGlobalErrorView(message);
			}
		});
	}

	private void showTabsAndFragment(DTOContentHomepage t) {
		// With this switch true, the course tab follows the server's `isHasCourse` flag alone.
		boolean isCourseForseEnabled = true;
		boolean hasCourse = (t.isHasCourse() && isCourseForseEnabled);
		if (hasCourse) {
			mDocCatogoryContainer.findViewById(R.id.mCategoryCourse).setVisibility(View.VISIBLE);
		} else {
			mDocCatogoryContainer.findViewById(R.id.mCategoryCourse).setVisibility(View.GONE);
		}
		// For example, a reply with courses gives 4 tabs, indexes 0 to 3, and the fourth fragment
		// is the video list.
		int tabsCount = hasCourse ? 4 : 3;
		for (int i = 0; i < tabsCount; i++) {
			ContentType type = ContentType.values()[i];
			mDocCatogoryContainer.getChildAt(i).setOnClickListener(this);
			((ContentCategoryTitleView) mDocCatogoryContainer.getChildAt(i)).setContentType(type);
			
			BaseFragment fragment = null;
			// The recommend tab gets the homepage's topics and hot items directly. The other
			// document tabs load their own data.
			if (type == ContentType.RECOMMEND) {
				fragment = ContentListFragment.newInstance(type, null);
				((ContentListFragment) fragment).setDataSource(t.getTopics(), t.getHotItems());
			} else if(hasCourse && type == ContentType.COURSE){
				fragment = VideoContentListFragment.newInstance();
			} else {
				fragment = DocumentTabContentFragment.newInstance(type);
			}
			mFragments.add(fragment);
		}
		// Index 0 opens by default, and its tab is styled as selected to match.
		startFragment(mFragments.get(0), R.id.mDocLibContainer);
		changeSelectState(mDocCatogoryContainer.getChildAt(0));
	}

	@Override
	public void onClick(View view) {
		// Every click reads the current user's family-member state and sends it as a parameter
		// with the event. Each of the four tabs logs its own event code.
		Map<String,String> params = StatisticsAnalizer.obtainMapParameter("user_state", 
			FamilyMememberController.queryFamilyMemberByEntityId(EntityUtils.getCurrentUserEntity().getId()).
			getState().name());
		switch (view.getId()) {
			case R.id.mCategoryRecommend:
				switchFragment(view);
				StatisticsAnalizer.onEvent(getActivity(), 240001, params);
				break;
			case R.id.mCategoryRecipe:
				switchFragment(view);
				StatisticsAnalizer.onEvent(getActivity(), 240002, params);
				break;
			case R.id.mCategoryKnowledge:
				switchFragment(view);
				StatisticsAnalizer.onEvent(getActivity(), 240003, params);
				break;
			case R.id.mCategoryCourse:
				switchFragment(view);
				StatisticsAnalizer.onEvent(getActivity(), 240004, params);
				break;
			default:
				break;
		}
	}

	private void switchFragment(View view) {
		if(!mTimerLocked){
			mTimerLocked = true;
			// The view's tag is a numeric string, for example "2", which selects
			// `mFragments.get(2)`, the third tab. Each tag must therefore match the tab's child
			// position.
			int indexTagOnXML = Integer.valueOf((String) view.getTag());
			BaseFragment fragment = mFragments.get(indexTagOnXML);
			boolean isAdded = fragment.isAdded();
			// Clicking the tab whose fragment is already added does nothing except take the lock.
			if(!isAdded) {
				startFragment(fragment, R.id.mDocLibContainer);
				changeSelectState(view);
			}
			releaseLockedStatus();
		}
	}

	@Override
	public HomeActivity getHostActivity() {
		return (HomeActivity) super.getHostActivity();
	}

	private void releaseLockedStatus() {
		// Each call uses a new `Timer` that fires once after 500 ms. It cancels itself so its
		// thread ends, then clears the lock on that background thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				mTimerLocked = false;
			}
		}, 500);
	}
	
	private void changeSelectState(View v) {
		// Repeating the current tab changes nothing. Otherwise the new tab is selected and bold,
		// and the previous one loses both.
		if(null == lastTitleView || !(lastTitleView == v)) {
			v.setSelected(true);
			((ContentCategoryTitleView)v).setFakeBoldText(true);
			if (null != lastTitleView) {
				lastTitleView.setSelected(false);
				lastTitleView.setFakeBoldText(false);
			}
			lastTitleView = (ContentCategoryTitleView) v;
		}
	}
}
