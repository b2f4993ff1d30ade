/*
 * Lets a new user pick a height on a vertical wheel during sign-up, then stores it in the cached
 * registration parameter and opens the birthday screen. onInitilizeView sets a gender-based
 * default in mValue, builds the wheel with an inch or centimetre range, posts a delayed scroll to
 * that default, then sets the unit labels. Every wheel scroll overwrites mValue and redraws the
 * readout. The next-step click converts mValue, stores it with the device id and launches the next
 * screen. GlobalSettings.isUnitImperial() is read on each call, so range, index maths and display
 * all follow the current setting.
 */
package com.zalsarel.android.mo;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.WheelVerticalAdapter;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.MobileInfo;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.widget.IndicatorDot;
import com.zalsarel.android.mo.widget.wheel.AbstractWheel;
import com.zalsarel.android.mo.widget.wheel.OnWheelClickedListener;
import com.zalsarel.android.mo.widget.wheel.OnWheelScrollListener;
import com.zalsarel.android.mo.widget.wheel.WheelVerticalView;

/**
 * Choose Height at first creation.
 */
public class ChooseHeightActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used by initHeight when GlobalSettings.isGlobal() is false; the female value is also
	 * mValue's starting value, which stays in place when the gender is neither MALE nor FEMALE or
	 * no register parameter is cached.
	 */
	public static final int MALE_HEIGHT_DEFAULT_VALUE = 175;

	public static final int FEMALE_HEIGHT_DEFAULT_VALUE = 160;

	private TextView mContentTextView;
	private TextView mContentTextViewIn;

	/**
	 * Held in centimetres after initHeight(), or in inches with imperial units, and overwritten
	 * with the raw wheel value on every scroll.
	 */
	private double mValue = FEMALE_HEIGHT_DEFAULT_VALUE;

	private WheelVerticalView mWheelWidget;

	/**
	 * Smallest wheel value, set in setUpValueSelectorView; the delayed scroll also subtracts it
	 * when turning mValue into a wheel index.
	 */
	private int max;

	private int min;

	// user account parameter
	private DTORegisterParameter registerParameter;
	private TextView mUnit_ft;
	private TextView mUnit_in;

	protected void onSetContentView() {
		setContentView(R.layout.act_choose_height_in);
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.sign_tips_choose_height_title, 0);
	}

	protected void onInitilizeView() {

		findViewById(R.id.mNextStep).setOnClickListener(this);

		LinearLayout mIndicator = (LinearLayout) findViewById(R.id.chooseHeightIndicator);
		IndicatorDot.obtainDotView(this, mIndicator, 7, 3);

		// initHeight must run before the delayed scroll, because the scroll reads mValue.
		// changeUnitMode must come after setUpValueSelectorView, because the unit views are looked
		// up there.
		initHeight();

		setUpValueSelectorView();

		scrollToDefaultPosition(mValue);
		changeUnitMode();

	}

	/**
	 * In imperial mode the inch readout and its unit label are visible and the first label reads
	 * feet. Otherwise both inch views are removed from the layout and the same first label reads
	 * centimetres.
	 */
	private void changeUnitMode() {

		if (GlobalSettings.isUnitImperial()) {

			mContentTextViewIn.setVisibility(View.VISIBLE);
			mUnit_in.setVisibility(View.VISIBLE);

			mUnit_ft.setText(R.string.unit_ft);

		} else {
			mContentTextViewIn.setVisibility(View.GONE);
			mUnit_in.setVisibility(View.GONE);

			mUnit_ft.setText(R.string.unit_cm);
		}

	}

	private void initHeight() {
		int male_height;
		int female_height;

		// If no register parameter is cached, neither default is applied and mValue keeps its
		// initial 160.
		registerParameter = UserProfileService.getInitializedRegisterParameter();
		if (null != registerParameter) {
			DTOUserProfile.Gender mGender = registerParameter.getGender();
			if (GlobalSettings.isGlobal()) {
				// In global mode the defaults are 70 and 66 inches converted to centimetres,
				// formatted with no decimals, then cut to int.
				male_height = Double.valueOf(TextUtil.getDoubleFormat(UnitConverter.fromInToCm(70.0), 0)).intValue();
				female_height = Double.valueOf(TextUtil.getDoubleFormat(UnitConverter.fromInToCm(66.0), 0)).intValue();
			} else {
				male_height = MALE_HEIGHT_DEFAULT_VALUE;
				female_height = FEMALE_HEIGHT_DEFAULT_VALUE;
			}

			if (mGender == DTOUserProfile.Gender.MALE) {
				mValue = male_height;
			} else if (mGender == DTOUserProfile.Gender.FEMALE) {
				mValue = female_height;
			}
		}
	}

	private void setUpValueSelectorView() {

		mWheelWidget = (WheelVerticalView) findViewById(R.id.mWheelWidget);
		mContentTextView = (TextView) findViewById(R.id.mContentTextView);
		mContentTextViewIn = (TextView) findViewById(R.id.mContentTextViewIn);

		mUnit_ft = (TextView) findViewById(R.id.mUnit_ft);
		mUnit_in = (TextView) findViewById(R.id.mUnit_in);

		// The range is in inches (7 to 98) or centimetres (20 to 248); the adapter maps wheel
		// indexes to values between min and max.
		if (GlobalSettings.isUnitImperial()) {// range in inches
			min = 7;
			max = 98;
		} else {
			min = 20;
			max = 248;
		}

		final WheelVerticalAdapter adapter = new WheelVerticalAdapter(this, min, max);
		mWheelWidget.setViewAdapter(adapter);

		// Tapping an item scrolls the wheel to that item with animation.
		OnWheelClickedListener click = new OnWheelClickedListener() {

			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		mWheelWidget.addClickingListener(click);

		// Both the in-progress and the finished callbacks read the centred item's value, so mValue
		// and the readout follow the wheel continuously.
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {

			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				double o = adapter.getValueWithIndex(wheel.getCurrentItem());
				scrollChanged(o);
			}

			@Override
			public void onScrollingChanged(AbstractWheel wheel) {
				double o = adapter.getValueWithIndex(wheel.getCurrentItem());
				scrollChanged(o);
			}
		};
		mWheelWidget.addScrollingListener(scrollListener);
	}

	/**
	 * change by scroll.
	 * 
	 * @param cureent
	 */
	private void scrollChanged(double cureent) {
		mValue = cureent;
		// Imperial values are whole inches split into feet and remaining inches. For example, 70
		// gives 70 / 12 = 5 ft and 70 − 60 = 10 in; below 12 the feet field shows 0.
		if (GlobalSettings.isUnitImperial()) {
			if (cureent >= 12) {
				int ft = (int) cureent / 12;
				mContentTextView.setText(String.valueOf(ft));
				mContentTextViewIn.setText(String.valueOf(((int) cureent - (ft * 12))));
			} else {
				mContentTextView.setText(String.valueOf(0));
				mContentTextViewIn.setText(String.valueOf(((int) cureent)));
			}

		} else {
			// Metric values are shown as a single number formatted by TextUtil.getDoubleFormat2,
			// with the inch field hidden.
			String result = TextUtil.getDoubleFormat2(cureent);
			mContentTextView.setText(result);
		}

	}

	private void scrollToDefaultPosition(double pos) {
		// The scroll is posted with a 30 ms delay on the current thread's looper and reads mValue
		// when it runs. The imperial index is inches above min, for example 70 − 7 = 63. The
		// metric index is twice the centimetres above min, for example (175 − 20) × 2 = 310.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int fixedMininumOffset = min;
				mWheelWidget.setCurrentItem(GlobalSettings.isUnitImperial() ? (int) (mValue - fixedMininumOffset)
						: (int) ((mValue - fixedMininumOffset) * 2), true);
			}
		}, 30);
	}

	@Override
	protected void onNavigationLeftClicked(View v) {
		super.onNavigationLeftClicked(v);
		// trace.
		StatisticsAnalizer.onEvent(this, 210302);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The height is written into the cached register parameter before the next screen is
		// launched.
		case R.id.mNextStep:
			// save them in cache.
			saveInputValue();
			launchScreen(ChooseBirthdayActivity.class);

			// trace.
			StatisticsAnalizer.onEvent(this, 210301);
			break;
		default:
			break;
		}
	}

	private void saveInputValue() {
		// mValue is passed through UnitConverter.toRealHeightValue and divided by 100 before it is
		// stored. The device id from MobileInfo is attached to the same parameter, which is then
		// written back through UserProfileService.
		registerParameter.setHeight(UnitConverter.toRealHeightValue(mValue) / 100.00);
		MobileInfo mobileInfo = new MobileInfo(getApplicationContext());
		registerParameter.setUdid(mobileInfo.getUniqueDeviceId());
		// Save or Update intialized register parameter.
		UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
	}

}
