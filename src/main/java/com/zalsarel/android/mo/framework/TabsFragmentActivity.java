/*
 * Base for screens with a radio-group tab bar in which each button shows one fragment. The
 * subclass supplies TabSpecs through onInitialiseTabs, and they are matched to radio buttons by
 * position. Checking a button hides the previous tab's fragment, then shows or adds the new one.
 * Fragments are created on first selection and cached, so hidden tabs keep their state. Setup ends
 * by checking the first button.
 */
package com.zalsarel.android.mo.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalsarel.android.mo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TabsFragmentActivity extends BaseActivity {

	private RadioGroup mHomeRadioGroup;

	/**
	 * Fragments keyed by radio button id, filled on first selection and never cleared.
	 */
	private Map<Integer, Fragment> mFragmentCache = new HashMap<Integer, Fragment>();
	/**
	 * TabSpec for each radio button id, filled once in onInitialiseView.
	 */
	private Map<Integer, TabSpec> mFragmentClzHolder = new HashMap<Integer, TabSpec>();
	/**
	 * 0 stands for no tab selected yet, so the first selection hides nothing.
	 */
	private Integer mLastSelectedId = 0;

	public class TabSpec {
		private Class<? extends Fragment> clz;
		private Bundle args;

		public void setClz(Class<? extends Fragment> clz) {
			this.clz = clz;
		}

		public void setArgs(Bundle args) {
			this.args = args;
		}
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_home_tab);
	}

	@Override
	protected void onInitilizeView() {
		mHomeRadioGroup = (RadioGroup) findViewById(R.id.mHomeRadioGroup);
		int childCount = mHomeRadioGroup.getChildCount();
		List<TabSpec> initialiseTabs = onInitialiseTabs();
		// Fewer specs than buttons is allowed, and the extra buttons get no spec. More specs than
		// buttons, or a null list, throws.
		if (initialiseTabs == null || initialiseTabs.size() > childCount) {
			throw new IllegalArgumentException(
					"Did you forget to config tabs in layout#act_home_tab ?");
		}

		for (int i = 0; i < initialiseTabs.size(); i++) {
			Integer key = mHomeRadioGroup.getChildAt(i).getId();
			mFragmentClzHolder.put(key, initialiseTabs.get(i));
		}

		initialiseTabWidget();
	}

	private void initialiseTabWidget() {
		mHomeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						Integer key = checkedId;
						// Re-checking the current tab does nothing.
						if (mLastSelectedId == key) {
							return;
						}

						// The previous fragment is hidden rather than removed, so its views and
						// state survive.
						if (mLastSelectedId != 0) {
							Fragment previousFragment = obtailFragmentWithCheckedId(mLastSelectedId);
							getSupportFragmentManager().beginTransaction()
									.hide(previousFragment).commit();
						}

						mLastSelectedId = key;

						Fragment fragment = obtailFragmentWithCheckedId(key);
						// On its first selection a fragment is added into android.R.id.tabcontent
						// without a back-stack entry. Later selections only show it.
						if (fragment.isAdded()) {
							getSupportFragmentManager().beginTransaction()
									.show(fragment).commit();
						} else {
							startFragment(fragment, android.R.id.tabcontent,
									false);
						}
					}
				});
		RadioButton findViewById = (RadioButton) mHomeRadioGroup
				.getChildAt(0);
		// Toggling fires the listener set just above, which selects the first tab. It must come
		// after setOnCheckedChangeListener.
		findViewById.toggle();
	}

	/**
	 * Returns the cached fragment for the id, or instantiates one from the TabSpec's class name
	 * and args and caches it.
	 */
	private Fragment obtailFragmentWithCheckedId(Integer checkedId) {
		Fragment fragment;

		Integer key = checkedId;
		if (mFragmentCache.containsKey(key)) {
			fragment = mFragmentCache.get(key);
		} else {
			TabSpec tabSpec = mFragmentClzHolder.get(key);
			fragment = Fragment.instantiate(TabsFragmentActivity.this,
					tabSpec.clz.getName(), tabSpec.args);

			mFragmentCache.put(key, fragment);
		}
		return fragment;
	}

	protected abstract List<TabSpec> onInitialiseTabs();

	@Override
	protected void startFragment(Fragment newFragment, int mFrameConatiner,
			boolean addStackTrace) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager
				.beginTransaction();
		// Uses add rather than replace, so the hidden fragments of other tabs stay attached.
		beginTransaction.add(mFrameConatiner, newFragment);
		beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addStackTrace) {
			beginTransaction.addToBackStack(null);
		}
		beginTransaction.commit();
	}
}
