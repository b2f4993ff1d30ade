/*
 * Builds the header of a weight-history screen: a ranged status bar with an animated marker for
 * the latest weight, summary cards for the goal or pre-pregnancy weight, and a distance-to-target
 * line. setDataResource takes a HistoryRecordResponse and calls displayWeight, which fills
 * boundsData with widened reference bounds, then displayWeightTarget, which reads those same
 * bounds to place the marker, so the two must run in that order. Every health-status call is
 * passed on to an embedded CommonHealthStatusLayout. A CommonProgressTimeUtils animates the marker
 * by calling back into onChange, which feeds setProgress.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.HealthStatusSummary;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.HealthStatusSummary.Range;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.dto.HistoryRecordResponse;
import com.zalsarel.android.mo.domain.dto.MeasurementRecord;
import com.zalsarel.android.mo.domain.dto.MeasurementRecordList;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.CommonProgressTimeUtils;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;

import java.util.ArrayList;

public class HeaderWeightHistoryLayout extends FrameLayout implements IHealthStatusListener , CommonProgressTimeUtils.ProgressChangedListener{
	
	

	/**
	 * Passed through UnitConverter.getConvertedWeight and compared with the absolute change since
	 * before pregnancy in setupGoalWeight; a larger change is shown as a number, anything up to it
	 * shows the healthy message.
	 */
	public static final int PREGNANT_WEIGHT_GAIN_RANGE = 2;
	/**
	 * Width weight of 1 with MATCH_PARENT, used for each of the three pregnancy cards so they
	 * share the row; the same params object is passed for every card.
	 */
	private LinearLayout.LayoutParams headerWeightItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
	/**
	 * Used only for the single goal card, which wraps its content and is then right-aligned.
	 */
	private LinearLayout.LayoutParams headerWeightItemParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
	private LinearLayout weightContainerLL;
	private TextView textPhysiqueTitle;
	private TextView unitTV;
	private TextView distanceTV;
	private CommonHealthStatusLayout mCommonHealthStatusLayout;
	private CommonProgressTimeUtils mCommonProgressTimeUtils;
	public HeaderWeightHistoryLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor calls initView, so the inflated child views and the animator exist
		// before any setter runs.
		initView();
	}

	public HeaderWeightHistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HeaderWeightHistoryLayout(Context context) {
		super(context);
		initView();
	}

	private HistoryRecordResponse mHistoryRecordResponse; 
	private boolean isPregnant;
	
	/**
	 * Reference bounds widened by one step at each end. Written by displayWeight and read by
	 * displayWeightTarget for the marker's range; cleared on each non-refreshed load.
	 */
	private ArrayList<Double> boundsData = new ArrayList<Double>();
	/**
	 * The background image is swapped on every call, but when isRefreshed is true both display
	 * steps return at once, leaving the rest of the header as it was.
	 */
	public void setDataResource(HistoryRecordResponse mHistoryRecordResponse,boolean isRefreshed,boolean isPregnant ) {
		this.mHistoryRecordResponse = mHistoryRecordResponse;
		this.isPregnant = isPregnant;
		((ImageView)findViewById(R.id.goalBgImage)).setImageResource(isPregnant ? R.drawable.header_pregnant_weight_his_bg :R.drawable.header_normal_weight_his_bg);
		displayWeight(isRefreshed);
		displayWeightTarget(isRefreshed);
		
	}
	
	
	private void displayWeight(boolean isRefreshed){
		if(!isRefreshed && mHistoryRecordResponse != null){
			boundsData.clear();
			if(CollectionUtil.isValidate(mHistoryRecordResponse.getWeightReference(isPregnant))){
				boundsData.addAll(mHistoryRecordResponse.getWeightReference(isPregnant));
				if(boundsData.size() >= 2){
					// extend the reference bounds by one step on each side
					boundsData.add(0, boundsData.get(0) - (boundsData.get(1) -boundsData.get(0)));
					// endIndex is read after the prepend, so it counts the new first element.
					// Example: [50, 60, 70] becomes [40, 50, 60, 70], then 70 + (70 - 60) = 80 is
					// appended, giving [40, 50, 60, 70, 80]. A single reference value is kept
					// without widening.
					int endIndex = boundsData.size();
					boundsData.add(boundsData.get(endIndex - 1) + (boundsData.get(endIndex - 1) - boundsData.get(endIndex - 2)));
				}
			}

			// When the response has no usable reference list, boundsData stays empty and is still
			// passed on to the status bar.
			setBounds(DataPointType.WEIGHT, boundsData, true);
			setCrossLineOfProgress(DataPointType.WEIGHT, boundsData, true);
			initWeightState(boundsData);
		}
	}
	
	
	/**
	 * Takes the BMI state labels, swaps the first for the muscle-low string and, when pregnant,
	 * drops the last one before handing them to the status bar with the axis.
	 */
	private void initWeightState(ArrayList<Double> axis) {
		ArrayList<String> weightState = ChartDataHandle.getHealthState(getContext(), DataPointType.BMI);
		weightState.remove(0);
		weightState.add(0, getResources().getString(R.string.physique_report_muscle_low));
		if(isPregnant){
			weightState.remove(weightState.size() -1);
		}
		setStatus(DataPointType.WEIGHT, axis, weightState);
	}
	
	
	
	private void displayWeightTarget(boolean isRefreshed) {
		if(!isRefreshed && mHistoryRecordResponse != null){
			setHeaderVisiable(true);
			// Clearing first stops repeated loads from stacking duplicate cards.
			weightContainerLL.removeAllViews();
			
			updateGoalTip();
			
			// Cards are added only when a goal weight or a pre-pregnancy weight is set above zero;
			// the tip chosen just before covers the other cases.
			if(mHistoryRecordResponse.getGoalWeight() > 0||mHistoryRecordResponse.getWeightBeforePregnancy()>0){
				addWeightView();
				setupGoalWeight();
			}
			
			if(!isRefreshed){
				// Resets the marker to zero and blanks its label before the new value is animated
				// in.
				setValueMaxProgress(true, 0, 0F, "0");
				setProgress(0);
				setValueText(false, "", getResources().getColor(R.color.main_blue_color), 0);
			}
			if(CollectionUtil.isValidate(mHistoryRecordResponse.getHistory())){
				HealthStatus weightStatus = mHistoryRecordResponse.getWeightStatus();
				
				// The latest weight is the first record of the first history entry, so that entry
				// must hold at least one record; the label shows the converted value divided by
				// 1000.
				double value = UnitConverter.getConvertedWeight(mHistoryRecordResponse.getHistory().get(0).getRecords().get(0)
						.getWeight());
				String curValue = TextUtil.getDoubleFormat(value/1000);
				DTOPersonalAnalyticsData mDTOPersonalAnalyticsData = new DTOPersonalAnalyticsData();
				// Range is an inner class, so it is created through an outer HealthStatusSummary
				// instance. Its limits are the first and last widened bounds; with empty bounds
				// they are left unset.
				HealthStatusSummary mHealthStatusSummary = mDTOPersonalAnalyticsData. new HealthStatusSummary();
				Range weightRange = mHealthStatusSummary.new Range();
				if(CollectionUtil.isValidate(boundsData)){
					weightRange.setLower(boundsData.get(0));
					weightRange.setUpper(boundsData.get(boundsData.size() -1));
				}
				
				
				float progress = (float)Utils.getProgress(value,weightRange);
				setValueMaxProgress(true, value/1000, progress, curValue);
				// Each marker update redraws the value plus unit in the status colour at the
				// reported width, so the label follows the marker. curValue and weightStatus are
				// captured from this call.
				this.setProgressListener(new NewProgressBar.ProgressListener() {
					
					@Override
					public void update(int progressWidth) {
						if(CollectionUtil.isValidate(mHistoryRecordResponse.getHistory())){
							setValueText(false, curValue + getResources().getString(UnitConverter.getWeightUnit()), getResources().getColor(weightStatus.getColor()), progressWidth);
						}
						
					}
				});
				
				setProgressColor(getResources().getColor(weightStatus.getColor()));
				// The animator is given the target progress and then started; its ticks come back
				// through onChange.
				mCommonProgressTimeUtils.setmMaxProgress(progress);
				mCommonProgressTimeUtils.startCartoom();
			}
			setUnit(getResources().getString(UnitConverter.getWeightUnit()));
		}
	}
	
	private void setupGoalWeight() {
		// Pregnant views need a pre-pregnancy weight above zero, other views a goal weight above
		// zero; otherwise nothing here changes.
		if ((isPregnant || !(mHistoryRecordResponse.getGoalWeight() <= 0)) && (!isPregnant || !(mHistoryRecordResponse.getWeightBeforePregnancy() <= 0))) {
			String weight = "0";
			if (CollectionUtil.isValidate(mHistoryRecordResponse.getHistory())) {
				MeasurementRecordList mList = mHistoryRecordResponse
						.getHistory().get(0);
				MeasurementRecord mcRecord = mList.getRecords().get(0);
				// Stays "0" when there is no history, which then yields the full target weight as
				// the distance.
				weight = ChartDataHandle.getLatestMesureValue(DataPointType.WEIGHT,
						mcRecord.getWeight());
			}
			if (isPregnant) {
				// The shown value is scaled back by 1000 to compare with the converted stored
				// weight. Example: "65" against a converted pre-pregnancy value of 60000 gives
				// |65000 - 60000| / 1000 = 5.
				double diffWeight = Math.abs((Double.valueOf(weight)
								* 1000
								- UnitConverter.getConvertedWeight(mHistoryRecordResponse
										.getWeightBeforePregnancy()))
						/ 1000);
				if (diffWeight > UnitConverter
						.getConvertedWeight(HeaderWeightHistoryLayout.PREGNANT_WEIGHT_GAIN_RANGE)) {
					textPhysiqueTitle
							.setText(TextUtil
									.getDoubleFormat(diffWeight));
					this.setDistanceText(R.string.weight_pregnant_leave_target);
					this.setUnitVisiable(true);
				} else {
					textPhysiqueTitle
							.setText("");
					this.setDistanceText(R.string.weight_pregnant_health);
					this.setUnitVisiable(false);
				}
			} else {
				// Same distance as the pregnant case, but measured against the goal weight; the
				// unit label visibility is not changed here.
				textPhysiqueTitle
						.setText(TextUtil
								.getDoubleFormat(Math.abs((Double
										.valueOf(weight)
										* 1000 - UnitConverter.getConvertedWeight(mHistoryRecordResponse
										.getGoalWeight())) / 1000)));
				this.setDistanceText(R.string.weight_leave_target);
			}
		}
	}
	private void addWeightView() {
		// Pregnant mode shows three cards: pre-pregnancy, current and ideal (the recommended
		// mean). When Utils.isZHLanguage is true they use the big background and a horizontal
		// orientation, otherwise the small background and a vertical one.
		if (isPregnant) {
			this.addWeightView(
					createHeaderWeightItem(
							R.string.weight_before_pregnant1,
							Utils.isZHLanguage()?R.drawable.common_big_fillet_bg:R.drawable.common_small_fillet_bg,
							String.format(
									getResources().getString(
											GlobalSettings.isUnitImperial() ? R.string.weight_of_yourself_lb
													: R.string.weight_of_yourself_kg),
									TextUtil.getDoubleFormat(UnitConverter
											.getConvertedWeight(mHistoryRecordResponse
													.getWeightBeforePregnancy()) / 1000)),
									Gravity.CENTER,
									Utils.isZHLanguage()? LinearLayout.HORIZONTAL:LinearLayout.VERTICAL), headerWeightItemParams);
			// Shown as "0" when there is no measurement history.
			String weight = "0";
			if (CollectionUtil.isValidate(mHistoryRecordResponse.getHistory())) {
				weight = TextUtil.getDoubleFormat(UnitConverter
						.getConvertedWeight(mHistoryRecordResponse.getHistory().get(0)
								.getRecords().get(0)
								.getWeight()) / 1000);
			}
			this.addWeightView(
					createHeaderWeightItem(
							R.string.current_weight,
							Utils.isZHLanguage()?R.drawable.common_big_fillet_bg:R.drawable.common_small_fillet_bg,
							String.format(
									getResources().getString(
											GlobalSettings.isUnitImperial() ? R.string.weight_of_yourself_lb
													: R.string.weight_of_yourself_kg),
									weight), Gravity.CENTER,
									Utils.isZHLanguage()? LinearLayout.HORIZONTAL:LinearLayout.VERTICAL), headerWeightItemParams);
			this.addWeightView(
					createHeaderWeightItem(
							R.string.ideal_weight1,
							Utils.isZHLanguage()?R.drawable.common_big_fillet_bg:R.drawable.common_small_fillet_bg,
							String.format(
									getResources().getString(
											GlobalSettings.isUnitImperial() ? R.string.weight_of_yourself_lb
													: R.string.weight_of_yourself_kg),
									TextUtil.getDoubleFormat(UnitConverter
											.getConvertedWeight(mHistoryRecordResponse
													.getRecommendedWeightMean()) / 1000)),
									Gravity.CENTER,Utils.isZHLanguage()? LinearLayout.HORIZONTAL:LinearLayout.VERTICAL), headerWeightItemParams);
		} else {
			// Outside pregnancy a single goal-weight card is built with end, vertically centred
			// text and added with wrapping params.
			WeightTextLayout weightTL =createHeaderWeightItem(
							R.string.weight_of_yourself,
							R.drawable.common_big_fillet_bg,	
							String.format(
									getResources().getString(
											GlobalSettings.isUnitImperial() ? R.string.weight_of_yourself_lb
													: R.string.weight_of_yourself_kg),
									TextUtil.getDoubleFormat(UnitConverter
											.getConvertedWeight(mHistoryRecordResponse
													.getGoalWeight()) / 1000)),
									Gravity.END| Gravity.CENTER_VERTICAL,
									LinearLayout.HORIZONTAL);
			weightTL.setLayoutGravity(Gravity.RIGHT);
			this.addWeightView(weightTL, headerWeightItemParams2);
		}
	}
	
	/**
	 * Value text is red in pregnant mode and the main blue otherwise; the background id is handed
	 * to WeightTextLayout.setBackground as given.
	 */
	private WeightTextLayout createHeaderWeightItem(int titleId,
			int backgroudResid, String value,int gravity,int orientation) {
		WeightTextLayout weightTL = new WeightTextLayout(getContext());
		weightTL.setValue(titleId,value,getContext().getResources().getColor(isPregnant?R.color.red_color:R.color.main_blue_color));
		weightTL.setGravity(gravity);
		weightTL.setOrientation(orientation);
		weightTL.setBackground(backgroudResid);
		return weightTL;
	}
	/**
	 * Chooses between the cards and a tip. With the reference weight (pre-pregnancy or goal) above
	 * zero and history present, the cards are shown; with the weight but no history the no-weight
	 * tip appears; with no weight the tip asks for that weight.
	 */
	private void updateGoalTip() {
		if (isPregnant) {
			if (mHistoryRecordResponse.getWeightBeforePregnancy() > 0
					&& CollectionUtil.isValidate(mHistoryRecordResponse
							.getHistory())) {
				this.setGoalWeightEnable(true, -1);
			} else if (mHistoryRecordResponse.getWeightBeforePregnancy() > 0) {
				this.setGoalWeightEnable(false, R.string.no_weight_tip);
			} else {
				this.setGoalWeightEnable(false, R.string.no_pregnant_weight_tip);
			}
		} else {
			if (mHistoryRecordResponse.getGoalWeight() > 0
					&& CollectionUtil.isValidate(mHistoryRecordResponse
							.getHistory())) {
				this.setGoalWeightEnable(true, -1);
			} else if (mHistoryRecordResponse.getGoalWeight() > 0) {
				this.setGoalWeightEnable(false, R.string.no_weight_tip);
			} else {
				this.setGoalWeightEnable(false, R.string.no_goal_weight_tip);
			}
		}
	}
	
	public void addWeightView(View weightView,LinearLayout.LayoutParams params){
		weightContainerLL.addView(weightView, params);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the header's space in the layout while hidden.
	 */
	public void setHeaderVisiable(boolean isVisiable){
		findViewById(R.id.headerLayout).setVisibility(isVisiable ?View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Inflates the layout into this view, hides the header until data arrives, caches the child
	 * views and registers this class as the animator's listener.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.header_act_weight_history, this);
		
		setHeaderVisiable(false);
		textPhysiqueTitle  =(TextView) findViewById(R.id.textPhysiqueTtile);
		unitTV = (TextView) findViewById(R.id.unitTitle);
		distanceTV = (TextView) findViewById(R.id.distanceText);
		mCommonHealthStatusLayout = (CommonHealthStatusLayout) findViewById(R.id.healthStatusLL);
		weightContainerLL = (LinearLayout) findViewById(R.id.weightContainerLL);
		mCommonProgressTimeUtils = new CommonProgressTimeUtils();
		mCommonProgressTimeUtils.setmProgressChangedListener(this);
		
		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.stateLLBg).getLayoutParams();
		// The top margin becomes Utils.dp2px of -17 plus one pixel.
		mLayoutParams.topMargin = Utils.dp2px(getContext(), -17) + 1;
		findViewById(R.id.stateLLBg).setLayoutParams(mLayoutParams);
	}
	
	/**
	 * enable shows the distance line and cards and hides the tip; disable does the reverse. A
	 * tipText of zero or less, such as the -1 passed when enabling, keeps the current tip text.
	 */
	public void setGoalWeightEnable(boolean enable,int tipText){
		findViewById(R.id.distanceText).setVisibility(enable? View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.distanceValueLayout).setVisibility(enable? View.VISIBLE:View.INVISIBLE);
		findViewById(R.id.noGoalWieghtText).setVisibility(enable? View.INVISIBLE:View.VISIBLE);
		findViewById(R.id.weightContainerLL).setVisibility(!enable? View.INVISIBLE:View.VISIBLE);
		if(tipText > 0){
			((TextView)findViewById(R.id.noGoalWieghtText)).setText(tipText);
		}
	}

	@Override
	public void onChange(int progress) {
		this.setProgress(progress);
	}

	public void setDistanceText(int distanceText){
		distanceTV.setText(distanceText);
	}

	@Override
	public void setProgress(double progress) {
		mCommonHealthStatusLayout.setProgress(progress);
	}

	@Override
	public void setProgressColor(int color) {
		mCommonHealthStatusLayout.setProgressColor(color);
	}

	@Override
	public void setStatus(DataPointType dataPointType,
			ArrayList<Double> axis, ArrayList<String> state) {
		mCommonHealthStatusLayout.setStatus(dataPointType, axis, state);
	}

	@Override
	public void setBounds(DataPointType dataPointType,
			ArrayList<Double> param, boolean isDrawValues) {
		mCommonHealthStatusLayout.setBounds(dataPointType, param, isDrawValues);
	}

	@Override
	public void setBoundsVisiable(boolean visiable) {
		mCommonHealthStatusLayout.setBoundsVisiable(visiable);
	}

	@Override
	public void setCrossLineOfProgress(
			DataPointType dataPointType, ArrayList<Double> param,
			boolean isDrawValues) {
		mCommonHealthStatusLayout.setCrossLineOfProgress(dataPointType,param,isDrawValues);
	}

	@Override
	public void setUnit(String unit) {
		unitTV.setText(unit);
	}
	
	public void setUnitVisiable(boolean visiable){
		unitTV.setVisibility(visiable ? View.VISIBLE :View.INVISIBLE);
	}

	/**
	 * The interface form always passes isAnim as false.
	 */
	@Override
	public void setValueText(String value, int color,int leftMargin) {
		setValueText(false, value, color, leftMargin);
	}
	
	public void setValueText(boolean isAnim, String value, int color,int leftMargin) {
		mCommonHealthStatusLayout.setValueText(isAnim, value, color,leftMargin);
	}





	@Override
	public void setValueMaxProgress(boolean isAbsAddress, double value,
			float valueMaxCount, String valueMaxProgress) {
		mCommonHealthStatusLayout.setValueMaxProgress(isAbsAddress, value, valueMaxCount, valueMaxProgress);
		
	}

	@Override
	public void setProgressListener(NewProgressBar.ProgressListener l) {
		mCommonHealthStatusLayout.setProgressListener(l);
		
	}

	
	
	
}
