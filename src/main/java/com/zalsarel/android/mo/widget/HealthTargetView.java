package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.framework.UnitConverter;

/**
 * 体征报告健康指标项
 * 
 * @ClassName: HealthTargetView
 */
public class HealthTargetView extends FrameLayout {
    // 体脂率
    private HealthTargetItemView bfpView;
    // BMI
    private HealthTargetItemView bmiView;
    // 基础代谢
    private HealthTargetItemView metabolismView;
    // 肌肉
    private HealthTargetItemView muscleView;
    // 水份
    private HealthTargetItemView waterView;
    // 骨骼
    private HealthTargetItemView boneView;
    
    private boolean mIsPregnantState;

    public HealthTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HealthTargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public HealthTargetView(Context context) {
        super(context);
        initView(context,null);
    }

    /**
     * setData reads the weighed and visitor flags, so set them before any set...Data call, or the
     * placeholders show.
     */
    public void setWeighted(boolean isWeighted) {
        bfpView.setWeighted(isWeighted);
        bmiView.setWeighted(isWeighted);
        metabolismView.setWeighted(isWeighted);
        muscleView.setWeighted(isWeighted);
        waterView.setWeighted(isWeighted);
        boneView.setWeighted(isWeighted);
    }
    
    public void setVistorMode(boolean isVistorMode) {
        bfpView.setVistorMode(isVistorMode);
        bmiView.setVistorMode(isVistorMode);
        metabolismView.setVistorMode(isVistorMode);
        muscleView.setVistorMode(isVistorMode);
        waterView.setVistorMode(isVistorMode);
        boneView.setVistorMode(isVistorMode);
    }
    
    private void initView(Context context,AttributeSet attrs) {
        LayoutInflater inflater =  LayoutInflater.from(context);
        inflater.inflate(R.layout.health_target_view, this);
        // 体脂率
        bfpView = (HealthTargetItemView) findViewById(R.id.bfpView);
        // BMI
        bmiView = (HealthTargetItemView) findViewById(R.id.bmiView);
        // 基础代谢
        metabolismView = (HealthTargetItemView) findViewById(R.id.metabolismView);
        // 肌肉
        muscleView = (HealthTargetItemView) findViewById(R.id.muscleView);
        // 水份
        waterView = (HealthTargetItemView) findViewById(R.id.waterView);
        // 骨骼
        boneView = (HealthTargetItemView) findViewById(R.id.boneView);
    }

    /**
     * The listener is not set on this container itself; all six items receive it. Each item's tag
     * is its type name: the layout gives the fixed ones, setBfpData the body fat item's.
     */
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        bfpView.setOnClickListener(l);
        bmiView.setOnClickListener(l);
        metabolismView.setOnClickListener(l);
        muscleView.setOnClickListener(l);
        waterView.setOnClickListener(l);
        boneView.setOnClickListener(l);
    }
    
    /**
     * 
     *  设置是否是孕期状态
     * 
     * @Title: setIsPhysicalState 
     * @param isPinnger 是否孕期状态
     * @return void
     */
    public void setIsPhysicalState(boolean isPinnger) {
    	// Pregnant state hides the middle and bottom rows. The flag is stored and only passed on
    	// by setBfpData and setBmiData, so call this first.
    	mIsPregnantState = isPinnger;
    	if(isPinnger) {
    		findViewById(R.id.middleLayout).setVisibility(View.GONE);
    		findViewById(R.id.bottomLayout).setVisibility(View.GONE);
    	}else {
    		findViewById(R.id.middleLayout).setVisibility(View.VISIBLE);
    		findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 设置体脂率数据
     * 
     * @Title: setBfpData 
     * @param isnState 是否异常
     * @param value 值
     * @param progress 进度
     * @param type 类型
     * @param mHealthStatus 健康状态
     * @param mRangeReference 范围值
     * @param isPlayAnimation 是否需要动画
     * @param unit 单位
     * @return void
     */
    public void setBfpData(boolean isnState,String value,double progress,DataPoint.DataPointType type,
			HealthStatus mHealthStatus, DTOLatestMeasurement.RangeReference mRangeReference, boolean isPlayAnimation,
			String unit) {
		// The tag is the DataPointType name, so a click listener can tell which type was tapped.
		bfpView.setTag(type.name());
		// The unit is set before setData here. Muscle and bone set it afterwards instead, from
		// UnitConverter's weight unit, which replaces any unit given in XML.
		bfpView.setUnit(unit);
        bfpView.setData(isnState, value, progress,mIsPregnantState, type, mHealthStatus, mRangeReference, isPlayAnimation);
    }

     /**
      * 设置BMI数据
      * 
      * @Title: setBmiData 
      * @param isnState 是否异常
      * @param value 值
      * @param progress 进度
      * @param type 类型
      * @param mHealthStatus 健康状态
      * @param mRangeReference 范围值
      * @param isPlayAnimation 是否需要动画
      * @return void
      */
     public void setBmiData(boolean isnState,String value,double progress,DataPoint.DataPointType type,HealthStatus mHealthStatus,DTOLatestMeasurement.RangeReference mRangeReference,boolean isPlayAnimation) {
         bmiView.setData(isnState, value, progress, mIsPregnantState, type, mHealthStatus, mRangeReference, isPlayAnimation);
     }

     /**
      * 设置基础代谢数据
      * 
      * @Title: setMetabolismData 
      * @param isnState 是否异常
      * @param value 值
      * @param progress 进度
      * @param type 类型
      * @param mHealthStatus 健康状态
      * @param mRangeReference 范围值
      * @param isPlayAnimation 是否需要动画
      * @return void
      */
     public void setMetabolismData(boolean isnState,String value,double progress,DataPoint.DataPointType type, HealthStatus mHealthStatus, DTOLatestMeasurement.RangeReference mRangeReference, boolean isPlayAnimation) {
         // Metabolism, muscle, water and bone always use the non-pregnant overload, whatever
         // mIsPregnantState is.
         metabolismView.setData(isnState, value, progress, type, mHealthStatus, mRangeReference, isPlayAnimation);
     }

     /**
      * 设置肌肉数据
      * 
      * @Title: setMuscleData 
      * @param isnState 是否异常
      * @param value 值
      * @param progress 进度
      * @param type 类型
      * @param mHealthStatus 健康状态
      * @param mRangeReference 范围值
      * @param isPlayAnimation 是否需要动画
      * @return void
      */
     public void setMuscleData(boolean isnState,String value,double progress,DataPoint.DataPointType type,HealthStatus mHealthStatus,DTOLatestMeasurement.RangeReference mRangeReference,boolean isPlayAnimation) {
         muscleView.setData(isnState, value, progress, type, mHealthStatus, mRangeReference, isPlayAnimation);
         // The weight unit follows UnitConverter, which matches the converted muscle bounds shown
         // in the scope text.
         muscleView.setUnit(getContext().getString(UnitConverter.getWeightUnit()));
     }

     /**
      * 设置水份数据
      * 
      * @Title: setWaterData 
      * @param isnState 是否异常
      * @param value 值
      * @param progress 进度
      * @param type 类型
      * @param mHealthStatus 健康状态
      * @param mRangeReference 范围值
      * @param isPlayAnimation 是否需要动画
      * @return void
      */
     public void setWaterData(boolean isnState,String value,double progress,DataPoint.DataPointType type,HealthStatus mHealthStatus,DTOLatestMeasurement.RangeReference mRangeReference,boolean isPlayAnimation) {
         waterView.setData(isnState, value, progress, type, mHealthStatus, mRangeReference, isPlayAnimation);
     }

     /**
      * 设置骨骼数据
      * 
      * @Title: setBoneData 
      * @param isnState 是否异常
      * @param value 值
      * @param progress 进度
      * @param type 类型
      * @param mHealthStatus 健康状态
      * @param mRangeReference 范围值
      * @param isPlayAnimation 是否需要动画
      * @return void
      */
     public void setBoneData(boolean isnState,String value,double progress,DataPoint.DataPointType type,HealthStatus mHealthStatus,DTOLatestMeasurement.RangeReference mRangeReference,boolean isPlayAnimation) {
         boneView.setData(isnState, value, progress, type, mHealthStatus, mRangeReference, isPlayAnimation);
         // Same as muscle: the unit comes from UnitConverter, matching the converted bone lower
         // bound.
         boneView.setUnit(getContext().getString(UnitConverter.getWeightUnit()));
     }
}
