/*
 * Shows one family member's body-composition report for a given time and links each figure to its
 * trend chart. Arguments are read first, then the view setup hides the scroll area and starts the
 * request; the member's physical state is read from the local database before the request goes
 * out. The server response is stored in mLatestMeasurement and drives both rendering and click
 * handling. Pregnant members see a reduced report where the body-fat block shows estimated fetal
 * weight. Blocks without a value open a hint dialog that matches the state instead of the chart.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement.RangeReference;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement.StatusSummary;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.fragment.dialog.DialogPhysiqueNormal;
import com.zalsarel.android.mo.fragment.dialog.DialogPhysiquePregnant;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.PhysiqueReportBlock;

/**
 * 显示体格报告
 */
public class DetailPhysiqueReport extends BaseActivity implements OnClickListener {
	/**
	 * Bundle key for the serialized Entity; onReceiveArguments casts it without a check, so the
	 * caller must always supply it.
	 */
	public static final String PARAM_TARGET_USER_ENTITY = "param_target_user_entity";
	/**
	 * Bundle key for the report time as a serialized Long, passed unchanged to the report request.
	 */
	public static final String PARAM_TARGET_TIME = "param_target_time";
	/**
	 * Starts as NORMAL and is replaced only when the local family-member record exists, so an
	 * unknown member is rendered and handled as NORMAL.
	 */
	private PhysicalState mPhysicalState = PhysicalState.NORMAL;// 当前人物（成员）的身体状态
	/**
	 * Id of mTargetEntity, used to look up the local family-member record.
	 */
	private String curUserId;
	private Context mContext;

	/*
	 * GUI
	 */

	private TextView mReportDateTitle;

	private PhysiqueReportBlock mWeightLayout;// 体重「整」
	private PhysiqueReportBlock mBMILayout;

	/*
	 * Blocks
	 */
	private PhysiqueReportBlock mBFPLayout;// 体脂率or胎儿体重「变」
	private PhysiqueReportBlock mBodyMuscleLayout;// 肌肉量「整」
	private PhysiqueReportBlock mBodyWaterLayout;// 水分「整」
	private PhysiqueReportBlock mBodyBoneLayout;// 骨量「整」
	private PhysiqueReportBlock mBaseMetabolismLayouts;// 基础代谢量「整」

	/*
	 * Data
	 */

	private Long date;// 报告的时间，用来区别不同日期的数据

	/**
	 * Null until the request succeeds; isHealthMeasureOk treats null as having no values.
	 */
	private DTOLatestMeasurement mLatestMeasurement; // 绑定所有展示的界面元素的数据对象
	private Entity mTargetEntity; // 当前查看的对象实体

	/**
	 * Both dialogs are created lazily on first use and then reused, with their click listener
	 * replaced on every show.
	 */
	private DialogPhysiqueNormal mDialogPhysiqueNormal;
	private DialogPhysiquePregnant mDialogPhysiquePregnant;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_detail_physique_report);
	}

	@Override
	protected void onReceiveArguments(Bundle args) {
		super.onReceiveArguments(args);
		mContext = this;
		// The entity is needed at once for curUserId, so a missing argument fails here rather than
		// later in the request.
		mTargetEntity = (Entity) args.getSerializable(PARAM_TARGET_USER_ENTITY);
		date = (Long) args.getSerializable(PARAM_TARGET_TIME);
		curUserId = mTargetEntity.getId();
	}

	@Override
	protected void onInitilizeView() {
		// Kept invisible until showResultOnGUI has data, so empty blocks are not shown while
		// loading.
		findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.topbar_title)).setText(R.string.physiqueRepor);
		mReportDateTitle = (TextView) findViewById(R.id.txtPhysiqueReportDate);

		mWeightLayout = (PhysiqueReportBlock) findViewById(R.id.txtPhysiqueBlockWeight);
		mBMILayout = (PhysiqueReportBlock) findViewById(R.id.txtPhysiqueBlockBMI);

		mBFPLayout = (PhysiqueReportBlock) findViewById(R.id.txtPhysiqueBlockBFP);
		mBodyMuscleLayout = (PhysiqueReportBlock) findViewById(R.id.txtPhysiqueBlockBODY_MUSCLE);
		mBodyWaterLayout = (PhysiqueReportBlock) findViewById(R.id.txtPhysiqueBlockBODY_WATER);
		mBodyBoneLayout = (PhysiqueReportBlock) findViewById(R.id.txtPhysiqueBlockBODY_BONE);
		mBaseMetabolismLayouts = (PhysiqueReportBlock) findViewById(R.id.txtPhysiqueBlockBASAL_METABOLISM);

		mWeightLayout.setOnClickListener(this);
		mBMILayout.setOnClickListener(this);
		mBFPLayout.setOnClickListener(this);
		mBodyMuscleLayout.setOnClickListener(this);
		mBodyWaterLayout.setOnClickListener(this);
		mBodyBoneLayout.setOnClickListener(this);
		mBaseMetabolismLayouts.setOnClickListener(this);

		findViewById(R.id.topbar_back).setOnClickListener(this);

		// Called last so every block field is bound before the response callback can write to it.
		requestRetrievePhysicalReportData();
	}

	/**
	 * Opens DataChartActivity with the data type and the target entity under the keys that screen
	 * reads; the unit argument is not put into the bundle.
	 */
	private void targetRangeJump(DataPointType mDataPointType, String uint) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("param_datapoint_type", mDataPointType);
		mBundle.putSerializable("param_target_entity", mTargetEntity);
		launchScreen(DataChartActivity.class, mBundle);
	}

	/**
	 * 判断特定参数是否有效
	 * 
	 * @param curPointType
	 * @return
	 */
	private boolean isHealthMeasureOk(DataPointType curPointType) {
		// Returns true only for the six listed types whose stored value is strictly positive;
		// zero, negative, a null measurement and any other type (such as WEIGHT or BMI) give
		// false.
		boolean mHealthMeasureOk = false;
		if (mLatestMeasurement != null)
			switch (curPointType) {
			case BFP:
				if (mLatestMeasurement.getBfp() > 0)
					mHealthMeasureOk = true;
				break;
			case BODY_MUSCLE:
				if (mLatestMeasurement.getBodyMuscle() > 0)
					mHealthMeasureOk = true;
				break;
			case BODY_WATER:
				if (mLatestMeasurement.getBodyWater() > 0)
					mHealthMeasureOk = true;
				break;
			case BODY_BONE:
				if (mLatestMeasurement.getBodyBone() > 0)
					mHealthMeasureOk = true;
				break;
			case BASAL_METABOLISM:
				if (mLatestMeasurement.getBasalMetabolism() > 0)
					mHealthMeasureOk = true;
				break;
			case FETAL_DELTA:
				if (mLatestMeasurement.getFetalWeight() > 0)
					mHealthMeasureOk = true;
				break;
			default:
				break;
			}
		return mHealthMeasureOk;
	}

	/**
	 * 展示分边界的提示对话款
	 * 
	 * @param curPointType
	 */
	private void showTipDialog(final DataPointType curPointType, final String unit) {
		// PREGNANT uses the pregnancy dialog, while POSTPARTUM, NORMAL and PREPARE share the
		// normal dialog; a null state or any other value shows nothing.
		if (mPhysicalState != null)
			switch (mPhysicalState) {
			case PREGNANT:
				displayPregnantDialog(curPointType, unit);
				break;
			case POSTPARTUM:
			case NORMAL:
			case PREPARE:
				displayNormalTipDialog(curPointType, unit);
				break;
			default:
				break;
			}
	}

	private void displayNormalTipDialog(final DataPointType curPointType, final String unit) {
		if (mDialogPhysiqueNormal == null)
			mDialogPhysiqueNormal = new DialogPhysiqueNormal(this);
		// The listener is set on every call so the reused dialog jumps to the chart for the type
		// that was clicked now, not the first one.
		mDialogPhysiqueNormal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				targetRangeJump(curPointType, unit);
			}
		});
		mDialogPhysiqueNormal.show();
	}

	private void displayPregnantDialog(final DataPointType curPointType, final String unit) {
		if (mDialogPhysiquePregnant == null)
			mDialogPhysiquePregnant = new DialogPhysiquePregnant(this);
		mDialogPhysiquePregnant.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For missing fetal weight the dialog button opens antenatal input for this member
				// instead of a chart, since there is no data to plot.
				if (curPointType == DataPointType.FETAL_DELTA) {
					Bundle mArgument = new Bundle();
					mArgument.putSerializable("param_target_user", mTargetEntity);
					launchScreen(InputAntenatalActivity.class, mArgument);
				} else {
					targetRangeJump(curPointType, unit);
				}
			}
		});
		mDialogPhysiquePregnant.show();

		// Content is applied after show(); the fetal case gets its own text and button label,
		// while other types get a generic text with an acknowledge button.
		if (curPointType == DataPointType.FETAL_DELTA) {
			mDialogPhysiquePregnant.setContent(curPointType, R.string.dialog_physique_pregnant_fetal_content,
					R.string.dialog_physique_prenant_fetal_btnconent);
		} else {
			mDialogPhysiquePregnant.setContent(curPointType, R.string.dialog_physique_pregnant_content, R.string.common_btn_i_known);
		}

	}

	@Override
	public void onClick(View v) {
		String mUnit;
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		// Weight and BMI always open the chart without checking for a value, unlike the other
		// blocks.
		case R.id.txtPhysiqueBlockWeight:
			targetRangeJump(DataPointType.WEIGHT, getString(R.string.unit_kg));
			break;
		case R.id.txtPhysiqueBlockBMI:
			targetRangeJump(DataPointType.BMI, "");
			break;
		/**
		 * ①有值时直接进入趋势图，无值时弹出对应状态的提示对话框 ②孕期状态下，此处对应胎儿体重
		 */
		case R.id.txtPhysiqueBlockBFP: {
			if (mPhysicalState == PhysicalState.PREGNANT) {
				double value = mLatestMeasurement.getFetalWeight();
				mUnit = ChartDataHandle.getBabyWeightUnit(value);
				if (isHealthMeasureOk(DataPointType.FETAL_DELTA)) {
					targetRangeJump(DataPointType.FETAL_DELTA, mUnit);
				} else {
					showTipDialog(DataPointType.FETAL_DELTA, mUnit);
				}
			} else {
				if (isHealthMeasureOk(DataPointType.BFP)) {
					targetRangeJump(DataPointType.BFP, getString(R.string.unit_percent));
				} else {
					showTipDialog(DataPointType.BFP, getString(R.string.unit_percent));
				}
			}
		}
			break;
		// The muscle, water, bone and metabolism blocks follow one pattern: chart if the value is
		// positive, otherwise the state-specific hint dialog, with a fixed unit per block.
		case R.id.txtPhysiqueBlockBODY_MUSCLE:
			if (isHealthMeasureOk(DataPointType.BODY_MUSCLE)) {
				targetRangeJump(DataPointType.BODY_MUSCLE, getString(R.string.unit_kg));
			} else {
				showTipDialog(DataPointType.BODY_MUSCLE, getString(R.string.unit_kg));
			}
			break;
		case R.id.txtPhysiqueBlockBODY_WATER:
			if (isHealthMeasureOk(DataPointType.BODY_WATER)) {
				targetRangeJump(DataPointType.BODY_WATER, getString(R.string.unit_percent));
			} else {
				showTipDialog(DataPointType.BODY_WATER, getString(R.string.unit_percent));
			}
			break;
		case R.id.txtPhysiqueBlockBODY_BONE:
			if (isHealthMeasureOk(DataPointType.BODY_BONE)) {
				targetRangeJump(DataPointType.BODY_BONE, getString(R.string.unit_kg));
			} else {
				showTipDialog(DataPointType.BODY_BONE, getString(R.string.unit_kg));
			}
			break;
		case R.id.txtPhysiqueBlockBASAL_METABOLISM:
			if (isHealthMeasureOk(DataPointType.BASAL_METABOLISM)) {
				targetRangeJump(DataPointType.BASAL_METABOLISM, getString(R.string.unit_kcal));
			} else {
				showTipDialog(DataPointType.BASAL_METABOLISM, getString(R.string.unit_kcal));
			}
			break;
		}
	}

	/**
	 * 获得展示所用的体格报告
	 */
	private final void requestRetrievePhysicalReportData() {
		// The loading dialog is dismissed in both callbacks, so every outcome of the request
		// closes it.
		alertLoadingProgress(false);
		DTOFamilyMember mDTOFamilyMember = FamilyMememberController.queryFamilyMemberByEntityId(curUserId);

		// The state must be set before the response arrives, because showResultOnGUI and onClick
		// both branch on it.
		if (mDTOFamilyMember != null)
			mPhysicalState = mDTOFamilyMember.getState();

		RestApi.get().retrievePhysicalReportData(mTargetEntity.getType(), mTargetEntity.getId(), date, new RequestCallback<DTOLatestMeasurement>() {

			@Override
			public void onSuccess(Object tag, DTOLatestMeasurement response) {
				dismissLoadingDialog();
				// The title uses the measurement time from the response, which can differ from the
				// requested date.
				mReportDateTitle.setText(TimeUtil.parseTimeNearDays(response.getMeasureTime()));
				// Stored before showResultOnGUI runs, because that method and displayHealthTarget
				// read the field instead of taking the response as an argument.
				mLatestMeasurement = response;

				showResultOnGUI();
			}

			@Override
			public void onResponseError(int code, String message) {
				dismissLoadingDialog();
				// On error the scroll view stays invisible and mLatestMeasurement stays null,
				// leaving only the title bar usable.
				ToastUtil.showToast(mContext, message);
			}
		});
	}

	/**
	 * 显示当前的身体各项参数结果
	 */
	private void showResultOnGUI() {
		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
		mWeightLayout.setComponentCenterHorizontal();

		// Pregnancy turns the body-fat block into the fetal-weight block and hides the dividers
		// and the muscle/water and bone/metabolism rows, with a tips text shown in their place.
		if (mPhysicalState == PhysicalState.PREGNANT) {
			mBFPLayout.setTitle(R.string.physique_report_baby_estimating_weight);
			mBFPLayout.findViewById(R.id.babyImage).setVisibility(android.view.View.VISIBLE);
			findViewById(R.id.line1).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
			findViewById(R.id.boneMetaBolismLL).setVisibility(View.GONE);
			findViewById(R.id.muscleWaterLL).setVisibility(View.GONE);
			findViewById(R.id.fetalTipsText).setVisibility(View.VISIBLE);
		}

		// The status label on these four blocks is shown only when GlobalSettings.isGlobal() is
		// false.
		mBodyMuscleLayout.handleGlobalHealthStatusVisiable(!GlobalSettings.isGlobal());
		mBodyWaterLayout.handleGlobalHealthStatusVisiable(!GlobalSettings.isGlobal());
		mBodyBoneLayout.handleGlobalHealthStatusVisiable(!GlobalSettings.isGlobal());
		mBaseMetabolismLayouts.handleGlobalHealthStatusVisiable(!GlobalSettings.isGlobal());

		StatusSummary mStatusSummary = mLatestMeasurement.getStatusSummary();

		// Weight and BMI are filled in every state; only the third block and the four lower blocks
		// depend on pregnancy.
		displayHealthTarget(mWeightLayout, mStatusSummary.getWeight(), getString(UnitConverter.getWeightUnit()), DataPointType.WEIGHT,
				mStatusSummary.getWeightReference());

		displayHealthTarget(mBMILayout, mStatusSummary.getBmi(), getString(R.string.empty_text), DataPointType.BMI,
				mStatusSummary.getBmiReference());

		/*
		 * 根据不同的单位，展示不同的数据
		 */
		if (mPhysicalState == PhysicalState.PREGNANT) {
			// Imperial settings always label fetal weight in pounds; metric lets ChartDataHandle
			// choose the unit from the fetal weight value.
			String mUnit = getString(R.string.unit_lb);
			if (!GlobalSettings.isUnitImperial()) { // 当前体重单位为公制
				mUnit = ChartDataHandle.getBabyWeightUnit(mLatestMeasurement.getFetalWeight());
			}
			displayHealthTarget(mBFPLayout, mStatusSummary.getFetalWeight(), mUnit, DataPointType.FETAL_WEIGHT, mStatusSummary.getFetalWeightReference());
		} else {
			// 普通状态
			displayHealthTarget(mBFPLayout, mStatusSummary.getBfp(), getString(R.string.unit_percent), DataPointType.BFP, mStatusSummary.getBfpReference());
			// These four blocks are filled only in the non-pregnant branch, matching the rows
			// hidden for pregnancy.
			displayHealthTarget(mBodyMuscleLayout, mStatusSummary.getMuscle(), getString(UnitConverter.getWeightUnit()), DataPointType.BODY_MUSCLE,
					mStatusSummary.getMuscleReference());
			displayHealthTarget(mBodyWaterLayout, mStatusSummary.getWater(), getString(R.string.unit_percent), DataPointType.BODY_WATER, mStatusSummary.getWaterReference());
			displayHealthTarget(mBodyBoneLayout, mStatusSummary.getBone(), getString(UnitConverter.getWeightUnit()), DataPointType.BODY_BONE,
					mStatusSummary.getBoneReference());
			displayHealthTarget(mBaseMetabolismLayouts, mStatusSummary.getMetabolism(), getString(R.string.unit_kcal), DataPointType.BASAL_METABOLISM,
					mStatusSummary.getMetabolismReference());
		}
	}

	/**
	 * 展示单个的body status
	 */
	private void displayHealthTarget(PhysiqueReportBlock mPhysiqueReportBlock, HealthStatus status, String unit, DataPointType mDataPointType,
			RangeReference targetRange) {
		// A missing status is shown as UNKNOWN so the color and text lookups below always have an
		// entry.
		if (status == null) {
			status = HealthStatus.UNKNOWN;
		}
		// The reference text depends on the data type, while the displayed value always comes from
		// mLatestMeasurement.getDisplayedValue for that type.
		if (targetRange != null) {
			String referenceContent = "";
			switch (mDataPointType) {
			case WEIGHT:
			case BODY_MUSCLE:
				// 根据用户的喜好显示不同单位的体重
				targetRange.setLower(UnitConverter.getConvertedWeight(targetRange.getLower()) / 1000);
				targetRange.setUpper(UnitConverter.getConvertedWeight(targetRange.getUpper()) / 1000);
				referenceContent = new StringBuilder().append(com.zalsarel.android.mo.util.TextUtil.getDoubleFormat(targetRange.getLower())).append("~")
						.append(com.zalsarel.android.mo.util.TextUtil.getDoubleFormat(targetRange.getUpper())).toString();
				break;
			case BMI:
			case BFP:
			case BODY_WATER:
				referenceContent = new StringBuilder().append(com.zalsarel.android.mo.util.TextUtil.getDoubleFormat(targetRange.getLower())).append("~")
						.append(com.zalsarel.android.mo.util.TextUtil.getDoubleFormat(targetRange.getUpper())).toString();
				break;
			// Bone shows only a lower bound, converted and divided by 1000 like weight, e.g. a
			// converted 2400 becomes ">=" followed by the formatted 2.4.
			case BODY_BONE:
				referenceContent = new StringBuilder().append(">=").append(com.zalsarel.android.mo.util.TextUtil.getDoubleFormat(UnitConverter.getConvertedWeight(targetRange.getLower()) / 1000)).toString();
				break;
			case BASAL_METABOLISM:
				// Metabolism bounds are rounded to whole numbers, e.g. 1234.6 and 1500.2 become
				// "1235~1500".
				referenceContent = new StringBuilder().append(Math.round(targetRange.getLower())).append("~").append(Math.round(targetRange.getUpper())).toString();
				break;
			case FETAL_WEIGHT:
				// 胎儿体重要特殊处理
				referenceContent = new StringBuilder().append(ChartDataHandle.getBabyWeightByUnitConfig(targetRange.getLower())).append("~")
						.append(ChartDataHandle.getBabyWeightByUnitConfig(targetRange.getUpper())).toString();
				break;
			// Any other type, such as FETAL_DELTA, leaves the reference as an empty string even
			// when a range exists.
			default:
				break;
			}
			mPhysiqueReportBlock.setDataResource(mLatestMeasurement.getDisplayedValue(mDataPointType), referenceContent);
		} else {// 若没有设置的参照范围，则显示无
			// With no range from the server, the default symbol takes the place of the reference
			// text.
			mPhysiqueReportBlock.setDataResource(mLatestMeasurement.getDisplayedValue(mDataPointType), getString(R.string.default_symbol));
		}
		// Color and label both come from the HealthStatus entry, resolved through resources.
		mPhysiqueReportBlock.setStatusResource(getResources().getColor(status.getColor()), getString(status.getText()));
		mPhysiqueReportBlock.setUnit(unit);
	}

}
