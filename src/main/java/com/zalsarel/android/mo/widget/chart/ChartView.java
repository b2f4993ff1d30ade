/*
 * Draws a time-series line chart. It paints a background colour, a dashed grid, an optional
 * standard line (flat, or a curve built from reference averages), the data polyline, and a dot for
 * each data point. setDataSource stores the data and works out the value range and the date range,
 * then asks for a redraw. onDraw rebuilds the paints on every frame and draws the layers in a
 * fixed order. Each point's X is width minus CurveDataUtils.getRelativeValue of its date, and its
 * Y is getRelativeValue of its value. drawDataLine and the curve standard line share the
 * startX/startY/stopX/stopY fields, and each resets them before use.
 */
package com.zalsarel.android.mo.widget.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.ChartReferenceValues;
import com.zalsarel.android.mo.domain.dto.ChartReferencesData;
import com.zalsarel.android.mo.domain.dto.ChartValuesData;
import com.zalsarel.android.mo.domain.dto.ChartXAxisPointData;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.CurveDataUtils;
import com.zalsarel.android.mo.util.MesureViewUtils;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.Utils;

import java.util.ArrayList;

/**
 * @descrip 折线图
 * 
 */
@SuppressLint("DrawAllocation")
public class ChartView extends View {
    /**
     * Taken straight from the measure specs in onMeasure; every drawing step uses these two fields
     * as the canvas size.
     */
    private int width;
    private int height;

    /**
     * These paints are allocated in the constructors, but initPaint sets all of their properties
     * again on each draw.
     */
    private Paint mLinePaint;
    private Paint mCirclePaint;
    private Paint mBackgroundBrokenLinePaint;
    private Paint mStandardLinePaint;
    private Paint mStatusTextPaint;

    /**
     * Fill colour for the whole canvas; the attribute constructor reads it from styleable index 0.
     */
    private int mDefaultColor = Color.BLUE;
    private int mChartLineColor = Color.BLUE;
    private int backgroundBrokenLineColor = Color.GRAY;
    private int standardLineColor = Color.BLUE;
    /**
     * White works as a flag, not a real colour: while cicleColor is WHITE, each dot takes the
     * colour of its point's status instead.
     */
    private int cicleColor = Color.WHITE;

    private float backgroundBrokenLineWidth = 1f;
    private float standardWidth = 1;

    /**
     * Number of equal bands from top to bottom, so 4 gives 3 horizontal grid lines; the vertical
     * counterpart gives 7 bands and 6 vertical lines.
     */
    private int mVerticalEquallyCount = 4;
    private int mHorizontalEquallyCount = 7;

    /** 圆点半径 */
    private float radius = 3f;
    /**
     * Pixel text size for the status and value labels; the attribute constructor defaults it to 0.
     */
    private float mStatusTextSize = 15;

    /** 数据集合 */
    private ArrayList<ChartValuesData> mDataResource;
    /**
     * Reference averages used for the curve standard line; entries with an average of 0 or less
     * are skipped as gaps.
     */
    private ArrayList<ChartReferenceValues> mReferenceValues;
    /**
     * When its value is above 0, a flat standard line is drawn at that value; otherwise the curve
     * from mReferenceValues is used.
     */
    private ChartReferencesData reference;
    /**
     * Value range of the Y axis, formatted by Utils.getFormatValue in setDataSource; it is also
     * used to decide whether a standard line fits on the chart.
     */
    private double maxValue;
    private double minValue;
    /** 时间X轴最大点时间 */
    private long maxXAxisValue;
    /** 时间X轴最小点时间 */
    private long minXAxisValue;

    /**
     * Y轴上下预留空间
     */
    private int boundsPadding;
    /**
     * X轴左右预留空间
     */
    private int horizontalPadding;

    /**
     * A value of -1 means no earlier positive point has been seen yet, so the next positive point
     * only becomes the start and draws nothing.
     */
    private double startX = -1;
    private double stopX = 0;

    private double startY = -1;
    private double stopY = 0;

    /**
     * Holds the position of the current dot; calculateCiclePoint updates it only for points whose
     * value is positive.
     */
    private double circleX = 0;
    private double circleY = 0;

    /**
     * Passed to ChartDataHandle.getLatestMesureValue to format the average shown beside an
     * off-range standard line.
     */
    private DataPoint.DataPointType dataPointType;
    private boolean isDrawStandardLine = true;

    /**
     * Code-only constructor. It only allocates the paints, so colours and sizes keep their field
     * defaults and both paddings stay 0.
     */
    public ChartView(Context context) {
        super(context);
        mLinePaint = new Paint();
        mCirclePaint = new Paint();
        mBackgroundBrokenLinePaint = new Paint();
        mStandardLinePaint = new Paint();
        mStatusTextPaint = new Paint();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by their position in R.styleable.ChartView, so changing the
        // attribute order changes which value lands in which field.
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ChartView);
        mDefaultColor = mTypedArray.getColor(0, Color.BLUE);
        mChartLineColor = mTypedArray.getColor(1, Color.WHITE);
        backgroundBrokenLineColor = mTypedArray.getColor(11, Color.GRAY);
        standardLineColor = mTypedArray.getColor(2, Color.BLUE);
        backgroundBrokenLineWidth = mTypedArray.getDimension(7, 1);
        standardWidth = mTypedArray.getDimension(8, 2);
        boundsPadding = (int) mTypedArray.getDimension(10, 20);
        // The radius is cast to int, so a fractional dimension drops its fractional part; if the
        // attribute is missing the radius is 0 and dots are not visible.
        radius = (int) mTypedArray.getDimension(9, 0);
        mStatusTextSize = mTypedArray.getDimension(6, 0);
        mTypedArray.recycle();

        // The 25dp left/right inset is fixed in code and not read from attributes.
        horizontalPadding = Utils.dp2px(getContext(), 25);

        mLinePaint = new Paint();
        mCirclePaint = new Paint();
        mBackgroundBrokenLinePaint = new Paint();
        mStandardLinePaint = new Paint();
        mStatusTextPaint = new Paint();
    }

    /**
     * Called at the start of every onDraw. It restores the colours and stroke widths that
     * drawDataLine and drawCirclePoint change mid-frame, such as the standard paint being reused
     * for the dashed last segment.
     */
    private void initPaint() {
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(mChartLineColor);
        mLinePaint.setStrokeWidth(DEFAULT_LINE_WIDTH);

        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mBackgroundBrokenLinePaint.setAntiAlias(true);
        mBackgroundBrokenLinePaint.setStyle(Paint.Style.STROKE);
        mBackgroundBrokenLinePaint.setColor(backgroundBrokenLineColor);
        mBackgroundBrokenLinePaint.setStrokeWidth(backgroundBrokenLineWidth);
        // Dash pattern of 5px on, 5px off, with phase 1; the standard line below uses the same
        // pattern.
        mBackgroundBrokenLinePaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));

        mStandardLinePaint.setAntiAlias(true);
        mStandardLinePaint.setStyle(Paint.Style.STROKE);
        mStandardLinePaint.setColor(standardLineColor);
        mStandardLinePaint.setStrokeWidth(standardWidth);
        mStandardLinePaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));

        // The status text paint is replaced each frame, so only the settings made here and the
        // colours set later in the same draw take effect.
        mStatusTextPaint = new Paint();
        mStatusTextPaint.setAntiAlias(true);
        mStatusTextPaint.setStyle(Paint.Style.FILL);
        mStatusTextPaint.setTextSize(mStatusTextSize);
        mStatusTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the measure mode is, so a wrap_content parent gets
        // whatever size limit it passes down.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the standard line is drawn before the data line, because drawDataLine
        // re-colours mStandardLinePaint for its dashed final segment.
        super.onDraw(canvas);
        initPaint();
        // 背景色
        canvas.drawColor(mDefaultColor);
        // 背景虚线
        drawBackgroundLine(canvas);
        // 标准线
        if (isDrawStandardLine) {
            drawStandardLine(canvas);
        }
        // 数据线
        drawDataLine(canvas);
        // 标识点
        drawCirclePoint(canvas);
    }

    /**
     * 是否绘制标准线
     * @param isDrawStandardLine
     */
    public void setDrawStandardLine(boolean isDrawStandardLine) {
        this.isDrawStandardLine = isDrawStandardLine;
    }

    /**
     * Draws the dashed grid. Horizontal lines are spaced evenly in pixels when no real data
     * exists, and evenly in value between minValue and maxValue otherwise.
     */
    private void drawBackgroundLine(Canvas canvas) {
        // 初始化数据为空
        int realPointCount = CurveDataUtils.getRealDataCount(mDataResource);
        if (realPointCount == 0) {
            // 绘制横向虚线
            for (int i = 1; i < mVerticalEquallyCount; i++) {
                Path mPath = new Path();
                // Integer division happens before the multiply. For example, height 403 with 4
                // bands puts the lines at 100, 200 and 300.
                mPath.moveTo(0, height / mVerticalEquallyCount * i);
                mPath.lineTo(width, height / mVerticalEquallyCount * i);
                canvas.drawPath(mPath, mBackgroundBrokenLinePaint);
            }
        } else {
            // 横向虚线
            for (int i = 1; i < mVerticalEquallyCount; i++) {
                Path mPath = new Path();
                // 通过最大最小值算出虚线高度
                double y = minValue + (maxValue - minValue) / mVerticalEquallyCount * i;
                y = CurveDataUtils.getRelativeValue(maxValue, minValue, height, y, boundsPadding,
                        boundsPadding);
                mPath.moveTo(0, (float) y);
                mPath.lineTo(width, (float) y);
                canvas.drawPath(mPath, mBackgroundBrokenLinePaint);
            }
        }
        // 绘制竖直虚线
        for (int i = 1; i < mHorizontalEquallyCount; i++) {
            Path mPath = new Path();
            // Here the multiply comes first. With width 700 and 7 bands the lines fall at x = 100,
            // 200 … 600.
            mPath.moveTo(width * i / mHorizontalEquallyCount, height);
            mPath.lineTo(width * i / mHorizontalEquallyCount, 0);
            canvas.drawPath(mPath, mBackgroundBrokenLinePaint);
        }
    }

    /**
     * Joins positive points in order. A point with value 0 or less does not break the line:
     * boundsStartPoint keeps the last positive start, so for values [5, 0, 7] a segment joins the
     * 5 directly to the 7.
     */
    private void drawDataLine(Canvas canvas) {
        if (CollectionUtil.isValidate(mDataResource)) {
            startX = -1;
            stopX = 0;
            startY = -1;
            stopY = 0;
            for (int i = 0; i < mDataResource.size(); i++) {
                boundsStartPoint(i);
                ChartValuesData stopData = mDataResource.get(i);
                if (stopData.getValue() > 0) {
                    // Only the final entry is special: if it was not actually measured, it is
                    // joined with a dashed segment in the line colour instead of a solid one.
                    if (i == mDataResource.size() - 1) {
                        // 判读最后一个数据是否实际体测，不是则画虚线
                        if (stopData.isMesure()) {
                            // Covers the case where the last point is also the first positive one;
                            // the segment then has zero length.
                            if (startX == -1) {
                                startX = stopX;
                                startY = stopY;
                            }
                            canvas.drawLine((float) startX, (float) startY, (float) stopX,
                                    (float) stopY, mLinePaint);
                        } else {
                            mStandardLinePaint.setColor(mChartLineColor);
                            mStandardLinePaint.setStrokeWidth(DEFAULT_LINE_WIDTH);
                            if (startX == -1) {
                                startX = stopX;
                                startY = stopY;
                            }
                            Path mPath = new Path();
                            mPath.moveTo((float) startX, (float) startY);
                            // The dashed segment stops radius pixels short in X, leaving room for
                            // the hollow circle drawn at that point.
                            mPath.lineTo((float) (stopX - radius), (float) stopY);
                            canvas.drawPath(mPath, mStandardLinePaint);
                        }
                    } else {
                        // This start-only branch runs only when no earlier positive point exists.
                        // A positive first entry already sets startX in boundsStartPoint, so it
                        // draws a zero-length line instead.
                        if (startX == -1) {
                            startX = stopX;
                            startY = stopY;
                        } else {
                            canvas.drawLine((float) startX, (float) startY, (float) stopX,
                                    (float) stopY, mLinePaint);
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws one dot per positive value. The colour comes from the fixed cicleColor unless it is
     * WHITE; then the point's status colour is used, and main_blue_color if the point has no
     * status.
     */
    private void drawCirclePoint(Canvas canvas) {
        if (CollectionUtil.isValidate(mDataResource)) {
            circleX = 0;
            circleY = 0;
            for (int i = 0; i < mDataResource.size(); i++) {
                calculateCiclePoint(i);
                ChartValuesData stopData = mDataResource.get(i);
                if (stopData.getValue() > 0) {
                    if (cicleColor != Color.WHITE)
                        mCirclePaint.setColor(cicleColor);
                    else if (stopData.getStatus() != null) {
                        mCirclePaint.setColor(getContext().getResources().getColor(
                                stopData.getStatus().getColor()));
                    } else {
                        mCirclePaint.setColor(getContext().getResources().getColor(
                                R.color.main_blue_color));
                    }

                    if (i == mDataResource.size() - 1) {
                        // 判读最后一个数据是否实际体测，不是则画空心圆
                        if (stopData.isMesure()) {
                            canvas.drawCircle((float) circleX, (float) circleY, radius, mCirclePaint);
                        } else {
                            // A final, unmeasured point gets an 8px stroked ring instead of a
                            // filled dot. Because it is the last entry, the STROKE style only
                            // needs to last until initPaint resets it on the next frame.
                            mCirclePaint.setStyle(Paint.Style.STROKE);
                            mCirclePaint.setStrokeWidth(DEFAULT_LINE_WIDTH);
                            canvas.drawCircle((float) circleX, (float) circleY, radius, mCirclePaint);
                        }
                    } else {
                        canvas.drawCircle((float) circleX, (float) circleY, radius, mCirclePaint);
                    }
                }
            }
        }
    }

    /**
     * Picks a flat line at reference.getValue() when that value is positive, or the reference
     * curve otherwise; nothing is drawn without a reference.
     */
    private void drawStandardLine(Canvas canvas) {
        if (reference != null) {
            if (reference.getValue() > 0) {
                // 绘制直线标准线
                drawStandardLineOfStraightLine(canvas, reference.getStatus(), reference.getValue());
            } else {
                // 绘制曲线标准线
                drawStandardLineOfCurveLine(canvas);
            }
        }
    }

    /**
     * 获取最新的标准线
     * @return 最后一个平均值大于0的数据，没有则为null
     */
    private ChartReferenceValues getLatestReference(ArrayList<ChartReferenceValues> data) {
        // Scans from the end, so for averages [3, 5, 0] it returns the entry with 5. It returns
        // null for an empty list or when no average is positive.
        if (CollectionUtil.isValidate(data)) {
            for (int i = data.size() - 1; i >= 0; i--) {
                ChartReferenceValues bean = data.get(i);
                if (bean.getAverage() > 0) {
                    return bean;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 画曲线标准线
     *
     * @param canvas
     */
    private void drawStandardLineOfCurveLine(Canvas canvas) {
        // A curve needs both a status, which supplies the colour and label, and a list of
        // reference values.
        if (reference.getStatus() == null || mReferenceValues == null) {
            return;
        }
        // 最新的标准值不在最大和最小值范围内，则以直线进行绘制
        if (CollectionUtil.isValidate(mReferenceValues)) {
            ChartReferenceValues lastData = getLatestReference(mReferenceValues);
            // If the newest positive average lies outside [minValue, maxValue], the curve would
            // run off the chart. That average is drawn instead as a short flat marker at the top
            // or bottom edge.
            if (lastData != null
                    && ((lastData.getAverage() > maxValue) || (lastData.getAverage() < minValue))) {
                drawStandardLineOfStraightLine(canvas, reference.getStatus(),
                        lastData.getAverage());
                return;
            }
        }
        // Clears the positions left over from any earlier drawing before this curve reuses the
        // shared fields.
        startX = -1;
        stopX = 0;
        startY = -1;
        stopY = 0;

        mStandardLinePaint.setColor(getContext().getResources().getColor(
                reference.getStatus().getColor()));
        mStatusTextPaint.setColor(getContext().getResources().getColor(
                reference.getStatus().getColor()));

        // Finds the last positive average, which is where the label goes; if none is positive,
        // index stays 0 and the label goes at the first entry.
        int index = 0;
        for (int i = mReferenceValues.size() - 1; i >= 0; i--) {
            if (mReferenceValues.get(i).getAverage() > 0) {
                index = i;
                break;
            }
        }

        for (int i = 0; i < mReferenceValues.size(); i++) {
            boundsReferenceStartPoint(i);
            ChartReferenceValues stopData = mReferenceValues.get(i);
            // 曲线绘制
            if (stopData.getAverage() > 0) {
                if (startX == -1) {
                    startX = stopX;
                    startY = stopY;
                } else {
                    // Segments join positive averages and bridge over zero entries the same way
                    // drawDataLine does, using boundsReferenceStartPoint.
                    drawStraightOfStandardLine(canvas, (float) startX, (float) startY,
                            (float) stopX, (float) stopY, mStandardLinePaint);
                }
            }

            // 添加标准线后面显示文字
            if (i == index) {
                String statusText = getContext().getString(reference.getStatus().getText());
                float[] bounds = MesureViewUtils.mesureTextBounds(mStatusTextPaint, statusText);
                // 当上方空间大于文字填充/空间高度，则文字写在上方，否则写在下方
                if (stopY > bounds[1]) {
                    canvas.drawText(statusText, (float) stopX - bounds[0], (float) stopY - bounds[1]
                            / 2, mStatusTextPaint);
                } else {
                    canvas.drawText(statusText, (float) stopX - bounds[0], (float) stopY + bounds[1]
                            / 2, mStatusTextPaint);
                }
            }
        }
    }

    /**
     * 画直线标准线及文本
     *
     * @param status  基本状态
     * @param average 标准值
     */
    private void drawStandardLineOfStraightLine(Canvas canvas, HealthStatus status, double average) {
        // The three branches below cover an in-range value, a value above maxValue, and a value
        // below minValue. Only the in-range case draws a full-width line.
        if (status == null) {
            return;
        }
        String statusText = getContext().getString(status.getText());
        mStandardLinePaint.setColor(getContext().getResources().getColor(status.getColor()));
        mStatusTextPaint.setColor(getContext().getResources().getColor(status.getColor()));

        // 标准线没有在最大和最小值范围内，绘制标准线放至最右边显示
        if (average <= maxValue && average >= minValue) {
            // Inside the range, the line spans the full width at the mapped Y, and
            // getStatusTextAxis places the status label right-aligned.
            double standardLineY = CurveDataUtils.getRelativeValue(maxValue, minValue, height,
                    average, boundsPadding, boundsPadding);
            // 画图
            drawStraightOfStandardLine(canvas, 0, (float) standardLineY, width, (float) standardLineY,
                    mStandardLinePaint);
            float[] point = getStatusTextAxis(standardLineY, mStandardLinePaint.getStrokeWidth(),
                    statusText);
            canvas.drawText(statusText, point[0], point[1], mStatusTextPaint);
        } else if (average > maxValue) {
            // 状态文字尺寸
            float[] textBounds = MesureViewUtils.mesureTextBounds(mStatusTextPaint, statusText);
            // 标准值文字尺寸
            float[] averageBounds = MesureViewUtils.mesureTextBounds(mStatusTextPaint,
                    ChartDataHandle.getLatestMesureValue(dataPointType, average));

            // 文字纵坐标
            double standardLineY = textBounds[1] + mStandardLinePaint.getStrokeWidth() + Utils.dp2px(getContext(), 2);
            // 横坐标,根据过长文字长度为准
            float realWidth = (textBounds[0] > averageBounds[0] ? textBounds[0]
                    : averageBounds[0]);
            // With width 600 and text widths 60 and 40, realWidth is 60 and upX is 530, so the
            // line runs from 530 to 600. Both labels are centred over that 60px span: the status
            // text at x 530 and the value at x 540.
            float upX = width - realWidth - 10;

            // 画图
            drawStraightOfStandardLine(canvas, upX, (float) standardLineY, width, (float) standardLineY,
                    mStandardLinePaint);
            // Subtracting the same stroke width and 2dp puts the status baseline back at the label
            // height from the top.
            float upY = (float) (standardLineY - mStandardLinePaint.getStrokeWidth() - Utils.dp2px(getContext(), 2));
            float upTextX = upX + (realWidth / 2 - textBounds[0] / 2);
            canvas.drawText(statusText, upTextX, upY, mStatusTextPaint);

            float[] point = getStatusTextAxis(standardLineY, mStandardLinePaint.getStrokeWidth(),
                    statusText);
            float downTextX = upX + (realWidth / 2 - averageBounds[0] / 2);
            canvas.drawText(ChartDataHandle.getLatestMesureValue(dataPointType, average), downTextX,
                    point[1], mStatusTextPaint);
        } else if (average < minValue) {
            // 状态文字尺寸
            float[] textBounds = MesureViewUtils.mesureTextBounds(mStatusTextPaint, statusText);
            // 标准线数值的文本尺寸
            float[] averageBounds = MesureViewUtils.mesureTextBounds(mStatusTextPaint,
                    ChartDataHandle.getLatestMesureValue(dataPointType, average));
            // 状态值文本的须填充像素（需要获取高度来定位文字起始Y坐标）
            float[] referenceBounds = MesureViewUtils.mesureTextBounds(mStatusTextPaint,
                    String.valueOf(reference.getValue()));

            // 文字纵坐标
            double standardLineY = height - referenceBounds[1] - mStandardLinePaint.getStrokeWidth()
                    - boundsPadding * 2;

            // 横坐标,根据过长文字长度为准
            float realWidth = (textBounds[0] > averageBounds[0] ? textBounds[0]
                    : averageBounds[0]);
            float upX = width - realWidth;
            // 画图
            drawStraightOfStandardLine(canvas, upX - Utils.dp2px(getContext(), 10), (float) standardLineY, width,
                    (float) standardLineY, mStandardLinePaint);
            float upTextX = upX - Utils.dp2px(getContext(), 10) / 2 + (realWidth / 2 - textBounds[0] / 2);
            float upY = (float) (standardLineY - mStandardLinePaint.getStrokeWidth() - Utils.dp2px(getContext(), 2));
            canvas.drawText(statusText, upTextX, upY, mStatusTextPaint);

            // 纵向坐标不一致，根据状态值设定
            float downTextX = upX - Utils.dp2px(getContext(), 10) / 2 + (realWidth / 2 - averageBounds[0] / 2);
            // The formatted value is drawn under the line: one stroke width plus one text height
            // below it.
            float downY = (float) (mStandardLinePaint.getStrokeWidth() + standardLineY + referenceBounds[1]);
            canvas.drawText(ChartDataHandle.getLatestMesureValue(dataPointType, average), downTextX, downY,
                    mStatusTextPaint);
        }
    }

    /**
     * 画直线
     */
    private void drawStraightOfStandardLine(Canvas canvas, float moveToX, float moveToY, float toX,
            float toY,
            Paint linePaint) {
        // A Path is used rather than drawLine so the paint's dash effect is applied.
        Path mPath = new Path();
        mPath.moveTo(moveToX, moveToY);
        mPath.lineTo(toX, toY);
        canvas.drawPath(mPath, linePaint);
    }

    /**
     * 获取状态值文本坐标
     *
     * @param standardLineY 标准线坐标
     * @param paintWidth    标准线宽度
     * @param statusText    状态值文本
     * @return 文本坐标 ， 0索引代表X坐标，1索引代表Y坐标
     */
    private float[] getStatusTextAxis(double standardLineY, float paintWidth, String statusText) {
        float[] point = new float[2];
        float[] bounds = MesureViewUtils.mesureTextBounds(mStatusTextPaint, statusText);
        // The label is always right-aligned against the view's right edge, using bounds[0] as its
        // width.
        point[0] = width - bounds[0];
        // 当下方空间大于文字填充空间高度，则文字写在下方，否则写在上方
        if (((height - boundsPadding * 2 - standardLineY) - paintWidth) > bounds[1]) {
            point[1] = (float) (paintWidth + standardLineY + bounds[1]);
        } else {
            point[1] = (float) (standardLineY - paintWidth);
        }
        return point;
    }

    /**
     * 绘制时点线的坐标
     *
     * @param index 第几个数据
     */
    private void boundsStartPoint(int index) {

        // The first entry is its own start, so the first call puts start and stop at the same
        // point.
        ChartValuesData startData;
        if (index == 0)
            startData = mDataResource.get(index);
        else
            startData = mDataResource.get(index - 1);

        ChartValuesData stopData = mDataResource.get(index);
        // The start moves only when the previous value is positive. Otherwise startX/startY keep
        // the last positive point, which lets drawDataLine bridge gaps.
        if (startData.getValue() > 0) {
            startX = (float) (width
                    - CurveDataUtils.getRelativeValue(maxXAxisValue, minXAxisValue, width,
                            TimeUtil.getYearMonthDay(startData.getDate()), horizontalPadding,
                            horizontalPadding));
            startY = CurveDataUtils.getRelativeValue(maxValue, minValue, height,
                    startData.getValue(), boundsPadding, boundsPadding);
        }
        // Subtracting the mapped date from width mirrors the time axis horizontally. The stop
        // point is updated even for non-positive values, but callers only draw for positive ones.
        stopX = (float) (width
                - CurveDataUtils.getRelativeValue(maxXAxisValue, minXAxisValue, width,
                        TimeUtil.getYearMonthDay(stopData.getDate()), horizontalPadding,
                        horizontalPadding));
        stopY = CurveDataUtils.getRelativeValue(maxValue, minValue, height, stopData.getValue(),
                boundsPadding, boundsPadding);
    }

    /**
     * 绘制曲线基本状态的坐标
     *
     * @param index 第几个数据
     */
    private void boundsReferenceStartPoint(int index) {
        // Same start/stop rules as boundsStartPoint, applied to reference averages.
        ChartReferenceValues startData;
        if (index == 0)
            startData = mReferenceValues.get(index);
        else
            startData = mReferenceValues.get(index - 1);

        ChartReferenceValues stopData = mReferenceValues.get(index);
        if (startData.getAverage() > 0) {
            startX = (float) (width
                    - CurveDataUtils.getRelativeValue(maxXAxisValue, minXAxisValue, width,
                            TimeUtil.getYearMonthDay(startData.getDate()), horizontalPadding,
                            horizontalPadding));
            startY = CurveDataUtils.getRelativeValue(maxValue, minValue, height,
                    startData.getAverage(), boundsPadding, boundsPadding);
        }
        stopX = (float) (width
                - CurveDataUtils.getRelativeValue(maxXAxisValue, minXAxisValue, width,
                        TimeUtil.getYearMonthDay(stopData.getDate()), horizontalPadding,
                        horizontalPadding));
        stopY = CurveDataUtils.getRelativeValue(maxValue, minValue, height, stopData.getAverage(),
                boundsPadding, boundsPadding);
    }

    /**
     * 绘制圆点的坐标
     *
     * @param index 第几个数据
     */
    private void calculateCiclePoint(int index) {
        // For a non-positive value the previous dot position is left untouched; drawCirclePoint
        // skips such points anyway.
        ChartValuesData stopData = mDataResource.get(index);
        if (stopData.getValue() > 0) {
            circleX = (float) (width
                    - CurveDataUtils.getRelativeValue(maxXAxisValue, minXAxisValue, width,
                            TimeUtil.getYearMonthDay(stopData.getDate()), horizontalPadding,
                            horizontalPadding));

            circleY = CurveDataUtils.getRelativeValue(maxValue, minValue, height,
                    stopData.getValue(), boundsPadding, boundsPadding);
        }
    }

    /**
     * 设置数据
     * @param values 数据
     * @param reference 标准图线
     * @param mReferenceValues 曲线标准值
     * @param param 用于计算最大最小值的数据
     * @param xAxisPoints X轴时间点
     */
    public void setDataSource(ArrayList<ChartValuesData> values, ChartReferencesData reference,
            ArrayList<ChartReferenceValues> mReferenceValues, double[] param,
            ArrayList<ChartXAxisPointData> xAxisPoints) {
        // A null values list is ignored entirely: earlier data stays in place and no redraw is
        // requested. The lists are kept by reference, so later changes to them show up on the next
        // draw.
        if (values != null) {
            this.xAxisPoints = xAxisPoints;
            mDataResource = values;
            this.reference = reference;
            this.mReferenceValues = mReferenceValues;

            // getCalculateValue(param) is computed once for the maximum and again for the minimum;
            // index 0 is the top of the Y range and index 1 the bottom.
            maxValue = Utils.getFormatValue(CurveDataUtils.getCalculateValue(param)[0]);
            minValue = Utils.getFormatValue(CurveDataUtils.getCalculateValue(param)[1]);
            maxXAxisValue = CalculateValue()[0];
            minXAxisValue = CalculateValue()[1];
            // If every date is the same, or there are no dates and both are 0, the minimum is set
            // to 0. A single date D then gives the range 0..D instead of an empty one.
            minXAxisValue = ((maxXAxisValue == minXAxisValue) ? 0 : minXAxisValue);

            invalidate();
        }
    }

    /**
     * Finds the largest and smallest non-zero dates. For [0, 300, 100] it returns {300, 100}. If
     * the list is empty or every date is 0, it returns {0, 0}.
     */
    private long[] CalculateValue() {
        long[] calculateVaues = new long[2];
        if (CollectionUtil.isValidate(xAxisPoints)) {
            int size = xAxisPoints.size();
            long max = 0;
            long min = Long.MAX_VALUE;
            for (int i = 0; i < size; i++) {
                if (xAxisPoints.get(i).getDate() != 0) {
                    if (xAxisPoints.get(i).getDate() > max) {
                        max = xAxisPoints.get(i).getDate();
                    }
                    if (xAxisPoints.get(i).getDate() < min) {
                        min = xAxisPoints.get(i).getDate();
                    }
                }
            }
            // Stops the starting Long.MAX_VALUE from being returned as the minimum when no date is
            // non-zero.
            if (min == Long.MAX_VALUE) {
                min = 0;
            }
            calculateVaues[0] = max;
            calculateVaues[1] = min;
        }
        return calculateVaues;
    }

    /** 设置圆点半径和颜色 */
    public void setCircleRadiusColor(float radius, int color) {
        // Passing Color.WHITE does not give white dots; it switches the dots back to status-based
        // colours.
        this.radius = radius;
        this.cicleColor = color;
        invalidate();
    }

    public void setDataPointType(DataPoint.DataPointType mDataPointType) {
        // No redraw is requested here, so the new type is first used in the next draw.
        this.dataPointType = mDataPointType;
    }

    /**
     * Pixel stroke width for the data line, the dashed last segment, and the hollow last circle.
     */
    public static final int DEFAULT_LINE_WIDTH = 8;// 折线默认宽度
    private static final int DEFAULT_HORIZONTAL_EQUALLY_COUNT = 7; // 竖直虚线的数量
    private static final int DEFAULT_VERTICAL_EQUALLY_COUNT = 4; // 横向虚线的数量
    private static final int DEFAULT_RADIUS_SIZE = 3; // 圆点半径
    private static final int DEFAULT_TEXT_SIZE = 15; // 文字大小
    /**
     * Set by setDataSource; CalculateValue uses its dates to set the time range of the X axis.
     */
    private ArrayList<ChartXAxisPointData> xAxisPoints;
}
