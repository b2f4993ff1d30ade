/*
 * Shows one health indicator of a body report as a clickable item with a name, value, unit,
 * reference range, status text and a progress bar. initView inflates the layout, reads the name
 * and unit from XML attributes, and registers the item as the progress listener of a
 * CommonProgressTimeUtils, whose onChange callbacks move the bar. Callers set the weighted and
 * visitor flags before setData, because setData reads them to choose between a zeroed placeholder
 * and the real value, status and range. setData then picks the title, sets the bar's target and
 * can start the animation.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.util.CommonProgressTimeUtils;
import com.zalsarel.android.mo.util.TextUtil;

/**
 * 体征报告健康指标项
 */
public class HealthTargetItemView extends FrameLayout implements CommonProgressTimeUtils.ProgressChangedListener {
    // 进度条
    private NewProgressBar mProgressBar;
    // 健康指标名称
    private TextView healthTargetNameText;
    // 单位
    private TextView unitText;
    // 卡路里
    private TextView kcalText;
    // 值
    private TextView valueText;
    // 范围
    private TextView scopeText;
    // 健康状态
    private TextView healthStateText;

    /**
     * Taken from the healthTargetName attribute in initView and stays null without it; setData
     * shows it again whenever neither pregnant-state title applies.
     */
    private String healthName;
    
    private CommonProgressTimeUtils mCommonProgressTimeUtils;
    
    private Context context;
    
    /**
     * If this and isVistorMode are both false, setData shows the zeroed placeholder instead of the
     * measurement.
     */
    private boolean isWeighted = false; // 是否已经称重
    
    private boolean isVistorMode = false; // 是否是访客
    
    public HealthTargetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HealthTargetItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public HealthTargetItemView(Context context) {
        super(context);
        initView(context,null);
    }

    public void setWeighted(boolean isWeighted) {
		this.isWeighted = isWeighted;
	}
    
    public void setVistorMode(boolean isVistorMode) {
		this.isVistorMode = isVistorMode;
	}

	/**
	 * The one-argument constructor passes null attrs here, so the attribute lookups below must
	 * tolerate a missing attribute set.
	 */
	private void initView(Context context,AttributeSet attrs) {
    	setClickable(true);
    	this.context = context;
        LayoutInflater inflater =  LayoutInflater.from(context);
        inflater.inflate(R.layout.health_target_itemview, this);
        mProgressBar = (NewProgressBar) findViewById(R.id.mProgressBar);
        healthTargetNameText = (TextView) findViewById(R.id.targetNameText);
        unitText = (TextView) findViewById(R.id.unitText);
        kcalText = (TextView) findViewById(R.id.kcalText);
        valueText = (TextView) findViewById(R.id.valueText);
        scopeText = (TextView) findViewById(R.id.scopeText);
        healthStateText = (TextView)findViewById(R.id.healthStateText);
        
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.attribute_physiqueReport);
        if(mTypedArray.hasValue(R.styleable.attribute_physiqueReport_healthTargetName)) {
        	healthName = mTypedArray.getString(R.styleable.attribute_physiqueReport_healthTargetName);
        	healthTargetNameText.setText(healthName);
        }
        if(mTypedArray.hasValue(R.styleable.attribute_physiqueReport_healthTargetUnit)) {
        	unitText.setText(mTypedArray.getString(R.styleable.attribute_physiqueReport_healthTargetUnit));
        	// The same unit string goes into both unitText and kcalText; setUnit later changes
        	// only unitText.
        	kcalText.setText(mTypedArray.getString(R.styleable.attribute_physiqueReport_healthTargetUnit));
        	
        }
        mProgressBar.setProgressColor(getResources().getColor(R.color.main_blue_color));
        // Recycled only after every attribute read above, since the TypedArray must not be read
        // after recycle.
        mTypedArray.recycle();
        
        mCommonProgressTimeUtils = new CommonProgressTimeUtils();
        // This item receives the animation's progress updates in onChange; startCartoom in setData
        // relies on this registration.
        mCommonProgressTimeUtils.setmProgressChangedListener(this);
    }

    public void setUnit(String unit) {
        unitText.setText(unit);
    }
    
    /**
     * 
     *  设置数据
     * 
     * @Title: setData 
     * @param isnState 是否异常
     * @param value 值
     * @param progress 进度
     * @param isPregnantState 是否怀孕状态
     * @param type 类型
     * @param mHealthStatus 健康状态
     * @param mRangeReference 范围值
     * @param isPlayAnimation 是否需要动画
     * @return void
     */
    public void setData(boolean isnState,String value,double progress,boolean isPregnantState,DataPoint.DataPointType type,HealthStatus mHealthStatus,DTOLatestMeasurement.RangeReference mRangeReference,boolean isPlayAnimation) {
        
    	// Under global settings these four types hide status and range and recolour the caller's
    	// HealthStatus to main blue. Nothing in this view sets the two texts visible again, so
    	// they stay hidden on later calls.
    	if(GlobalSettings.isGlobal()) {
    		switch(type) {
    		case BODY_BONE:
    		case BODY_WATER:
    		case BODY_MUSCLE:
    		case BASAL_METABOLISM: // 基础代谢
    			healthStateText.setVisibility(View.INVISIBLE);
    			scopeText.setVisibility(View.INVISIBLE);
    			if(mHealthStatus != null) {
    				mHealthStatus.setColorId(R.color.main_blue_color);
    			}
    			break;
    		}
    	}
    	
    	
    	// Placeholder branch: value "0.0", blue bar, empty gray status with no icon and range
    	// "0~0", whatever data was passed.
    	if(!isWeighted && !isVistorMode) {
    		valueText.setText("0.0");
    		mProgressBar.setProgressColor(context.getResources().getColor(R.color.main_blue_color));
    		healthStateText.setTextColor(context.getResources().getColor(R.color.physique_report_light_gray));
    		healthStateText.setText("");
			healthStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    		scopeText.setText(String.format(context.getString(R.string.health_scope), "0~0"));
    	} else {
    	// Values that fail TextUtil.isValidate are shown as the default symbol.
    	valueText.setText(TextUtil.isValidate(value) ? value : context.getString(R.string.default_symbol));
    	// A normal reading takes its text and colour from mHealthStatus, so it must be non-null
    	// here; an abnormal one shows only the abnormal icon in blue, with no text.
    	if(!isnState) {
    	    healthStateText.setText(mHealthStatus.getText());
            healthStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    		mProgressBar.setProgressColor(context.getResources().getColor(mHealthStatus.getColor()));
            healthStateText.setTextColor(context.getResources().getColor(mHealthStatus.getColor()));
    	}else {
    		mProgressBar.setProgressColor(context.getResources().getColor(R.color.main_blue_color));
    		healthStateText.setTextColor(context.getResources().getColor(R.color.main_blue_color));
    		healthStateText.setText("");
    		healthStateText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.home_abnormal_icon),null,null,null);
    	}
    	
    	// Builds the range text for the health_scope format; without a reference the default
    	// symbol fills it.
    	if(mRangeReference != null) {
    	    Double mRegerenceValueStart = 0d,mRegerenceValueEnd = 0d;
    	    String content = "";
    	    switch(type) {
    	        case BODY_MUSCLE:
                    // Muscle bounds go through the weight unit converter and are then divided by
                    // 1000, e.g. a converted 42000 becomes 42.0 in the range.
                    mRegerenceValueStart = UnitConverter.getConvertedWeight(mRangeReference.getLower()) / 1000.0;
                    mRegerenceValueEnd = UnitConverter.getConvertedWeight(mRangeReference.getUpper()) / 1000.0;
    	            content = TextUtil.getDoubleFormat(mRegerenceValueStart) + "~" + 
                            TextUtil.getDoubleFormat(mRegerenceValueEnd);
    	            break;
    	        case BODY_BONE:
    	            mRegerenceValueStart = UnitConverter.getConvertedWeight(mRangeReference.getLower()) / 1000.0;
    	            // Bone shows only a lower bound, e.g. ">=2.5", using the same conversion as
    	            // muscle.
    	            content = ">=" + TextUtil.getDoubleFormat(mRegerenceValueStart);
    	            break;
    	        case BASAL_METABOLISM:
    	            // 基础能量代谢，不保留小数
    	            mRegerenceValueStart = mRangeReference.getLower();
                    mRegerenceValueEnd = mRangeReference.getUpper();
                    // The metabolism range is formatted with zero decimals, unlike the other
                    // types.
                    content = TextUtil.getDoubleFormat(mRegerenceValueStart,0) + "~" + TextUtil.getDoubleFormat(mRegerenceValueEnd,0);
    	            break;
    	        case FETAL_WEIGHT:
    	        case BMI:
    	        case BFP:
    	        case BODY_WATER:
    	            // These types show the reference bounds without conversion.
    	            mRegerenceValueStart = mRangeReference.getLower();
    	            mRegerenceValueEnd = mRangeReference.getUpper();
    	            content = TextUtil.getDoubleFormat(mRegerenceValueStart) + "~" +
                            TextUtil.getDoubleFormat(mRegerenceValueEnd);
    	            break;
    	        // Any other type shows the default symbol as its range.
    	        default:
                    content = context.getString(R.string.default_symbol);
    	            break;
    	    }
    	    scopeText.setText(String.format(context.getString(R.string.health_scope), content));
    	}else {
    	    scopeText.setText(String.format(context.getString(R.string.health_scope), context.getString(R.string.default_symbol)));
    	}
    	}
		
		
		// In pregnant state, a fetal-weight or BMI reading replaces the XML name; any other case
		// restores healthName.
		if(isPregnantState && type == DataPoint.DataPointType.FETAL_WEIGHT) { // 上次称重是胎儿体重的时候
			healthTargetNameText.setText(R.string.physique_report_baby_estimating_weight);
		} else if(isPregnantState && type == DataPoint.DataPointType.BMI) { // 上次称重是BMI的时候
			healthTargetNameText.setText(R.string.title_bmi);
		} else {
			healthTargetNameText.setText(healthName);
		}
		
		// Clears the bar before the new maximum is set, so an animation starts from zero.
		mProgressBar.setProgress(0.0);
		// The default symbol is turned into "0" so Double.valueOf below gets a number, e.g.
		// default symbol → "0" → 0.0.
		if(value.equals(getContext().getString(R.string.default_symbol))) {
			value = "0";
		}
		mProgressBar.setValueMaxProgress(false, Double.valueOf(value), progress,
				value);
		// The animation helper counts up to progress and reports each step through onChange.
		mCommonProgressTimeUtils.setmMaxProgress(progress);
		// Without the animation, nothing here moves the bar past the zero it was reset to.
		if(isPlayAnimation)
			mCommonProgressTimeUtils.startCartoom();
        
    }
    
    // 非孕期状态调用
    public void setData(boolean isnState,String value,double progress,DataPoint.DataPointType type,HealthStatus mHealthStatus,DTOLatestMeasurement.RangeReference mRangeReference,boolean isPlayAnimation) {
    	// Passes false for pregnant state, so the title is always healthName.
    	setData(isnState,value,progress,false,type,mHealthStatus,mRangeReference,isPlayAnimation);
    }
    
	@Override
	public void onChange(int progress) {
		// Called by the animation helper with each intermediate value while the bar grows toward
		// the target.
		mProgressBar.setProgress(progress);
	}

}
