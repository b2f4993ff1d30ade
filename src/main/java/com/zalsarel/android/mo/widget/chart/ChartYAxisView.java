/*
 * Draws a vertical axis line on the view's right edge and, to its left, right-aligned value labels
 * for each tick in param. setDataResource stores the ticks, the full value set used for width, and
 * the type that drives formatting. It also takes the vertical range from the ticks' min and max.
 * onMeasure sets the width to the widest formatted value in the full set plus 5dp, and onDraw maps
 * each tick to a Y position through CurveDataUtils.getRelativeValue over that range and the view
 * height.
 */
package com.zalsarel.android.mo.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CurveDataUtils;
import com.zalsarel.android.mo.util.MesureViewUtils;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;

/**
 * 描述: 绘制Y轴座标值的View
 */
public class ChartYAxisView extends View {

    /**
     * 刻度值的颜色
     */
    private int textColor = Color.GRAY;

    /**
     * 刻度值的大小
     */
    private float textSize;

    /**
     * 画布宽度
     */
    private int width;

    /**
     * 画布高度
     */
    private int height;

    /**
     * 字体画笔
     */
    private Paint textPaint;

    /**
     * 线条画笔
     */
    private Paint mLinePaint;

    /**
     * 用于画Y轴的数值集合
     */
    private double[] param;
    
    /**
     * 用于测量空间大小的数值集合
     */
    private double[] allPoint;
    
    /**
     * 内边距
     */
    private int boundsPadding;
    
    /**
     * 线条的宽度
     */
    private float lineWidth;
    
    /**
     * Range passed to getRelativeValue for every label; set only in setDataResource from the tick
     * values, not from allPoint.
     */
    private double maxValue;

	private double minValue;
	
	/**
	 * Selects how values are formatted for display and for width measurement.
	 */
	private DataPoint.DataPointType dataPointType;
	
    public ChartYAxisView(Context context) {
        this(context, null);
    }

    public ChartYAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ChartView);
        textColor = array.getColor(3, Color.GRAY);
        lineWidth = array.getDimension(8, 1);
        textSize = array.getDimension(6, 0);
        boundsPadding = (int) array.getDimension(10, 20);
        array.recycle();
        
        textPaint = new Paint();
        
        // 字体画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Align.LEFT);
        
        // 线画笔
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Style.FILL);
        mLinePaint.setColor(textColor);
        mLinePaint.setStrokeWidth(lineWidth);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	if(width == 0){
    		width = getWidth();
    	}
    	if(height ==0){
    		height = getHeight();
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        
        if(param != null){
        	// Width comes from allPoint rather than the ticks, so the axis is sized for every
        	// value that can appear. ChartXAxisView uses the same measurement for its fallback
        	// offset.
        	width = (int) MesureViewUtils.mesureMaxLenText(dataPointType, allPoint, textPaint) + Utils.dp2px(getContext(), 5);
        }
        
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(param != null && allPoint != null){
        	
        	// 画线
        	float startX = 0;
        	float startY = 0;
        	float stopX = 0;
        	float stopY = height;
        	
        	// The axis line runs the full height at x = width, the right edge of the view.
        	canvas.drawLine(width + startX, startY, width + stopX, stopY, mLinePaint);
        	
        	for (int i = 0; i < param.length; i++) {
        		float textWidth;
        	     float textHeight;
        	     String text = ChartDataHandle.getLatestMesureValue(dataPointType, param[i]);
        	     if(TextUtil.isValidate(text)){
        	    	 
        	    	 // A formatted zero and any text that fails TextUtil.isValidate both display
        	    	 // as "0.0".
        	    	 if(text.equals("0")){
        	    		 text = "0.0";
        	    	 }
        		     textWidth = MesureViewUtils.mesureTextBounds(textPaint,text)[0];
        		     textHeight = MesureViewUtils.mesureTextBounds(textPaint,text)[1];
        	     }else{
        	    	 // 无效值显示为0.0
        	    	 text = "0.0";
        		     textWidth = MesureViewUtils.mesureTextBounds(textPaint,text)[0];
        		     textHeight = MesureViewUtils.mesureTextBounds(textPaint,text)[1];
        	     }
        	     // Labels end 5dp left of the axis line, matching the 5dp added in onMeasure, so
        	     // the widest label starts near x = 0.
        	     float selfX = width-textWidth - Utils.dp2px(getContext(), 5);
        	     float selfY;
        	    	 // Adding half the text height centres the label vertically on its tick; a
        	    	 // 20px-tall label moves down 10px.
        	    	 selfY = (float) CurveDataUtils.getRelativeValue(maxValue, minValue, height,
 							param[i], boundsPadding, boundsPadding) + textHeight/2;
        		
        		canvas.drawText(text, selfX,selfY , textPaint);
			}
        } 
    }

    /**
     * 设置Y轴的数据集
     * @param param Y轴座标值数据集合
     * @param allYAxisValues 整个Y轴坐标值数组
     */
    public void setDataResource(DataPoint.DataPointType dataPointType,double[] param,double[] allYAxisValues){
    	this.param = param;
    	this.allPoint = allYAxisValues;
    	this.dataPointType = dataPointType;
    	
    	// The bounds come from the displayed ticks, formatted by Utils.getFormatValue. Only
    	// invalidate follows, so a change in label width is not re-measured here.
    	maxValue = Utils.getFormatValue(CurveDataUtils.getCalculateValue(param)[0]);
		minValue = Utils.getFormatValue(CurveDataUtils.getCalculateValue(param)[1]);
		
		
		invalidate();
    }
}
