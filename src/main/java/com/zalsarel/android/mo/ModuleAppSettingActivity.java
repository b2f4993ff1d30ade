/*
 * Shows the current weight/length unit and lets the user switch it with a two-item picker. The
 * choice goes to the server first. Only the success callback updates the logged-in profile, the
 * global unit, the row label and selectIndex, so the screen and GlobalSettings stay in step.
 * selectIndex stores the unit as a picker position: 0 for imperial, 1 for metric. It preselects
 * the picker and also filters out a re-pick of the unit already in use.
 */
package com.zalsarel.android.mo;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.TopBar;

public class ModuleAppSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView mRowValue;
    /**
     * Picker index of the active unit: 0 is imperial (lb/in) and 1 is metric (kg/cm). The order of
     * R.array.config_unit_state has to follow this mapping, because the listener's switch reads
     * it.
     */
    private int selectIndex;
    
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_appsetting);
    }

    @Override
    protected void onInitilizeView() {
        RelativeLayout mWeight_len_setting = (RelativeLayout) findViewById(R.id.mWeight_len_setting);
        mWeight_len_setting.setOnClickListener(this);
        
        mRowValue = (TextView) findViewById(R.id.mRowValue);
        boolean isImperial = GlobalSettings.isUnitImperial();
        mRowValue.setText(isImperial ? R.string.lb_in : R.string.kg_cm);
        // Uses the same mapping as the success callback, so the first picker opening preselects
        // the stored unit.
        selectIndex = isImperial ? 0 : 1;
    }
    
    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled,
            int leftdrawable, int title, int rightDrawable) {
        // The passed arguments are ignored. The bar is always enabled, with the app-setting title
        // and no left or right drawable.
        super.onConfigNavigationMenu(true, 0, R.string.common_menu_appsetting, 0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mWeight_len_setting:
            showChangeUnitDialog();
            break;
        }
    }
    
    private void showChangeUnitDialog(){
    	String[] units = ResourceReader.transStringArray(R.array.config_unit_state);
        int selection = selectIndex;
        EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(units, selection);
        fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
            @Override
            public void onEnumItemSelected(int which) {
            	// Picking the unit already in use sends nothing. For example, with metric active
            	// selectIndex is 1, and choosing row 1 is ignored.
            	if (which != selectIndex) {
	                switch (which) {
	                case 0:
	                    updateConfigToCloud(GlobalSettings.ConfigUnit.IMPERIAL);
	                    break;
	                case 1:
	                    updateConfigToCloud(GlobalSettings.ConfigUnit.METRIC);
	                    break;
	                }
	                // Posted once updateConfigToCloud returns, whatever the request's later
	                // outcome.
	                DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_UNIT_CONFIG_CHANGED);
            	}
            }
        });
        fragment.show(getSupportFragmentManager(), null);
    }
    
    private void updateConfigToCloud(final GlobalSettings.ConfigUnit newCfg) {
        alertLoadingProgress();
        RestApi.get().updateUserConfig(newCfg,
                new RequestCallback<DTOUserProfile>() {
                    @Override
                    public void onSuccess(Object tag, DTOUserProfile t) {
                        dismissLoadingDialog();
                        // Local state changes only here. On error, the label and selectIndex keep
                        // the old unit, so the user can pick again.
                        MoApplication.getLoggedUserProfile().setConfigUnit(newCfg);
                    	GlobalSettings.updateGlobalWeightUnit(newCfg);
                    	ToastUtil.showToast(getApplicationContext(), R.string.module_app_settings_update_success);
                    	
                    	// Reads the unit back from GlobalSettings after the update, so the label
                    	// and index match what was stored there.
                    	boolean isImperial = GlobalSettings.isUnitImperial();
                        mRowValue.setText(isImperial ? R.string.lb_in : R.string.kg_cm);
                        selectIndex = isImperial ? 0 : 1;
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(getApplicationContext(), message);
                    }
                });
    }
}
