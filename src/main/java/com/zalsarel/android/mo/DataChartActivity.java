/*
 * Shows a health measurement chart for one family member, with a latest-value summary and week,
 * month and three-month (or whole-pregnancy) tabs. After the views are set up, a family-member
 * request settles the member's physical state and gestational week. A chart request then fetches
 * the points, and refreshGUI slices them into three series with Y scales before clicking the first
 * tab. Each tab click passes its series, X spacing and span to refeshChartGui, which feeds the
 * axis views and ChartView. mPhysicalState is shared state: it picks the request window, the third
 * tab's label and how the third series and its X axis are built, so it must be set before the
 * chart request runs.
 */
package com.zalsarel.android.mo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.ChartLatestData;
import com.zalsarel.android.mo.domain.dto.ChartReferenceValues;
import com.zalsarel.android.mo.domain.dto.ChartReferencesData;
import com.zalsarel.android.mo.domain.dto.ChartValuesData;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.GestationalWeeksData;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.dto.rest.ChartDataPoints;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.BitmapUtil;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.CurveDataUtils;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.CollapsableLinearLayout;
import com.zalsarel.android.mo.widget.chart.ChartView;
import com.zalsarel.android.mo.widget.chart.ChartXAxisLineView;
import com.zalsarel.android.mo.widget.chart.ChartXAxisView;
import com.zalsarel.android.mo.widget.chart.ChartYAxisView;

import java.util.ArrayList;
import java.util.List;

/** 图表 */
public class DataChartActivity extends BaseActivity implements OnClickListener {

    private TextView titleText;
    /** 图表 ui start */
    private ChartView mChartView;
    private ChartYAxisView mChartYAxisView;
    private ChartXAxisView mChartXAxisView;
    private ChartXAxisLineView mChartXAxisLineView;
    /** end */
    private TextView deltaText;
    private TextView valueText;
    private TextView statusText;
    private TextView timeText;
    private TextView unitText;
    private TextView chartUnitText;
    private TextView termExplainsText;
    private ImageView iconImage;
    private ImageView arrowImage;
    private View chartViewLayout;
    private View latestLayout;

    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    /**
     * Unit label for dataPointType, set from the arguments; refreshGUI replaces it for FETAL_DELTA
     * with a unit chosen from the latest value, and later reads see the replaced value.
     */
    private String unit;
    /** 一周的数据 */
    private ArrayList<ChartValuesData> oneWeekDatas;
    /** 一月的数据 */
    private ArrayList<ChartValuesData> oneMonthDatas;
    /** 三月的 */
    private ArrayList<ChartValuesData> threeMonthDatas;
    /** 一周的数据 */
    private ArrayList<ChartReferenceValues> oneWeekReferenceDatas;
    /** 一月的数据 */
    private ArrayList<ChartReferenceValues> oneMonthReferenceDatas;
    /** 三月的 */
    private ArrayList<ChartReferenceValues> threeMonthReferenceDatas;
    /**
     * First entry of the response's reference list, passed unchanged to every tab; it stays null
     * when the response carries no references.
     */
    private ChartReferencesData mChartReferencesData;

    /**
     * Id of the tab whose series is shown; a click on this same tab is ignored, so the chart is
     * rebuilt only when the tab changes.
     */
    private int lastSelectTabId;
    /**
     * Day spans of the three tabs; one less than each is passed as the days-before argument when
     * slicing, and the full span is passed when building the evenly spaced X axis.
     */
    private static final int ONE_WEEK_DAYS = 7;
    private static final int ONE_MONTH_DAYS = 30;
    private static final int THREE_MONTH_DAYS = 90;
    /**
     * Arrow state for the explanation header; it starts as ARROW_DOWN and flips on every header
     * click.
     */
    private static final int ARROW_UP = 1;
    private static final int ARROW_DOWN = 2;
    /**
     * Y-axis scales per tab, each computed from its sliced series; the three-month scale is also
     * passed as the overall range to every tab and to the X axis line view.
     */
    private double[] oneWeekYAxisValues;
    private double[] oneMonthYAxisValues;
    private double[] threeMonthYAxisValues;

    private CollapsableLinearLayout childContainer;

    private int arrowType = ARROW_DOWN;
    // 已经显示过的项目
    private List<CollapsableLinearLayout> collapsablelist = new ArrayList<CollapsableLinearLayout>();
    /**
     * Compared with the index given to createPromInfoItem to decide whether the block starts
     * expanded; it stays 0 and the single call passes 1, so the block starts collapsed.
     */
    private int index = 0;

    private DataPointType dataPointType;
    private Entity mTargetEntity;
    /**
     * Bundle keys read in onReceiveArguments; the type and entity must be stored there as
     * Serializable values.
     */
    public static final String PARAM_DATAPOINT_TYPE = "param_datapoint_type";
    public static final String PARAM_TARGET_ENTITY = "param_target_entity";


    private String termExplains;
    /**
     * Chart response, null until the chart request succeeds; refreshGUI appends the latest reading
     * to its value list.
     */
    private ChartDataPoints mChartDataPoints;
    /**
     * Start of the current gestational week and its label, handed to the X axis view; it stays
     * null when the member has no due date.
     */
    private GestationalWeeksData mGestationalWeeksData;
    /**
     * Defaults to NORMAL, so if the member lookup fails or finds no match the chart uses the
     * 90-day window and the usual third-tab label.
     */
    private PhysicalState mPhysicalState = PhysicalState.NORMAL;

    @Override
    protected void onSetContentView() {
        // Inflates the chart layout; onInitilizeView then looks up its views by id.
        setContentView(R.layout.act_core_data_hellochart);
    }

    @Override
    protected void onReceiveArguments(Bundle savedInstanceState) {
        // Reads the target type and entity from the arguments and derives the unit label from the
        // type; later steps dereference both, so the caller must supply them.
        super.onReceiveArguments(savedInstanceState);
        dataPointType = (DataPointType) savedInstanceState
                .getSerializable(PARAM_DATAPOINT_TYPE);
        mTargetEntity = (Entity) savedInstanceState
                .getSerializable(PARAM_TARGET_ENTITY);
        unit = ChartDataHandle.getUnitByDataPointType(this, dataPointType);
    }

    @Override
    protected void onInitilizeView() {

        mChartView = (ChartView) findViewById(R.id.chartview);

        // y轴标尺
        mChartYAxisView = (ChartYAxisView) findViewById(R.id.chartYAxisView);
        mChartXAxisLineView = (ChartXAxisLineView) findViewById(R.id.chartXAxisLineView);
        mChartXAxisView = (ChartXAxisView) findViewById(R.id.chartXAxisView);
        deltaText = (TextView) findViewById(R.id.deltaText);
        valueText = (TextView) findViewById(R.id.valueText);
        timeText = (TextView) findViewById(R.id.timeText);
        statusText = (TextView) findViewById(R.id.statusText);
        unitText = (TextView) findViewById(R.id.unitText);
        titleText = (TextView) findViewById(R.id.topbar_title);
        chartUnitText = (TextView) findViewById(R.id.chartUnitText);
        termExplainsText = (TextView) findViewById(R.id.termExplainsText);
        iconImage = (ImageView) findViewById(R.id.iconImage);
        arrowImage = (ImageView) findViewById(R.id.arrowImage);
        chartViewLayout = findViewById(R.id.chartViewLayout);
        latestLayout = findViewById(R.id.latestLayout);

        // Arrow rotation animations, started alternately by the header click handler.
        rotateUpAnim = AnimationUtils.loadAnimation(this, R.anim.chart_rotate_up);
        rotateDownAnim = AnimationUtils.loadAnimation(this, R.anim.chart_rotate_down);
        

        // The three tabs and the back button share onClick, which dispatches on the view id.
        findViewById(R.id.firstTabText).setOnClickListener(this);
        findViewById(R.id.secondTabText).setOnClickListener(this);
        findViewById(R.id.thirdTabText).setOnClickListener(this);
        findViewById(R.id.topbar_back).setOnClickListener(this);

        termExplains = getTermExplains(dataPointType);

        // The explanation block is shown only when TextUtil accepts the text; the same check gates
        // toggling in the header click handler.
        if (TextUtil.isValidate(termExplains)) {
            termExplainsText.setText(termExplains);
            findViewById(R.id.termExplainsLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.termExplainsLayout).setVisibility(View.GONE);
        }

        setupInputAntenat();

        childContainer = (CollapsableLinearLayout) findViewById(R.id.comboContainer);
        // 重新设置图的布局参数，让他能铺满剩下的空间
        reviewChartViewLayoutPrams();
        // Wires the header to toggle the explanation block; because its index differs from index,
        // the block starts collapsed.
        createPromInfoItem(1, findViewById(R.id.titleLayout));
        // Marks the second tab as current so that the first tab's performClick in refreshGUI
        // passes the reselect check and changeSelectState clears the second tab.
        lastSelectTabId = R.id.secondTabText;
        titleText.setText(getTitle(dataPointType));
        // Starts the request chain: member info, then chart data, then refreshGUI; the loading
        // dialog raised there is dismissed in the chart callbacks.
        calculateWeekOfFetal();
        mChartView.setDataPointType(dataPointType);
    }

    private void setupInputAntenat() {
        // Only the FETAL_DELTA chart shows the top-bar action, which opens InputAntenatalActivity
        // with the target entity under param_target_user.
        if (dataPointType == DataPointType.FETAL_DELTA) {
            findViewById(R.id.topbar_nextText).setVisibility(View.VISIBLE);
            findViewById(R.id.topbar_nextText).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putSerializable("param_target_user", mTargetEntity);
                    launchScreen(InputAntenatalActivity.class, args);
                }
            });
        }
    }

    /** 向云端请求数据 */
    private void requestDataFromCloud() {
        long fromMillis;
        // Pregnant members get the whole history from epoch 0 so the third tab can span the
        // pregnancy; all other states get the last 90 days.
        switch (mPhysicalState) {
            case PREGNANT:
                fromMillis = 0;
                break;
            default:
                fromMillis = TimeUtil.getDateBeforeTimeMillis(THREE_MONTH_DAYS);
                break;
        }
        long timezone = TimeUtil.getSecondsFromGMT();
        DataPoint.DataPointType mDataPointType;
        // The FETAL_DELTA chart is drawn from FETAL_WEIGHT data points, so that type is requested
        // instead.
        if (dataPointType == DataPoint.DataPointType.FETAL_DELTA) {
            mDataPointType = DataPoint.DataPointType.FETAL_WEIGHT;
        } else {
            mDataPointType = dataPointType;
        }
        RestApi.get().retrieveHealthStatusChart(mTargetEntity.getId(), mTargetEntity.getType().name(), mDataPointType, fromMillis,
                System.currentTimeMillis(), timezone, new RequestCallback<ChartDataPoints>() {
                    @Override
                    public void onSuccess(Object tag, ChartDataPoints t) {
                        // Both outcomes dismiss the dialog raised in calculateWeekOfFetal; only
                        // success stores the points and redraws, so after an error the views keep
                        // their empty state.
                        dismissLoadingDialog();
                        mChartDataPoints = t;
                        refreshGUI();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        dismissLoadingDialog();
                    }
                });
    }

    /** 计算孕周 */
    private void calculateWeekOfFetal() {
        alertLoadingProgress();
        RestApi.get().retrieveFamilyMemberBaseInformationList(
                new RequestCallback<DTOFamilyMemberInfoList>() {

                    @Override
                    public void onSuccess(Object tag, DTOFamilyMemberInfoList t) {
                        // Looks for the entry whose entity id equals the target's; without a match
                        // the state stays NORMAL and no gestational week is set.
                        for (DTOFamilyMember mUserBaseInfo : t.getFamilyMemberInfoList()) {
                            if (mUserBaseInfo.getEntity().getId().equals(mTargetEntity.getId())) {
                                mPhysicalState = mUserBaseInfo.getState();
                                // A missing state is treated as NORMAL, because the later switch
                                // statements on mPhysicalState would throw on a null enum.
                                if (mPhysicalState == null) {
                                    mPhysicalState = PhysicalState.NORMAL;
                                }
                                ((TextView) findViewById(R.id.thirdTabText))
                                        .setText(getStateContent(mPhysicalState));
                                // A due date above zero triggers the gestational week; week[0] is
                                // used as the week number in the label and week[1] as the days
                                // already passed in the current week.
                                long edc = mUserBaseInfo.getEdc();
                                if (edc > 0) {
                                    int week[] = Utils.getGestationalAge(edc);
                                    int weekofDay = week[0];
                                    // Week numbers above 40 show a placeholder symbol instead of
                                    // the number.
                                    String firstWeekofPregnancy = weekofDay > 40 ? getString(R.string.default_symbol2) : String.valueOf(weekofDay);
                                    String content = String.format(getString(R.string.antenaltal_gestation_weeks),
                                            firstWeekofPregnancy);

                                    // 当前孕周已过的天数
                                    int allWeekofDay = week[1];
                                    mGestationalWeeksData = new GestationalWeeksData();
                                    mGestationalWeeksData.setGestationalWeeks(content);
                                    // Steps back to the first day of the current gestational week:
                                    // with week[1] of 3 the date is now minus 3 × 86,400,000 =
                                    // 259,200,000 ms; the final 1000L keeps the product in long.
                                    mGestationalWeeksData.setDate(System.currentTimeMillis() - allWeekofDay * 24 * 60 * 60 * 1000L);
                                    mChartXAxisView.setGestationalWeeks(mGestationalWeeksData);
                                }
                            }
                        }
                        // Called after both success and error, so the chart is always requested,
                        // but only once mPhysicalState is settled, because the request window
                        // depends on it.
                        requestDataFromCloud();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        requestDataFromCloud();
                    }
                });
    }

    private String getStateContent(PhysicalState mPhysicalState) {
        // Third tab label: a pregnancy label for pregnant members, the usual label otherwise.
        return mPhysicalState == PhysicalState.PREGNANT ? getString(R.string.chart_third_tab_pregnant)
                : getString(R.string.chart_third_selector_tab_text);
    }

    // 重新设置图的布局参数，让他能铺满剩下的空间
    private void reviewChartViewLayoutPrams() {
        // Sizes the chart area to the screen height left after the status bar, a 50dp title bar,
        // the latest-value block with 20dp above and below, and a 20dp chart margin. Example: a
        // 1920 px screen, 60 px status bar, 150 px title, 300 px latest block and margins of 120
        // px and 60 px leave 1230 px.
        int screenHeight = Utils.getScreenSize(this)[1];
        // 手机状态栏高度
        int stateHeight = Utils.getStateHeight(this);
        // 标题栏的高度
        int titleHeight = Utils.dp2px(this, 50);
        // Reads the block height from its layout params, so latestLayout needs an explicit pixel
        // height there; a match or wrap setting is a negative constant, not a size.
        int latestLayoutHeight = latestLayout.getLayoutParams().height;
        int latestMargin = 2 * Utils.dp2px(this, 20);
        int chartViewMargin = Utils.dp2px(this, 20);
        chartViewLayout.getLayoutParams().height = screenHeight - stateHeight
                - titleHeight - latestLayoutHeight - latestMargin
                - chartViewMargin;
    }

    /**
     * 功能说明: 创建可折叠的名词解释布局
     * 
     * @param indexs
     * @param validView
     */
    private void createPromInfoItem(final int indexs, View validView) {
        // Registers the block so that toggling it can collapse the other registered blocks.
        collapsablelist.add(childContainer);
        if (index == indexs) {
            childContainer.expand();
        } else {
            childContainer.collapse();
        }
        validView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow flips and animates on every header click, even when there is no
                // explanation to toggle.
                if (arrowType == ARROW_DOWN) {
                    arrowType = ARROW_UP;
                    arrowImage.startAnimation(rotateUpAnim);
                } else {
                    arrowType = ARROW_DOWN;
                    arrowImage.startAnimation(rotateDownAnim);
                }
                if (TextUtil.isValidate(termExplains)) {
                    childContainer.toggle();
                    // Collapses every other registered block that is expanded, so opening one
                    // closes the rest.
                    for (int i = 0; i < collapsablelist.size(); i++) {
                        if (!childContainer.equals(collapsablelist.get(i))) {
                            if (collapsablelist.get(i).isExpanded()) {
                                collapsablelist.get(i).collapseOther();
                            }
                        }
                    }
                }
            }
        });
    }

    /** 刷新界面 */
    private void refreshGUI() {
        // In global mode these four body types are shown without status text, icon or standard
        // line.
        if (GlobalSettings.isGlobal()) {
            switch (dataPointType) {
                case BODY_MUSCLE:
                case BODY_WATER:
                case BODY_BONE:
                case BASAL_METABOLISM:
                    statusText.setVisibility(View.INVISIBLE);
                    iconImage.setVisibility(View.INVISIBLE);
                    mChartView.setDrawStandardLine(false);
                    break;
            }
        }
        /** 数据为空时隐藏状态栏 */
        if (mChartDataPoints != null) {
            ChartLatestData mChartLatestData = mChartDataPoints.getLatest();
            if (mChartLatestData != null) {
                // A value above zero without a status is marked UNKNOWN so its value, delta and
                // time still display; a null status with no positive value means no latest
                // reading, and the empty text is shown instead.
                if (mChartLatestData.getStatus() == null
                        && mChartLatestData.getValue() > 0) {
                    mChartLatestData.setStatus(HealthStatus.UNKNOWN);
                }
                if (mChartLatestData.getStatus() == null) {
                    statusText.setVisibility(View.GONE);
                    findViewById(R.id.latestEmptyText)
                            .setVisibility(View.VISIBLE);
                } else {
                    // UNKNOWN keeps the default status text and icon but still takes its delta
                    // background below, so every status reaching this branch must supply a delta
                    // drawable.
                    if (mChartLatestData.getStatus() != HealthStatus.UNKNOWN) {

                        statusText.setText(mChartLatestData.getStatus()
                                .getText());
                        statusText.setTextColor(getResources().getColor(
                                mChartLatestData.getStatus().getColor()));
                        iconImage.setImageResource(mChartLatestData.getStatus()
                                .getChartDrawableId());
                    }
                    // The delta is shown as an absolute value; its sign picks an up or down arrow,
                    // and a zero delta hides the delta text.
                    deltaText.setText(ChartDataHandle.getLatestMesureValue(
                            dataPointType, Math.abs(mChartLatestData.getDelta())));

                    if (mChartLatestData.getDelta() > 0) {
                        deltaText.setCompoundDrawables(
                                BitmapUtil.getDrawableHookComponent(this,
                                        R.drawable.chart_delta_up_arrow), null,
                                null, null);
                    } else if (mChartLatestData.getDelta() < 0) {
                        deltaText
                                .setCompoundDrawables(
                                        BitmapUtil
                                                .getDrawableHookComponent(this,
                                                        R.drawable.chart_delta_down_arrow),
                                        null, null, null);
                    } else {
                        deltaText.setVisibility(View.GONE);
                    }
                    deltaText.setBackgroundResource(mChartLatestData.getStatus().getDeltaDrawableId());
                    valueText.setText(ChartDataHandle.getLatestMesureValue(dataPointType, mChartLatestData.getValue()));
                    timeText.setText(TimeUtil.parseTimeYearDaysByYear(mChartLatestData.getDate()));

                    if(dataPointType == DataPoint.DataPointType.FETAL_DELTA){
                        unit = ChartDataHandle.getBabyWeightUnit(mChartLatestData.getValue());
                    }
                    unitText.setText(unit);
                }
                chartUnitText.setText(unit);
                // 设置参考数据
                if (CollectionUtil.isValidate(mChartDataPoints.getReferences())) {
                    // Only the first reference set is used, for all tabs.
                    mChartReferencesData = mChartDataPoints.getReferences().get(0);
                }

                // Appends the latest reading to the point list so the sliced series end with it;
                // getValues must return a mutable list for this to work.
                if (mChartDataPoints.getLatest() != null && mChartDataPoints.getLatest().getDate() > 0) {
                    ChartValuesData latestChartBean = new ChartValuesData();
                    // 补全批最新的数据
                    latestChartBean.setDate(mChartDataPoints.getLatest().getDate());
                    latestChartBean.setValue(mChartLatestData.getValue());
                    latestChartBean.setStatus(mChartLatestData.getStatus());
                    mChartDataPoints.getValues().add(latestChartBean);
                }
            } else {
                findViewById(R.id.latestEmptyText).setVisibility(View.VISIBLE);
            }
            // 获取一周的数据
            oneWeekDatas = ChartDataHandle.getChartDataBeforeTime(mChartDataPoints, ONE_WEEK_DAYS - 1, 1);
            // 获取一个月的数据
            oneMonthDatas = ChartDataHandle.getChartDataBeforeTime(mChartDataPoints, ONE_MONTH_DAYS - 1, 2);
            // 获取三个月的数据
            switch (mPhysicalState) {
                // Pregnant members use the whole-history overloads, matching the epoch-0 request,
                // so the third tab spans the pregnancy; other states slice the last 90 days.
                case PREGNANT:
                    threeMonthDatas = ChartDataHandle.getChartDataBeforeTime(mChartDataPoints);
                    threeMonthReferenceDatas = ChartDataHandle.getChartChartReferenceBeforeTime(mChartDataPoints);
                    break;
                default:
                    threeMonthDatas = ChartDataHandle.getChartDataBeforeTime(mChartDataPoints, THREE_MONTH_DAYS - 1, 3);
                    threeMonthReferenceDatas = ChartDataHandle.getChartChartReferenceBeforeTime(mChartDataPoints, THREE_MONTH_DAYS - 1, 3);
                    break;
            }

            // 获取一周的参考数据
            oneWeekReferenceDatas = ChartDataHandle.getChartChartReferenceBeforeTime(mChartDataPoints, ONE_WEEK_DAYS - 1, 1);
            // Month references are sliced with the same arguments as the month values, so both
            // cover the same days.
            oneMonthReferenceDatas = ChartDataHandle.getChartChartReferenceBeforeTime(mChartDataPoints, ONE_MONTH_DAYS - 1, 2);
            // 生 一周的Y轴
            oneWeekYAxisValues = CurveDataUtils.getAxisYValue(dataPointType, oneWeekDatas);
            oneMonthYAxisValues = CurveDataUtils.getAxisYValue(dataPointType, oneMonthDatas);
            threeMonthYAxisValues = CurveDataUtils.getAxisYValue(dataPointType, threeMonthDatas);
            // The X axis line view gets the three-month scale once, not per tab.
            mChartXAxisLineView.setDataResource(dataPointType, threeMonthYAxisValues);
            // Draws the initial chart through the same path as a user tap on the week tab.
            findViewById(R.id.firstTabText).performClick();
        }
    }

    /** 获取对应的名词解释 */
    private String getTermExplains(DataPointType mDataPointType) {
        return "";
    }

    /** 获取对应的标题 */
    private int getTitle(DataPointType mDataPointType) {
        // Types not listed keep the fat-rate title as the default.
        int title = R.string.title_signs_fatrate;
        switch (mDataPointType) {
            case WEIGHT:
                title = R.string.title_weight;
                break;
            case BMI:
                title = R.string.title_bmi;
                break;
            case BODY_MUSCLE:
                title = R.string.common_BODY_MUSCLE;
                break;
            case BODY_WATER:
                title = R.string.common_BODY_WATER;
                break;
            case BODY_BONE:
                title = R.string.common_BODY_BONE;
                break;
            case BASAL_METABOLISM:
                title = R.string.common_BASAL_METABOLISM;
                break;
            case FETAL_DELTA:
                title = R.string.physique_report_baby_estimating_weight;
                break;
            case GROWTH_PERCENTAGE:
                title = R.string.baby_percentage;
                break;

        }
        return title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.firstTabText:
                // Arguments give the X label spacing in days (1, 7, 15), the span (7, 30, 90), and
                // the point radius and color; the week tab converts 5dp, while the other tabs pass
                // 4 unconverted.
                if (lastSelectTabId != R.id.firstTabText) {
                    refeshChartGui(oneWeekDatas, oneWeekReferenceDatas, mChartReferencesData,
                            oneWeekYAxisValues, threeMonthYAxisValues, 1, ONE_WEEK_DAYS, Utils.dp2px(this, 5), Color.WHITE);
                    changeSelectState(v);
                }
                break;
            case R.id.secondTabText:
                if (lastSelectTabId != R.id.secondTabText) {
                    refeshChartGui(oneMonthDatas, oneMonthReferenceDatas, mChartReferencesData,
                            oneMonthYAxisValues, threeMonthYAxisValues, 7, ONE_MONTH_DAYS, 4, getResources().getColor(R.color.physique_report_light_gray));
                    changeSelectState(v);
                }
                break;
            case R.id.thirdTabText:
                if (lastSelectTabId != R.id.thirdTabText) {
                    // The third tab passes the three-month scale as both its own and the overall Y
                    // range.
                    refeshChartGui(threeMonthDatas, threeMonthReferenceDatas, mChartReferencesData,
                            threeMonthYAxisValues, threeMonthYAxisValues, 15, THREE_MONTH_DAYS, 4, getResources().getColor(R.color.physique_report_light_gray));
                    changeSelectState(v);
                }
                break;
            default:
                break;
        }
    }

    /** 改变按钮状态 */
    private void changeSelectState(View v) {
        // Selects the new tab and clears the tab in lastSelectTabId before overwriting the id;
        // assigning the id first would leave no record of the tab to clear.
        findViewById(v.getId()).setSelected(true);
        ((TextView) findViewById(v.getId())).setTextColor(getResources().getColor(R.color.white));
        findViewById(lastSelectTabId).setSelected(false);
        ((TextView) findViewById(lastSelectTabId)).setTextColor(getResources().getColor(R.color.main_blue_color));
        lastSelectTabId = v.getId();
    }


    /** 刷新Chart界面的数据 */
    private void refeshChartGui(ArrayList<ChartValuesData> values, ArrayList<ChartReferenceValues> references, ChartReferencesData mChartReferencesData,
            double[] yAxisValues, double[] allYAxisValues, int equallyDays, int sumDays, int circleRadius, int color) {
        // The Y axis gets this tab's scale plus the three-month scale as the overall range.
        mChartYAxisView.setDataResource(dataPointType, yAxisValues, allYAxisValues);
        // Non-pregnant members, and the week and month tabs of a pregnant member, use evenly
        // spaced X labels; a pregnant member's 90-day tab builds its X axis from the response, so
        // that tab spans the whole pregnancy. The X axis view and ChartView always receive the
        // same axis.
        if (mPhysicalState != PhysicalState.PREGNANT) {
            mChartXAxisView.setDataResource(dataPointType, ChartDataHandle
                    .getXAxis(equallyDays, sumDays), allYAxisValues);
            mChartView.setDataSource(values, mChartReferencesData, references, yAxisValues, ChartDataHandle.getXAxis(equallyDays, sumDays));
        } else {
            if (sumDays == THREE_MONTH_DAYS) {
                mChartXAxisView.setDataResource(dataPointType, ChartDataHandle
                        .getXAxis(mChartDataPoints), allYAxisValues);
                mChartView.setDataSource(values, mChartReferencesData, references, yAxisValues, ChartDataHandle.getXAxis(mChartDataPoints));
            } else {
                mChartXAxisView.setDataResource(dataPointType, ChartDataHandle
                        .getXAxis(equallyDays, sumDays), allYAxisValues);
                mChartView.setDataSource(values, mChartReferencesData, references, yAxisValues, ChartDataHandle.getXAxis(equallyDays, sumDays));
            }
        }

        // With one enabled point the minimum and maximum coincide, so a 5dp white circle is
        // forced; otherwise the tab's own radius and color apply.
        if (ChartDataHandle.getEnablePointCount(values) == 1) {
            // 如果数据只有一个的话存在最小值和最大值都是只
            mChartView.setCircleRadiusColor(Utils.dp2px(this, 5), Color.WHITE);
        } else {
            mChartView.setCircleRadiusColor(circleRadius, color);
        }

        // The empty-data text shows only when this tab's series has no enabled point.
        if (ChartDataHandle.getEnablePointCount(values) == 0) {
            findViewById(R.id.emptyDataText).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.emptyDataText).setVisibility(View.GONE);
        }

    }
}
