/*
 * Shows a searchable, letter-indexed list of cities and returns the chosen one to the calling
 * screen as a DTOCityItem extra. Cities come from the local database or, when the table is empty,
 * from the REST city list, which is written to the database and then shown. Each list passes
 * through setDataResource, which upper-cases it, sorts it with PinyinComparator and hands it to
 * the adapter. Typing filters the list through a keyword query and the hot-city buttons fill the
 * search box. A locate button looks up a city by IP, which the back key then returns. Picking a
 * list item ends the activity with RESULT_OK.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.CityListAdapter;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.CityController;
import com.zalsarel.android.mo.util.BaseThread;
import com.zalsarel.android.mo.util.CommonCityPinyinUtils;
import com.zalsarel.android.mo.util.PinyinComparator;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.SearchView;
import com.zalsarel.android.mo.widget.SideBar;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CityListPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SearchView.ITextChange, View.OnClickListener {

	public static final String PARAMS_CITY = "city";
	public static final String RESULT_DATA_CITYITEM = "result_data_cityitem";

	private ListView mListViewCity;

	private SearchView mSearchView;

	private TextView mTxtCitySelft;

	private TextView beijingBtn;
	private TextView shanghaiBtn;
	private TextView guangzhouBtn;
	private TextView shenzhenBtn;

	/**
	 * Read when the activity object is constructed; initHotCity reads indexes 0 to 3, so the array
	 * needs at least four entries.
	 */
	private String[] mCityHot = ResourceReader.transStringArray(R.array.city_hot);

	// fills the search box with the hot city at the clicked position.
	AdapterView.OnItemClickListener mOnItemCity = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < mCityHot.length) {
				mSearchView.setTextContent(mCityHot[position]);
			} else {
				mSearchView.setTextContent("");
			}
		}
	};

	// parameter from callback activity.
	private String mSeletedCityName;

	private SideBar sideBar;

	private CityListAdapter adapter;

	private PinyinComparator pinyinComparator;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_list_city_picker);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		if (extras != null) {
			mSeletedCityName = extras.getString(PARAMS_CITY);
		}
	}

	@Override
	protected void onInitilizeView() {

		mListViewCity = (ListView) findViewById(android.R.id.list);
		mSearchView = (SearchView) findViewById(R.id.txtSearchView);
		mTxtCitySelft = (TextView) findViewById(R.id.txtCitySelfs);
		beijingBtn = (TextView) findViewById(R.id.beijingBtn);
		shanghaiBtn = (TextView) findViewById(R.id.shanghaiBtn);
		guangzhouBtn = (TextView) findViewById(R.id.guangzhouBtn);
		shenzhenBtn = (TextView) findViewById(R.id.shenzhenBtn);

		sideBar = (SideBar) findViewById(R.id.sidrbar);

		findViewById(R.id.locationText).setOnClickListener(this);

		mTxtCitySelft.setText(mSeletedCityName);
		mTxtCitySelft.requestFocus();
		initData();

		mListViewCity.setOnItemClickListener(this);
		mSearchView.setTextChangeListener(this);

		beijingBtn.setOnClickListener(this);
		shanghaiBtn.setOnClickListener(this);
		guangzhouBtn.setOnClickListener(this);
		shenzhenBtn.setOnClickListener(this);

		initHotCity();
	}

	private void initData() {
		pinyinComparator = new PinyinComparator();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				mListViewCity.setSelection(position);

			}
		});
		// The adapter's own initial data is sorted and set again right away; the database or
		// network load replaces it later.
		adapter = new CityListAdapter(this);
		mListViewCity.setAdapter(adapter);
		setDataResource(adapter.getDataResource());
	}

	/**
	 * Letters are upper-cased and the list is sorted in place, so list positions used by
	 * onItemClick follow this order. Sorting in place also reorders the array behind Arrays.asList
	 * in updateClies.
	 */
	private void setDataResource(List<DTOCityItem> dataResource) {
		CommonCityPinyinUtils.handleLetterToUpper(dataResource);
		Collections.sort(dataResource, pinyinComparator);
		adapter.setDataResourcec(dataResource);
	}

	/**
	 * Each button's tag holds the same city name as its text; the default branch of onClick copies
	 * that tag into the search box.
	 */
	private void initHotCity() {
		beijingBtn.setText(mCityHot[0]);
		shanghaiBtn.setText(mCityHot[1]);
		guangzhouBtn.setText(mCityHot[2]);
		shenzhenBtn.setText(mCityHot[3]);

		beijingBtn.setTag(mCityHot[0]);
		shanghaiBtn.setTag(mCityHot[1]);
		guangzhouBtn.setTag(mCityHot[2]);
		shenzhenBtn.setTag(mCityHot[3]);

	}

	@Override
	protected void onActivityViewCreated() {
		// An empty city table triggers a network fetch behind a progress indicator; otherwise the
		// whole table is shown at once.
		if (!CityController.isExistingRecords()) {
			showProgressLoading();
			this.updateCityDatabase();
		} else {
			this.queryCitiesFromDatabase();
		}
	}

	private void queryCitiesFromDatabase() {
		setDataResource(CityController.queryAllCities());
	}

	private void updateCityDatabase() {
		RestApi.get().retrieveCityList(new RequestCallback<DTOCityItem[]>() {

			@Override
			public void onSuccess(Object tag, final DTOCityItem[] cities) {
				// A null or empty response counts as failure, so the toast is shown and the
				// progress indicator is closed here, because updateClies is never reached.
				if (cities != null && cities.length > 0) {
					updateClies(cities);
				} else {
					ToastUtil.showToast(getApplicationContext(), R.string.msg_cites_update_fail);
					dismissProgressLoading();
				}
			}

			@Override
			public void onResponseError(int errorCode, String errorMessage) {
				dismissProgressLoading();
				ToastUtil.showToast(getApplicationContext(), "Update city list failed!");
			}
		});
	}

	private void updateClies(final DTOCityItem[] cities) {
		new BaseThread(new BaseThread.OnResultListener() {

			public int run() {
				// The BaseThread result is 1 when the database write succeeds and 2 otherwise. On
				// success onResult shows the received array instead of reading the database again,
				// and it closes the progress indicator in both cases.
				return CityController.newOrUpdateCites(cities) ? 1 : 2;
			}

			public void onResult(int result) {
				if (result == 1) {
					setDataResource(Arrays.asList(cities));
				} else {
					ToastUtil.showToast(getApplicationContext(), R.string.msg_cites_update_fail);
				}
				dismissProgressLoading();
			}

		}).start();
	}

	private void modifyCityData(String text) {
		setDataResource(CityController.queryCityWithKeyWord(text));
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.title_choose_city, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's current list, so after a search it picks from the
		// filtered results.
		DTOCityItem cityItem = adapter.getDataResource().get(position);
		callbackResult(cityItem);
	}

	private void callbackResult(DTOCityItem cityItem) {

		// The launching intent is reused as the result, so its original extras go back together
		// with the chosen city.
		Intent data = getIntent();
		data.putExtra(RESULT_DATA_CITYITEM, cityItem);

		// return result.
		setResult(RESULT_OK, data);

		// close current activity.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the city found by the IP lookup with RESULT_OK when one exists; otherwise
		// the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (updateCity == null) {
				return super.onKeyDown(keyCode, event);
			}
			callbackResult(updateCity);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set only by a successful IP lookup and null until then; onKeyDown reads it.
	 */
	private DTOCityItem updateCity = null;

	private void getCityByIp() {
		alertLoadingProgress(false);
		// On success the lookup only shows and remembers the city; the city is returned later by
		// the back key, not right away.
		RestApi.get().getCityByIp(new RequestCallback<DTOCityItem>() {
			@Override
			public void onSuccess(Object tag, DTOCityItem data) {
				dismissLoadingDialog();
				mTxtCitySelft.setText(data.getName());
				updateCity = data;
				ToastUtil.showToast(CityListPickerActivity.this, R.string.update_city_successfull);
			}

			@Override
			public void onResponseError(int errorCode, String errorMessage) {
				dismissLoadingDialog();
				ToastUtil.showToast(CityListPickerActivity.this, R.string.update_city_fail);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locationText:
			getCityByIp();
			break;
		default:
			// The only other views using this listener are the four hot-city buttons, and the tag
			// string of the clicked one becomes the search text.
			mSearchView.setTextContent((String) v.getTag());
			break;
		}

	}

	@Override
	public void onTextChanged(String content) {
		// A non-empty search runs a keyword query against the database; clearing the box reloads
		// the full table.
		if (content.length() > 0) {
			this.modifyCityData(content);
		} else {
			this.queryCitiesFromDatabase();
		}
	}

}
