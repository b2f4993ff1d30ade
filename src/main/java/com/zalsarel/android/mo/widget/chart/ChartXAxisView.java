/*
 * Draws the date labels under a chart and, optionally, a blue triangle with a gestational-weeks
 * caption beneath them. setDataResource stores the labels, finds the latest and earliest non-zero
 * dates, and records the widest Y-axis label width plus 30dp as a fallback X position. It then
 * asks for a new layout, so that onMeasure can size the height from the labels and the marker.
 * onDraw places each label by passing its date, that date range and the padding to
 * CurveDataUtils.getRelativeValue, then subtracting the result from the view width. drawPregnant
 * then draws the marker below the lowest label baseline.
 */
package com.zalsarel.android.mo.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.ChartXAxisPointData;
import com.zalsarel.android.mo.domain.dto.GestationalWeeksData;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.CurveDataUtils;
import com.zalsarel.android.mo.util.MesureViewUtils;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.Utils;

import java.util.ArrayList;

/**
 * 描述: 绘制X轴座标值的View,并根据日期计算X轴座标位置
 */
public class ChartXAxisView extends View {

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
     * Y轴最长刻度文字的宽度加上间距,孕周位置越界时作为X座标
     */
    private float xOffset = 0;

    /**
     * 字体画笔
     */
    private Paint textPaint;

    /**
     * 线条画笔
     */
    private Paint mLinePaint;

    /**
     * 孕周三角形及文字画笔
     */
    private Paint mTriangle;
    
    /**
     * 边距
     */
    private int boundsPadding;
    
    /**
     * 孕周三角形的边长
     */
    private int triangleSide;
    
	/**
	 * 画点画笔
	 */
	private Paint mCirclePaint;
	
	/**
	 * Labels longer than two characters are drawn tilted by this angle, and the sin(PI/6) terms in
	 * onMeasure and onDraw assume the same 30 degrees.
	 */
	private static final float ROTATE_ANGLE = 30f; 
    
    /**
     * X轴座标值数组
     */
    private ArrayList<ChartXAxisPointData> param;
    
    /**
     * 线条的宽度
     */
    private float lineWidth;
    
    /**
     * 最大日期
     */
    private long maxValues;
    
    /**
     * 最小日期
     */
    private long minValues;
    
    /**
     * When this is null, no marker is drawn and onMeasure adds no height for it.
     */
    private GestationalWeeksData mGestationalWeeksData;
    
    public ChartXAxisView(Context context) {
        this(context, null);
    }

    public ChartXAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Styleable values are read by raw index, so these numbers must match the order in
        // R.styleable.ChartView; with null attrs every default applies.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ChartView);
        textSize = array.getDimension(6, 0);
        textColor = array.getColor(3, Color.GRAY);
        lineWidth = array.getDimension(8, 1);
        boundsPadding = (int) array.getDimension(10, 20);
        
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
        
        // 孕周画笔
        mTriangle = new Paint();
        mTriangle.setAntiAlias(true);
        mTriangle.setStyle(Style.FILL);
        mTriangle.setTextSize(textSize);
        mTriangle.setColor(getResources().getColor(R.color.physique_report_blue));
        
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Style.FILL);
        mCirclePaint.setColor(getResources().getColor(R.color.physique_report_blue));
        
        // The triangle is equilateral with this side length, and both onMeasure and drawPregnant
        // derive its height from it.
        triangleSide = Utils.dp2px(getContext(), 10);
        array.recycle();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	// Keeps the size set in onMeasure and only falls back to the laid-out size when onMeasure
    	// left it at zero.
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
        
        // With labels present, the height from the spec is replaced by one computed from the text.
        // Only the first label's height is measured.
        if(CollectionUtil.isValidate(param)){
        	float[] bounds = MesureViewUtils.mesureTextBounds(textPaint,param.get(0).getDateString());
        	
        	// Room for rotated text is sized from the widest label. Only the first label's height
        	// is measured.
        	float maxWidth = MesureViewUtils.mesureMaxWidthText(param, textPaint);
        	
        	// Rotated text needs extra vertical room of maxWidth * sin 30°; for example, a 60px
        	// widest label adds 30px on top of the text height and 5dp.
        	if(MesureViewUtils.getTextMaxLen(param) > 2){
        		height = (int) (textPaint.getStrokeWidth() + bounds[1] + maxWidth * Math.sin((float) (Math.PI/6))+Utils.dp2px(getContext(), 5));
        	}else{
        		height = (int) (textPaint.getStrokeWidth() + bounds[1] + Utils.dp2px(getContext(), 5));
        	}
        }
        
        if(mGestationalWeeksData != null){
        	float[] bounds = MesureViewUtils.mesureTextBounds(mTriangle,mGestationalWeeksData.getGestationalWeeks());
        	// Room for the marker: triangle height (about 0.866 * side), caption height, and one
        	// more side length as a gap.
        	height += triangleSide * Math.cos((float) (Math.PI/6)) + bounds[1] + triangleSide;
        }
        
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
	    if(param != null){
	    	float topY = 0;
	    	for (int i = 0; i < param.size(); i++) {
				float[] bounds = MesureViewUtils.mesureTextBounds(textPaint,param.get(i).getDateString());
				// The offset returned by getRelativeValue for this date is subtracted from the
				// width. The label is then moved left by a quarter of its width (sin 30° / 2), so
				// a 40px label moves 10px.
				float startX = (float) (width - (CurveDataUtils.getRelativeValue(maxValues,
						minValues, width, param.get(i).getDate(),boundsPadding, boundsPadding)) 
						- bounds[0]*Math.sin((float) (Math.PI/6))/2);
				float startY = textPaint.getStrokeWidth() + bounds[1] + Utils.dp2px(getContext(), 5);
				
				if(param.get(i).getDateString().length() > 2){
					canvas.save();
					
					// Rotation pivots on the text start, so the baseline is lowered by half the
					// text width to keep the tilted label inside the view.
					startY += bounds[0]/2;

					// A label tilted 30° spans width * sin 60° horizontally; a 40px label covers
					// about 34.6px, so startX is clamped to width - 34.6 when it would overrun the
					// right edge.
					if(startX + bounds[0] * Math.sin((float) (Math.PI/3)) > width){
						startX = (float) (width - bounds[0] * Math.sin((float) (Math.PI/3)));
					}
					
					canvas.rotate(-ROTATE_ANGLE, startX, startY);
					canvas.drawText(param.get(i).getDateString(), startX, startY, textPaint);
					canvas.restore();
				}else{
					// Upright labels are pulled back so their right end meets the view edge.
					if(startX+bounds[0] > width){
						startX = width - bounds[0];
					}
					canvas.drawText(param.get(i).getDateString(), startX, startY, textPaint);
				}
				// topY ends as the lowest baseline of all labels, and the marker is drawn just
				// below it.
				topY = topY > startY? topY:startY;
			}
	    	
	    	drawPregnant(canvas,topY);
	    }
    }
    
    /**
     * 得到孕周文字的X座标,如果右端显示不下,则向左移动
     */
    private float getXGestationalText(float x,float width){
    	// Shifts the caption left so that it ends 3dp before the right edge, or clamps it to 0 on
    	// the left. It returns x unchanged when the text fits.
    	if(x + width > this.width){
    		x = this.width - width - Utils.dp2px(getContext(),3);
    	}else if (x < 0){
    		x = 0;
    	}
    	return x;
    }
    
    /**
     * 绘制当前的孕周值
     */
    private void drawPregnant(Canvas canvas,float height){
    	if(mGestationalWeeksData != null){
    		float x = (float) (width - (CurveDataUtils.getRelativeValue(maxValues,
					minValues, width, TimeUtil.getYearMonthDay(mGestationalWeeksData.getDate()),boundsPadding, boundsPadding)));
    		
    		// A date that maps to a negative X falls back to xOffset, which stays 0 until
    		// setDataResource has run.
    		if(x < 0){
    			x = xOffset;
    		}
    		
    		// A 2dp gap between the lowest label and the triangle tip.
    		height += Utils.dp2px(getContext(), 2);
    		Path path=new Path();
    		path.moveTo(x,height);
    		// Tip at (x, height) points up, and the base corners sit side/2 either side of x, at
    		// side * cos 30° below the tip.
    		path.lineTo(x - (float)(triangleSide*Math.sin((float) (Math.PI/6))), (float)(triangleSide*Math.cos((float) (Math.PI/6))) + height);
    		path.lineTo((float)(triangleSide*Math.sin((float) (Math.PI/6))) + x,(float)(triangleSide*Math.cos((float) (Math.PI/6))) + height);
    		path.close();
    		canvas.drawPath(path, mTriangle);
    		
    		String gestationalWeeks = mGestationalWeeksData.getGestationalWeeks();
    		float[] bounds = MesureViewUtils.mesureTextBounds(mTriangle,gestationalWeeks);
    		
    		// The caption is centred on x, then clamped. Its baseline sits one text height below
    		// the triangle base.
    		canvas.drawText(gestationalWeeks, getXGestationalText(x - bounds[0]/2,bounds[0]), (float)(triangleSide*Math.cos((float) (Math.PI/6))) + height + bounds[1], mTriangle);
    	}
    }
    
	/**
	 * This only stores the data. The marker height and drawing appear after the next measure and
	 * draw, for example the pass that setDataResource requests.
	 */
	public void setGestationalWeeks(GestationalWeeksData mGestationalWeeksData) {
		this.mGestationalWeeksData = mGestationalWeeksData;
	}  
    
    /**
     * 设置X轴的数据集
     * @param dataPointType 类型
     * @param param X轴坐标值数据集合
     * @param allYAxisValues 整个Y轴坐标值数组
     */
    public void setDataResource(DataPoint.DataPointType dataPointType,ArrayList<ChartXAxisPointData> param,double[] allYAxisValues){
    	this.param = param;
    	// 得到Y轴最长刻度文字的宽度
    	xOffset = MesureViewUtils.mesureMaxLenText(dataPointType, allYAxisValues, textPaint) + Utils.dp2px(getContext(), 30);
    	
		// When every date is equal, the minimum becomes 0, so the range runs from that date down
		// to zero.
		maxValues = CalculateValue()[0];
		minValues = CalculateValue()[1];
		minValues = maxValues == minValues? 0:minValues;
		// The height follows the labels, so they are measured again.
		requestLayout();
		invalidate();
    }
    
    
	/**
	 * Returns {latest, earliest} among non-zero dates. For dates {0, 100, 50} that gives {100,
	 * 50}. A list with only zero dates gives {0, 0}, as does an empty or null list, since the
	 * array stays at its default.
	 */
	private long[] CalculateValue() {

		long[] calculateVaues = new long[2];
		if (CollectionUtil.isValidate(param)) {
			int len = param.size();

			long maxValue = 0; // 获取最大的值
			long minValue = Long.MAX_VALUE; // 获取最小的值

			for (int i = 0; i < len; i++) {
				if (param.get(i).getDate() != 0 )  {
					if (param.get(i).getDate() > maxValue) {
						maxValue = param.get(i).getDate();
					}
					if (param.get(i).getDate() < minValue) {
						minValue = param.get(i).getDate();
					}
				}
			}

			if((minValue) == Long.MAX_VALUE){
				minValue = 0;
			}
				calculateVaues[0] = maxValue;
				calculateVaues[1] = minValue;
				
				return calculateVaues;
		}
		return calculateVaues;
	}
}
