/*
 * Lets the user pick weight/length units (lb/in or kg/cm) and temperature units (°F or °C), then
 * moves on to the height step. onInitilizeView binds the two radio groups and makes this activity
 * the listener for both. It then presets a selection based on GlobalSettings.isGlobal(). Each
 * selection change is written straight to GlobalSettings and recolours that pair of buttons. The
 * next-step button itself stores nothing.
 */
package com.zalsarel.android.mo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.widget.IndicatorDot;

public class RegistUnitsConfigActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup mWeightRadioGroup;
    private RadioButton lbinRadio;
    private RadioButton kgcmRadio;

    private RadioButton fRadio;
    private RadioButton cRadio;
    private RadioGroup mTempRadioGroup;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_regist_units_config);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        // The arguments passed in are ignored: the top bar is always enabled, with the unit-config
        // title and no side icons.
        super.onConfigNavigationMenu(true, 0, R.string.unit_config, 0);
    }

    @Override
    protected void onInitilizeView() {
        LinearLayout mIndicator = (LinearLayout) findViewById(R.id.llIndicator);
        IndicatorDot.obtainDotView(this, mIndicator, 7, 2);

        mWeightRadioGroup = (RadioGroup) findViewById(R.id.weight_len_rg);
        lbinRadio = (RadioButton) findViewById(R.id.lb_in_rb);
        kgcmRadio = (RadioButton) findViewById(R.id.kg_cm_rb);
        mTempRadioGroup = (RadioGroup) findViewById(R.id.temp_rg);
        fRadio = (RadioButton) findViewById(R.id.f_temp_rb);
        cRadio = (RadioButton) findViewById(R.id.c_temp_rb);

        findViewById(R.id.mNextStep).setOnClickListener(this);

        mWeightRadioGroup.setOnCheckedChangeListener(this);
        mTempRadioGroup.setOnCheckedChangeListener(this);

        // This runs after both listeners are attached, so the preset setChecked calls fire
        // onCheckedChanged, which stores the default units and applies the button colours. Calling
        // it earlier would leave GlobalSettings and the colours unset at start.
        initUnitConfig();
    }

    private void initUnitConfig() {
        // Global mode defaults to imperial weight and Fahrenheit; otherwise the defaults are
        // metric and Celsius.
        if (GlobalSettings.isGlobal()) {
            lbinRadio.setChecked(true);
            fRadio.setChecked(true);
        } else {
            kgcmRadio.setChecked(true);
            cRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mNextStep:
            launchScreen(ChooseHeightActivity.class);
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId identifies the button rather than the group, so one switch serves both groups.
        // For example, checking kg_cm_rb stores METRIC, turns the kg/cm text white and turns the
        // lb/in text main blue.
        switch (checkedId) {
        case R.id.lb_in_rb:
            lbinRadio.setChecked(true);
            checkRadio(lbinRadio, kgcmRadio);
            GlobalSettings.updateGlobalWeightUnit(GlobalSettings.ConfigUnit.IMPERIAL);
            break;

        case R.id.kg_cm_rb:
            kgcmRadio.setChecked(true);
            checkRadio(kgcmRadio, lbinRadio);
            GlobalSettings.updateGlobalWeightUnit(GlobalSettings.ConfigUnit.METRIC);
            break;

        case R.id.f_temp_rb:
            fRadio.setChecked(true);
            checkRadio(fRadio, cRadio);
            GlobalSettings.updateGlobalTemperatureUnit(GlobalSettings.ConfigUnit.F);
            break;

        case R.id.c_temp_rb:
            cRadio.setChecked(true);
            checkRadio(cRadio, fRadio);
            GlobalSettings.updateGlobalTemperatureUnit(GlobalSettings.ConfigUnit.C);
            break;

        default:
            break;
        }
    }

    /**
     * The checked button's text goes white and its partner's text goes main blue.
     */
    private void checkRadio(RadioButton rbLeft, RadioButton rbRight) {
        rbLeft.setTextColor(getResources().getColor(R.color.white));
        rbRight.setTextColor(getResources().getColor(R.color.main_blue_color));
    }

}
