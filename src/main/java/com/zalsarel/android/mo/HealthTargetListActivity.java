/*
 * Builds a scrolling list of per-metric health target rows from a body measurement passed in the
 * launching intent, and opens a chart screen when a row's curve is clicked. onInitilizeView reads
 * the extras and fills mDataResource through heandleData, which calls createItemBean once per
 * metric with that metric's value, status, thresholds, range and progress. It then hands the list
 * to HealthTargetAdapter and scrolls to the row matching the requested data point type. Pregnant
 * and non-pregnant states produce different metric sets, and getSelectPosition must follow the
 * same order and skip rule as heandleData for the scroll to land on the right row.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalsarel.android.mo.adatper.HealthTargetAdapter;
import com.zalsarel.android.mo.adatper.HealthTargetAdapter.CurveListener;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.HealthStatusSummary;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.HealthStatusSummary.Range;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.dto.HealthTargetBean;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.TopBar.NavMode;

import java.util.ArrayList;

/**
 * 每个单项达标情况
 */
public class HealthTargetListActivity extends BaseActivity implements
		CurveListener {
	private ListView listView;
	private HealthTargetAdapter adapter;
	private DTOPersonalAnalyticsData measurement;
	private HealthStatusSummary statusSummary;
	/**
	 * Read from "extra:physical_state"; it picks both the set of rows heandleData builds and the
	 * branch getSelectPosition uses.
	 */
	private boolean isPregnantState;
	private DataPointType dataPointType;
	/**
	 * Rows in display order; positions computed by getSelectPosition are indexes into this list.
	 */
	private ArrayList<HealthTargetBean> mDataResource;
	/**
	 * Read from "extra:target" and only forwarded to the chart screen in onClick.
	 */
	private Entity mEntity;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_health_target);
	}

	@Override
	protected void onConfigNavigationMenu(boolean isEnabled, int titleRes,
			int moreIconRes, int rightDrawable) {
		// The incoming arguments are ignored; a fixed configuration is always passed to the
		// superclass's five-argument form instead.
		super.onConfigNavigationMenu(true, 0, R.string.title_health_data, 0,
				NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onInitilizeView() {
		Bundle bundle = getIntent().getExtras();
		// All four extras are required; if any is absent the screen closes before anything is
		// read.
		if (bundle == null
				|| !bundle.containsKey("extra:dataPointType")
				|| !bundle.containsKey("extra:personalAnalytics")
				|| !bundle.containsKey("extra:physical_state")
				|| !bundle.containsKey("extra:target")) {
			finish();
			return;
		}
		dataPointType = (DataPointType) bundle
				.getSerializable("extra:dataPointType");
		measurement = (DTOPersonalAnalyticsData) bundle
				.getSerializable("extra:personalAnalytics");
		isPregnantState = bundle
				.getBoolean("extra:physical_state");
		mEntity = (Entity) bundle
				.getSerializable("extra:target");
		// Here the extras are present but the measurement or its summary is null, so the method
		// returns with no adapter set and the empty view left untouched.
		if (null == measurement || null == measurement.getStatusSummary()) {
			return;
		}
		statusSummary = measurement.getStatusSummary();
		listView = (ListView) findViewById(R.id.listView);
		mDataResource = new ArrayList<HealthTargetBean>();
		// Must run before the empty-view toggle and adapter creation, since both read the list it
		// fills.
		heandleData();
		findViewById(R.id.emptyLL).setVisibility(
				!CollectionUtil.isValidate(mDataResource) ? View.VISIBLE
						: View.GONE);
		adapter = new HealthTargetAdapter(this, mDataResource);
		listView.setAdapter(adapter);
		adapter.setCurveListener(this);
		listView.setSelection(getSelectPosition());
	}

	/**
	 * Converts dataPointType into a list position by counting how many rows before it were
	 * actually added. For example, non-pregnant with BODY_MUSCLE gives index 3; if bfp is 20, bmi
	 * is 0 and basal metabolism is 1500, only two earlier values are positive, so the result is 2.
	 */
	private int getSelectPosition() {
		int position = 0;
		if (isPregnantState) {
			switch (dataPointType) {
			case BMI:
				// In the pregnant state the fetal row comes first only when fetal weight is
				// positive, so BMI sits at 1 or 0; any other type stays at 0.
				position = measurement.getFetalWeight() > 0 ? 1 : 0;
				break;
			}
		} else {
			// The order of this array must match the order of the createItemBean calls in
			// heandleData.
			double[] values = { measurement.getBfp(), measurement.getBmi(),
					measurement.getBasalMetabolism(),
					measurement.getBodyMuscle(), measurement.getBodyWater(),
					measurement.getBodyBone() };
			int index = 0;
			switch (dataPointType) {
			case BFP:
				index = 0;
				break;
			case BMI:
				index = 1;
				break;
			case BASAL_METABOLISM:
				index = 2;
				break;
			case BODY_MUSCLE:
				index = 3;
				break;
			case BODY_WATER:
				index = 4;
				break;
			case BODY_BONE:
				index = 5;
				break;
			}
			// Counts only positive earlier values, mirroring createItemBean dropping rows whose
			// value is zero or less.
			for (int i = 0; i < index; i++) {
				if (values[i] > 0) {
					position++;
				}
			}
		}
		return position;
	}

	/**
	 * Adds fetal weight then BMI when pregnant, otherwise BFP, BMI, basal metabolism, muscle,
	 * water and bone in that order. The BFP curve state is requested with a flag that is true only
	 * when the BFP thresholds hold exactly three entries.
	 */
	private void heandleData() {
		if (isPregnantState) {
			// Element 0 is passed as the week and element 1 as the day, to the fetal row only;
			// every other row gets 0 and 0. The fetal row's status curve uses FETAL_WEIGHT, but
			// its row type, later passed to the chart screen, is FETAL_DELTA.
			int[] gestationalAge = Utils.getGestationalAge(measurement.getEdc());
			// 胎儿体重
			createItemBean(measurement.getFetalWeight(),
					R.string.physique_report_baby_estimating_weight,
					R.drawable.fetal_healthtarget_icon,
					R.string.chart_fetal_des, statusSummary.getFetalWeight(),
					statusSummary.getFetalWeightThresholds(),
					statusSummary.getFetalWeightRange(),
					Utils.getProgress(measurement.getFetalWeight(),
							statusSummary.getFetalWeightRange()),
					ChartDataHandle.getHealthState(this,
							DataPointType.FETAL_WEIGHT),
					DataPointType.FETAL_DELTA, ChartDataHandle
							.getBabyWeightUnit(measurement.getFetalWeight(),
									true), gestationalAge[0], gestationalAge[1]);
			// BMI
			createItemBean(measurement.getBmi(), R.string.title_bmi,
					R.drawable.bmi_healthtarget_icon, R.string.chart_bmi_des,
					statusSummary.getBmi(), statusSummary.getBmiThresholds(),
					statusSummary.getBmiRange(), Utils.getProgress(
							measurement.getBmi(), statusSummary.getBmiRange()),
					ChartDataHandle.getHealthState(this, DataPointType.BMI),
					DataPointType.BMI, "", 0, 0);
		} else {
			// BFP
			createItemBean(measurement.getBfp(), R.string.title_signs_fatrate,
					R.drawable.bfp_healthtarget_icon, R.string.chart_bfp_des,
					statusSummary.getBfp(), statusSummary.getBfpThresholds(),
					statusSummary.getBfpRange(), Utils.getProgress(measurement
							.getBfp(), statusSummary.getBfpRange()),
					ChartDataHandle.getHealthState(this, DataPointType.BFP,
							CollectionUtil.isValidate(statusSummary
									.getBfpThresholds())
									&& statusSummary.getBfpThresholds().size() == 3),
					DataPointType.BFP, getString(R.string.unit_percent), 0, 0);
			// BMI
			createItemBean(measurement.getBmi(), R.string.title_bmi,
					R.drawable.bmi_healthtarget_icon, R.string.chart_bmi_des,
					statusSummary.getBmi(), statusSummary.getBmiThresholds(),
					statusSummary.getBmiRange(), Utils.getProgress(
							measurement.getBmi(), statusSummary.getBmiRange()),
					ChartDataHandle.getHealthState(this, DataPointType.BMI),
					DataPointType.BMI, "", 0, 0);
			// 基础代谢
			createItemBean(measurement.getBasalMetabolism(),
					R.string.common_BASAL_METABOLISM,
					R.drawable.metabolism_healthtarget_icon,
					R.string.chart_basal_metabolism_des, statusSummary
							.getMetabolism(), statusSummary
							.getMetabolismThresholds(), statusSummary
							.getMetabolismRange(), Utils.getProgress(
							measurement.getBasalMetabolism(), statusSummary
									.getMetabolismRange()), ChartDataHandle
							.getHealthState(this,
									DataPointType.BASAL_METABOLISM),
					DataPointType.BASAL_METABOLISM, getString(R.string.unit_kcal), 0, 0);
			// 肌肉含量
			createItemBean(measurement.getBodyMuscle(),
					R.string.common_BODY_MUSCLE,
					R.drawable.muscle_healthtarget_icon,
					R.string.chart_muscle_des, statusSummary.getMuscle(),
					statusSummary.getMuscleThresholds(),
					statusSummary.getMuscleRange(), Utils.getProgress(
							measurement.getBodyMuscle(), statusSummary
									.getMuscleRange()), ChartDataHandle
							.getHealthState(this, DataPointType.BODY_MUSCLE),
					DataPointType.BODY_MUSCLE,
					getString(UnitConverter.getWeightUnit()), 0, 0);
			// 水分含量
			createItemBean(measurement.getBodyWater(),
					R.string.common_BODY_WATER,
					R.drawable.water_healthtarget_icon, R.string.chart_water_des,
					statusSummary.getWater(), statusSummary
							.getWaterThresholds(), statusSummary
							.getWaterRange(), Utils.getProgress(
							measurement.getBodyWater(), statusSummary
									.getWaterRange()), ChartDataHandle
							.getHealthState(this, DataPointType.BODY_WATER),
					DataPointType.BODY_WATER, getString(R.string.unit_percent), 0, 0);
			// 骨量
			createItemBean(measurement.getBodyBone(),
					R.string.common_BODY_BONE,
					R.drawable.bone_healthtarget_icon, R.string.chart_bone_des,
					statusSummary.getBone(), statusSummary.getBoneThresholds(),
					statusSummary.getBoneRange(), Utils.getProgress(
							measurement.getBodyBone(), statusSummary
									.getBoneRange()), ChartDataHandle
							.getHealthState(this, DataPointType.BODY_BONE),
					DataPointType.BODY_BONE,
					getString(UnitConverter.getWeightUnit()), 0, 0);
		}
	}

	private void createItemBean(double value, int nameId, int drawableId,
			int desId, HealthStatus healthStatus,
			ArrayList<Double> thresholds, Range range, double progress,
			ArrayList<String> curveState, DataPointType type, String unit, int week, int day) {
		// A value of zero or less adds no row at all, which is why getSelectPosition counts only
		// positive values.
		if (value <= 0) {
			return;
		}
		// A missing status becomes UNKNOWN so the row always carries a status.
		HealthStatus status = healthStatus == null ? HealthStatus.UNKNOWN
				: healthStatus;
		HealthTargetBean bean = new HealthTargetBean();
		bean.setTargetName(nameId);
		bean.setIconDrawableId(drawableId);
		bean.setTargetDes(desId);
		bean.setHealthStatus(status);
		bean.setProgress(progress);
		bean.setStates(curveState);
		bean.setType(type);
		bean.setUnit(unit);
		bean.setValue(value);
		// Weeks above 40 are shown as the placeholder string rather than a number; rows built with
		// week 0 get "0".
		bean.setWeek(week > 40 ? getString(R.string.default_symbol2)
				: String.valueOf(week));
		bean.setDay(day);
		// The thresholds list passed in is modified in place, not copied: the range bounds are
		// added at both ends. For example, thresholds [18.5, 24] with range 10 to 40 become [10,
		// 18.5, 24, 40]. Values are drawn only when both thresholds and range are present.
		if (CollectionUtil.isValidate(thresholds) && null != range) {
			thresholds.add(0, range.getLower());
			thresholds.add(range.getUpper());
			bean.setThresholds(thresholds);
			bean.setDrawValues(true);
		} else {
			bean.setDrawValues(false);
		}
		mDataResource.add(bean);
	}

	/**
	 * Called through CurveListener; opens DataChartActivity with the row's type and the entity
	 * received from the intent, and the content string is not forwarded.
	 */
	@Override
	public void onClick(DataPointType type, String content) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("param_datapoint_type", type);
		bundle.putSerializable("param_target_entity", mEntity);
		launchScreen(DataChartActivity.class, bundle);
	}
}
