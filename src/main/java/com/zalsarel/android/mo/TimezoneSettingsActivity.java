/*
 * Lets the user pick a time zone by city. The launching intent must carry extra:timeZoneCity, or
 * the screen finishes at once. The list starts filtered by that city, every search text change
 * queries TimeZoneController again, and tapping a row returns city, time zone id and city id with
 * RESULT_OK.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsarel.android.mo.adatper.TimezoneAdapter;
import com.zalsarel.android.mo.domain.dto.DTOBaseZone;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.repository.db.builtin.TimeZoneController;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.widget.SearchView;

import java.util.List;

public class TimezoneSettingsActivity extends BaseActivity implements SearchView.ITextChange,AdapterView.OnItemClickListener {

	private ListView timezoneList;
	private SearchView timezoneSV;
	private TimezoneAdapter adapter;
	private String timezoneCity;

	@Override
	protected void onConfigNavigationMenu(boolean should, int leftdrawable,
			int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.timezone_text, 0);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_timezone_select);
	}

	@Override
	protected void onInitilizeView() {
		Bundle bundle = this.getIntent().getExtras();
		// A missing bundle or key finishes the screen and skips all view setup, leaving the fields
		// null.
		if(bundle == null
				|| !bundle.containsKey("extra:timeZoneCity")) {
			finish();
		} else {
			timezoneCity = bundle.getString("extra:timeZoneCity");
			timezoneList = (ListView) findViewById(R.id.timezone_lv);
			timezoneSV = (SearchView) findViewById(R.id.timezone_sv);
			adapter = new TimezoneAdapter(this);
			timezoneList.setAdapter(adapter);
			timezoneList.setOnItemClickListener(this);
			// The search box is prefilled only for non-empty text, but the list is queried with
			// the city either way.
			if (TextUtil.isValidate(timezoneCity)) {
				timezoneSV.setTextContent(timezoneCity);
				timezoneSV.setSelection(timezoneCity.length()); 
			}
			adapter.setDataResource(filterTimezones(timezoneCity));
			timezoneSV.setTextChangeListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the current filtered list, which onTextChanged replaces on each edit.
		DTOBaseZone item = adapter.getDataResource().get(position);
		Bundle data = new Bundle();
		data.putString("extra:timeZoneCity", item.getTimeZoneCity());
		data.putString("extra:timeZoneId", item.getTimeZoneId());
		data.putString("extra:cityId", item.getCityId());

		final Intent it = new Intent();
		it.putExtras(data);
		setResult(RESULT_OK, it);
		this.finish();
	}

	@Override
	public void onTextChanged(String textContent) {
		adapter.setDataResource(filterTimezones(textContent));
	}

	private List<? extends DTOBaseZone> filterTimezones(String cityName) {
		return TimeZoneController.queryTimezones(cityName);
	}
}
