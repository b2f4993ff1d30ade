/*
 * Builds a form for recording one antenatal check for the user passed in the launch bundle. The
 * form has a date row, a fetal gender row in global mode, and seven fetal measurement rows, and
 * each row opens a picker whose result is written into a single DTOAntenatalCheckDataRequest.
 * onReceiveArguments must run before onInitilizeView, because view setup reads the user, EDC and
 * flow flags it stores. onCompleteClicked sends the request through RestApi and on success routes
 * by flow: device scan during registration, a plain finish for the home-weight flow, otherwise the
 * antenatal list. A duplicate-date error asks for confirmation and resends with the override flag
 * set.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOAntenatalExceptionData;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOGenderResult;
import com.zalsarel.android.mo.domain.dto.rest.DTOAntenatalCheckDataRequest;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.DialogTool;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.RowViewFactory;
import com.zalsarel.android.mo.widget.TopBar;
import com.zalsarel.android.mo.widget.fonttext.FontTextView;

import java.util.Calendar;

/**
 * The input antenatal activity
 *
 */
public class InputAntenatalActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bundle keys read in onReceiveArguments; the user entry is cast to a serializable Entity, and
	 * the other entries fall back to false or 0 when absent.
	 */
	public static final String PARAM_TARGET_USER = "param_target_user";
	public static final String PARAM_TARGET_ISREGISTER = "param_target_isregister";
	public static final String PARAM_TARGET_EDC = "param_target_edc";
	public static final String PARAM_TARGET_ISHOMEWEIGHT = "param_target_ishomeweight";


	private Context mContext;

	private ViewGroup mAnteContainer;
	private TextView genderText;
	private TextView mAnteGestionWeek;
	/**
	 * Data point type of the row whose value picker was opened last; onClick sets it, and the
	 * picker callback uses it to choose both the data key and the row to update.
	 */
	private DataPoint.DataPointType mSelectingTag;
	private LinearLayout mHeaderGroup;

	/**
	 * Accumulates everything the form sends: target user, check date, fetal gender, override flag
	 * and measurement values keyed by DataPointType name.
	 */
	private DTOAntenatalCheckDataRequest mRequestParameter = new DTOAntenatalCheckDataRequest();

	private boolean isRegister = false;

	private boolean isHomeWeight = false;

	/**
	 * Expected date of confinement in epoch milliseconds; a value of 0 or less means unknown,
	 * which shows a placeholder week count and leaves the date picker without a lower limit.
	 */
	private long edc = 0;

	@Override
	protected void onReceiveArguments(Bundle bundle) {
		super.onReceiveArguments(bundle);
		mContext = this;
		isRegister = bundle.getBoolean(PARAM_TARGET_ISREGISTER, false);
		final Entity target = (Entity) bundle.getSerializable(PARAM_TARGET_USER);
		isHomeWeight = bundle.getBoolean(PARAM_TARGET_ISHOMEWEIGHT, false);
		edc = bundle.getLong(PARAM_TARGET_EDC,0);
		mRequestParameter.setUser(target);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_input_antenatal);
	}

	@Override
	protected void onConfigNavigationMenu(boolean enableCustomTopBar,
	                                      int leftMenuStringRes, int titleRes, int rightStringRes) {
		// The arguments passed in are ignored; the records shortcut on the right gets resource 0
		// and is hidden in the registration and home-weight flows, so onNavigationRightClicked can
		// only open the list from the plain flow.
		super.onConfigNavigationMenu(true, 0, R.string.title_antenatal_data,
				(isHomeWeight||isRegister)?0:R.string.title_antenatal_records,
				TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onInitilizeView() {
		mAnteContainer = (ViewGroup) findViewById(R.id.mAnteContainer);
		mAnteGestionWeek = (TextView)findViewById(R.id.mAnteGestionWeek);
		mHeaderGroup = (LinearLayout) findViewById(R.id.mHeaderGroup);
		mHeaderGroup.setOrientation(GlobalSettings.isGlobal()?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);
		// Outside registration the skip button is hidden, so the complete button's left margin is
		// removed to let it stand alone.
		if(!isRegister){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.mCompleteBtn).getLayoutParams();
			layoutParams.leftMargin = 0;
			findViewById(R.id.mCompleteBtn).setLayoutParams(layoutParams);
		}
		findViewById(R.id.skipBtn).setVisibility(isRegister?View.VISIBLE:View.GONE);
		// setupEdc must precede showConfigurableRow, which computes the week count from edc;
		// showConfigurableRow must precede retrieveFetalGender, whose callback writes to
		// genderText, which only the gender row creates.
		setupEdc();
		showConfigurableRow();
		if(GlobalSettings.isGlobal()){
			retrieveFetalGender();
		}
	}

	private void retrieveFetalGender() {
		showProgressLoading();
		// Both outcomes clear the progress indicator; a failed lookup passes null, which
		// setupGender turns into UNKNOWN so the row and the request still get a value.
		RestApi.get().retrieveFetalGender(mRequestParameter.getUser(),new RequestCallback<DTOGenderResult>() {
			@Override
			public void onSuccess(Object tag, DTOGenderResult response) {
				dismissProgressLoading();
				setupGender(response.getGender());
			}

			@Override
			public void onResponseError(int responseCode, String alert) {
				dismissProgressLoading();
				setupGender(null);
			}
		});
	}

	private void setupGender(DTOUserProfile.FetusGender gender) {
		if(gender==null){
			gender = DTOUserProfile.FetusGender.UNKNOWN;
		}
		// The gender is sent twice: as the F_SEX data point, holding the enum's index as a double,
		// and as the request's own gender field.
		mRequestParameter.putData(DataPoint.DataPointType.F_SEX.name(),(double) gender.getIndex());
		mRequestParameter.setFetusGender(gender);
		genderText.setText(ResourceReader.getFetusGenderTranslation(mRequestParameter.getFetusGender()));
	}

	private void setupEdc(){
		// A locally stored family member's EDC replaces the value from the bundle; when no record
		// exists, the bundle value stays.
		DTOFamilyMember mDTOFamilyMember = FamilyMememberController.queryFamilyMemberByEntityId(mRequestParameter.getUser().getId());
		if(mDTOFamilyMember!=null){
			edc = mDTOFamilyMember.getEdc();
		}
	}

	@Override
	protected void onNavigationRightClicked(View navRightView) {
		super.onNavigationRightClicked(navRightView);
		final Bundle bundle = new Bundle();
		bundle.putSerializable("extra:target", mRequestParameter.getUser());
		launchScreen(AntenatalListActivity.class, bundle);
	}

	/**
	 * config row view
	 */
	private void showConfigurableRow() {
		// Rows are rebuilt from scratch; each row's tag ("date", "gender" or a DataPointType) is
		// what onClick dispatches on.
		mAnteContainer.removeAllViews();
		View rowObtain = RowViewFactory.obtainRowView(mAnteContainer,"date",
				getString(R.string.antenatal_title_date), TimeUtil.toYYMDString(mRequestParameter.getDate()),"", this);
		TextView rightTextView = (TextView) rowObtain.findViewById(R.id.mRowTitle);
		rightTextView.setTextColor(ResourceReader.transColor(R.color.common_textstyle_pink));
		rightTextView.setTypeface(Typeface.DEFAULT_BOLD);
		if(GlobalSettings.isGlobal()){
			rowObtain = RowViewFactory.obtainRowView(mAnteContainer,"gender",
					getString(R.string.family_field_gender), "","", this);
			genderText = (TextView) rowObtain.findViewById(R.id.mRowRealValue);
			genderText.setTextColor(ResourceReader.transColor(R.color.common_textstyle_gray));
		}
		// The first week count is for the current time; picking a date later recomputes it for
		// that date.
		updateGestationalWeeks(System.currentTimeMillis());
		addDataPointRowView(DataPoint.DataPointType.F_FH, DataPoint.DataPointType.F_BPD,DataPoint.DataPointType.F_AC,
				DataPoint.DataPointType.F_FL, DataPoint.DataPointType.F_HC, DataPoint.DataPointType.F_HL,
				DataPoint.DataPointType.F_OFD);
	}

	private void updateGestationalWeeks(long currentTime){
			String gestationDisplay = "";
			if(edc>0){
				// pregnancy start: 40 weeks before the expected date of confinement
				long startRenalTime = edc-24192000000L;
				// 24192000000 ms is 40 × 7 × 86,400,000, i.e. 40 weeks. Dates before that start
				// show the placeholder. From the start onward, the first element of
				// Utils.getGestationalAge gives the week. Anything above 40 shows the placeholder
				// plus an out-of-range toast.
				if(currentTime-startRenalTime>=0){
					int weeks = Utils.getGestationalAge(currentTime,edc)[0];
					if(weeks>40){
						gestationDisplay = getString(R.string.default_symbol2);
						ToastUtil.showToast(this,R.string.out_of_edc_tip);
					}else{
						gestationDisplay = String.valueOf(weeks);
					}
				}else{
					gestationDisplay = getString(R.string.default_symbol2);
				}
				mAnteGestionWeek.setText(gestationDisplay);
			}else{
				mAnteGestionWeek.setText(R.string.default_symbol2);
			}

	}

	/**
	 * Every measurement row is tagged with its own type and starts with an empty value and a cm
	 * unit until a value is picked.
	 */
	private void addDataPointRowView(DataPoint.DataPointType ... dataPointTypes) {
		for(DataPoint.DataPointType  dataPointType:dataPointTypes){
			RowViewFactory.obtainRowView(mAnteContainer,dataPointType, DataPoint.DataPointType.translate(dataPointType, true),
					"", "cm",this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * called when user click complete button.
	 * @param v
	 */
	public void onCompleteClicked(View v) {
		alertLoadingProgress();
		// v is never read, so the duplicate-confirm dialog can call this with null to resend the
		// same request.
		RestApi.get().inputAntenatalCheckData(mRequestParameter, new RequestCallback<DTOAntenatalExceptionData>() {
			@Override
			public void onSuccess(Object tag, DTOAntenatalExceptionData antenatalExceptionData) {
				dismissLoadingDialog();
				// A true flag from the server shows the exception message and keeps the user on
				// the form; no navigation happens in that case.
				if(antenatalExceptionData.isAntenatalDataEnable()){
					ToastUtil.showToast(getApplicationContext(), R.string.antenatalException);
				}else{
					ToastUtil.showToast(getApplicationContext(), R.string.message_added_datapoints);
					if(isRegister){
						launchScreen(RadarDeviceScanActivity.class);
					}else{
						if(isHomeWeight){
							finish();
						}else{
							Bundle bundle = new Bundle();
							bundle.putSerializable("extra:target",mRequestParameter.getUser());
							launchScreen(AntenatalListActivity.class,bundle);
							// Tells the home screen to refresh its data points, since a new check
							// has been stored.
							DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_DATAPOINT_HOME);
							finish();
						}
					}
				}
			}

			@Override
			public void onResponseError(int responseCode, String alert) {
				dismissLoadingDialog();
				// 2201: data for this date already exists
				if(responseCode == 2201){
					showDuplicatedConfirmDialog();
				}else{
					ToastUtil.showToast(mContext, alert);
				}
			}
		});
	}

	/**
	 * called when user click skip button
	 * @param v
	 */
	public void onSkipsClicked(View v){
		launchScreen(RadarDeviceScanActivity.class);
	}

	private void showDuplicatedConfirmDialog() {
		DialogTool.showPositiveMessageDialog(this, getString(R.string.common_tip_title), getString(R.string.message_antenatal_replacement), getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The override flag stays set on the shared request, so any later submission from
				// this screen also replaces existing data.
				mRequestParameter.setOverride(true);
				onCompleteClicked(null);
			}
		});
	}

	/**
	 * Click event callback.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			if ("date".equals(tag)) {
				showDateDialogPicker(v);
			}else if("gender".equals(tag)){
				onGenderChooseClick(v);
			}else if(tag.getClass()==DataPoint.DataPointType.class){
				onPickDataPointsClicked(v,(DataPoint.DataPointType)tag);
				// Set right after the picker is shown but before any pick can be delivered, so the
				// picker callback sees this row's type.
				mSelectingTag = (DataPoint.DataPointType) tag;
			}
		}
	}

	private void onGenderChooseClick(View v) {
		DTOUserProfile.FetusGender mFetusGender = mRequestParameter.getFetusGender();
		// A gender index of -1 preselects list position 2; the position the user chooses is used
		// directly as the ordinal into FetusGender.values().
		int selected = mFetusGender.getIndex() == -1? 2 : mFetusGender.getIndex();
		String[] items = ResourceReader.transStringArray(R.array.fetus_gender);
		EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(items,selected);
		fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
			@Override
			public void onEnumItemSelected(int which) {
				mRequestParameter.setFetusGender(DTOUserProfile.FetusGender.values()[which]);
				mRequestParameter.putData(DataPoint.DataPointType.F_SEX.name(),(double) mRequestParameter.getFetusGender().getIndex());
				genderText.setText(ResourceReader.getFetusGenderTranslation(mRequestParameter.getFetusGender()));
			}
		});
		fragment.show(getSupportFragmentManager(),null);
	}

	/**
	 * Show date dialog.
	 * @param v view triggering the show action.
	 */
	private void showDateDialogPicker(final View v) {
		DatePickerFragment fm = DatePickerFragment.newInstance();
		// Selectable dates run from 40 weeks before the target's EDC up to today.
		// This range uses the edc field; with no EDC known, no lower limit is set.
		fm.setMaxDate(System.currentTimeMillis());
		if(edc>0){
			long startRenalTime = edc-24192000000L;
			fm.setMinDate(startRenalTime);
		}

		// The picker always opens on today, not on a previously chosen date.
		long mInitDate = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mInitDate);
		fm.setUpInitValues(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		fm.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int monthOfYear, int dayOfMonth) {
				// A pick updates the request date, the row's text and the week count, computed for
				// the picked date rather than for today.
				long millions = TimeUtil.fromYYYYMMDDToMillions(year,monthOfYear,dayOfMonth);
				mRequestParameter.setDate(millions);
				FontTextView rowRealValue = (FontTextView)v.findViewById(R.id.mRowRealValue);
				rowRealValue.setText(TimeUtil.toYYMDString(millions));
				updateGestationalWeeks(millions);
			}
		});
		fm.show(getSupportFragmentManager(), null);
	}

	/**
	 * Show data point value picker.
	 * @param v the view that triggered the event.
	 */
	private void onPickDataPointsClicked(final View v,DataPoint.DataPointType tag ){
		// Stored values are one hundredth of the picker's value: a stored 0.35 opens the picker at
		// 35, and picking 35 stores 0.35 while the row shows 35; the picker allows 0 to 999.
		double tagValue = mRequestParameter.findValueWithTag(tag.name());
		tagValue = tagValue*100.0;
		NumberPickerDialog.NumberPickerOptions options = new NumberPickerDialog.NumberPickerOptions(0, 999,tagValue!=0?tagValue:0.0, NumberPickerDialog.NumberPickerType.TYPE_DOUBLE);

		NumberPickerDialog fragment = NumberPickerDialog.newInstance(options, false);
		fragment.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				mRequestParameter.putData(mSelectingTag.name(),value/100.0);
				// The row is found by its tag, which addDataPointRowView set to the same
				// DataPointType.
				FontTextView rowTextValue = (FontTextView)mAnteContainer.findViewWithTag(mSelectingTag).findViewById(R.id.mRowRealValue);
				rowTextValue.setText(TextUtil.getDoubleFormat(value));
				// Validity is rechecked after every pick: the complete button turns red and is
				// enabled only while isDataValid holds, and is grey and disabled otherwise.
				checkInputValidation();
			}
		});
		fragment.show(getSupportFragmentManager(),null);
	}

	private void checkInputValidation() {
		boolean isInputValid = mRequestParameter.isDataValid();
		if(isInputValid){
			findViewById(R.id.mCompleteBtn).setBackgroundResource(R.drawable.common_round_red_selector);
		}else{
			findViewById(R.id.mCompleteBtn).setBackgroundResource(R.drawable.common_round_gray_selector);
		}
		findViewById(R.id.mCompleteBtn).setEnabled(isInputValid);
	}
}
