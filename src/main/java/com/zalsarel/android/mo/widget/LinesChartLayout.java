/*
 * Lays out two bar charts, one for weight and one for either body fat or fetal weight, each with a
 * title and a floating bubble showing the change at its latest point. setDataResource picks units
 * and titles from the pregnancy and percentage flags, records the point types, then passes the
 * lists to the two LinesHolderView children. Each child calls updatePointLocation while drawing,
 * and that callback moves and fills the matching bubble. Clicks on either chart go to one listener
 * held here, and updateEmptyGUI switches between the charts and an empty placeholder.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;

import java.util.List;

public class LinesChartLayout extends LinearLayout implements LinesHolderView.ICurveListener {

	private LinesHolderView weightCurve;
	private LinesHolderView bfpOrFetalCurve;

	private Animation bubbleOutAnim;
	private Animation bubbleInAnim;
	private Animation bubbleReductAnim;

	private View.OnClickListener listener;

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	private TextView weightBubbleText;
	private TextView bfpOrFetalBubbleText;
	private TextView mWeightTitle;
	private TextView mBfpTitle;

	private ViewGroup mLinesGroup;
	private ViewGroup mEmptyGroup;

	private Context mContext;

	/**
	 * Saved by setDataResource and read when the charts report point positions, so bubbles format
	 * values by the most recently passed types.
	 */
	private DataPoint.DataPointType weightPointType;
	private DataPoint.DataPointType bfpPointType;

	public LinesChartLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LinesChartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LinesChartLayout(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.widget_home_linechart,
				this);

		mLinesGroup = (ViewGroup) findViewById(R.id.mLinesGroup);
		mEmptyGroup = (ViewGroup) findViewById(R.id.mEmptyGroup);
		weightCurve = (LinesHolderView) findViewById(R.id.weightCurve);
		bfpOrFetalCurve = (LinesHolderView) findViewById(R.id.bfpOrFetalCurve);
		weightBubbleText = (TextView) findViewById(R.id.weightBubbleText);
		bfpOrFetalBubbleText = (TextView) findViewById(R.id.bfpOrFetalBubbleText);
		mWeightTitle = (TextView) findViewById(R.id.mWeightTitle);
		mBfpTitle = (TextView) findViewById(R.id.mBfpTitle);

		weightCurve.setICurveListener(this);
		bfpOrFetalCurve.setICurveListener(this);

		weightCurve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		bfpOrFetalCurve.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// The weight chart's tag is fixed here. The other chart's tag is set in setDataResource
		// because its type varies.
		weightCurve.setTag(DataPoint.DataPointType.WEIGHT.name());

		bubbleOutAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.bubble_out);
		bubbleInAnim = AnimationUtils.loadAnimation(mContext, R.anim.bubble_in);
		bubbleReductAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.bubble_reduct);
	}

	public void setDataResource(boolean isPregnantState,
			boolean isBabyPercentage,
			DataPoint.DataPointType weightPointType,
			DataPoint.DataPointType bfpPointType,
			List<Double> latestWeightList,
			List<Double> latestBfpOrFetalWeightList) {

		this.weightPointType = weightPointType;
		this.bfpPointType = bfpPointType;

		// Unit for the second title: pound or gram by the global unit setting. During pregnancy
		// with a non-empty fetal list, it is replaced by a unit chosen from the list's first
		// value.
		String unit = "";
		if (GlobalSettings.isUnitImperial()) {
			unit = getContext().getString(R.string.unit_lb);
		} else {
			unit = getContext().getString(R.string.unit_g);
		}
		if (isPregnantState && CollectionUtil.isValidate(latestBfpOrFetalWeightList)) {
			// 胎重区分斤两 g
			unit = ChartDataHandle.getBabyWeightUnit(latestBfpOrFetalWeightList.get(0).doubleValue());
		}

		bfpOrFetalCurve.setTag(bfpPointType.name());
		// The weight title shows pounds or kilograms, independent of the unit chosen above.
		showSpannableDataChangeText(
				mWeightTitle,
				ResourceReader.trans(R.string.home_weight_unit),
				GlobalSettings.isUnitImperial() ? getContext().getString(R.string.unit_lb)
						: getContext().getString(R.string.unit_kg));

		if (isPregnantState) {
			showSpannableDataChangeText(mBfpTitle,
					ResourceReader.trans(R.string.home_fetal_unit), unit);
		} else {
			// Outside pregnancy the second title shows percent, labelled either as baby percentage
			// or as body-fat percentage.
			if (isBabyPercentage) {
				showSpannableDataChangeText(mBfpTitle,
						ResourceReader.trans(R.string.baby_percentage), "%");
			} else {
				showSpannableDataChangeText(mBfpTitle,
						ResourceReader.trans(R.string.home_bfp_unit), "%");
			}
		}
		weightCurve.setDataResource(latestWeightList);
		bfpOrFetalCurve.setDataResource(latestBfpOrFetalWeightList);
	}

	private static void showSpannableDataChangeText(TextView view,
			String dataType, String unit) {
		// The span starts one past the label, skipping the space, so only the unit is greyed. For
		// label Weight and unit kg, characters 7 to 9 take the colour.
		SpannableString ss = new SpannableString(dataType + " " + unit);
		ss.setSpan(new ForegroundColorSpan(ResourceReader
				.transColor(R.color.physique_report_light_gray)), dataType
				.length() + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(ss);
	}

	public void updateEmptyGUI(boolean isEmpty) {
		// An empty state hides the charts and their titles and pins content to the top with 10 dp
		// bottom padding. With data they show, centred, with 5 dp.
		if (isEmpty) {
			mEmptyGroup.setVisibility(View.VISIBLE);
			mLinesGroup.setVisibility(View.GONE);
			findViewById(R.id.mLinesTitleGroup).setVisibility(View.GONE);
			setGravity(Gravity.TOP);
			setPadding(0, 0, 0, Utils.dp2px(getContext(), 10.0F));
		} else {
			mEmptyGroup.setVisibility(View.GONE);
			mLinesGroup.setVisibility(View.VISIBLE);
			findViewById(R.id.mLinesTitleGroup).setVisibility(View.VISIBLE);
			setGravity(Gravity.CENTER);
			setPadding(0, 0, 0, Utils.dp2px(getContext(), 5.0F));
		}
	}

	@Override
	public void updatePointLocation(View view, float x, float y,
			double differential, boolean isPointAbnormal) {

		// Dispatches on the reporting chart's id, so only the two charts found in init produce
		// bubbles.
		switch (view.getId()) {
		case R.id.weightCurve:
			// Weight changes are converted to the display unit before formatting.
			reviewText(weightBubbleText, x, y,
					UnitConverter.getConvertedWeight(differential),
					weightPointType, isPointAbnormal);
			break;
		case R.id.bfpOrFetalCurve:
			// 区分斤 lb 和g
			double newDifferential = differential;
			// Only the fetal change is a weight needing conversion; percentage changes pass
			// through unchanged.
			if (bfpPointType == DataPoint.DataPointType.FETAL_DELTA) {
				newDifferential = UnitConverter
						.getConvertedWeight(differential);
			}
			reviewText(bfpOrFetalBubbleText, x, y, newDifferential,
					bfpPointType, isPointAbnormal);
			break;
		default:
			break;
		}
	}

	private void reviewText(TextView text, float x, float y,
			double differential,
			DataPoint.DataPointType mDataPointType, boolean isAbnormal) {

		// The cast requires each bubble's parent to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text
				.getLayoutParams();

		params.leftMargin = (int) x;

		// The bubble's top sits 13 dp above the reported point, so it floats above the top of the
		// bar.
		params.topMargin = (int) (y - Utils.dp2px(mContext, 13.0F));

		text.setLayoutParams(params);
		text.setVisibility(View.VISIBLE);

		String currentValue = ChartDataHandle.getMesureValueByType(
				mDataPointType, differential);

		// When TextUtil rejects the formatted value, 0.0 is shown instead.
		if (!TextUtil.isValidate(currentValue)) {
			currentValue = "0.0";
		}

		if (!isAbnormal) {
			// Zero and positive changes get a plus sign, so a formatted 1.5 becomes +1.5.
			if (differential >= 0) {
				currentValue = "+" + currentValue;
			}
			text.setText(currentValue);
			text.setBackgroundResource(R.drawable.home_fg_bubble);
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		} else {
			// An abnormal point shows only the warning icon: the text is cleared, the background
			// becomes a colour and the icon sits on the left.
			text.setText("");
			text.setBackgroundColor(getContext().getResources().getColor(
					R.color.transent));
			text.setCompoundDrawablesWithIntrinsicBounds(getContext()
					.getResources()
					.getDrawable(R.drawable.home_abnormal_icon), null,
					null, null);
		}
	}
}
