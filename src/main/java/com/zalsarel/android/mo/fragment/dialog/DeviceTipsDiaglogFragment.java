/*
 * Shows a confirmation dialog warning about ignoring a device, with cancel and confirm buttons
 * that report to a callback. The static show method creates the fragment, attaches the callback
 * and shows it through the activity's fragment manager. onCreateView picks the message text from
 * GlobalSettings, so the wording differs between global and non-global builds. Clicks are
 * forwarded and the dialog dismissed only when a callback has been set.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;

public class DeviceTipsDiaglogFragment extends BaseDialogFragment implements View.OnClickListener {

    private OnConfirmActionCallback onConfirmActionCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the shared dialog style; setStyle must run before the dialog is created, hence
        // in onCreate.
        setStyle(STYLE_NORMAL, R.style.common_dialog_style);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public static DeviceTipsDiaglogFragment newInstance() {
        DeviceTipsDiaglogFragment fragment = new DeviceTipsDiaglogFragment();
        return fragment;
    }

    public static void show(BaseActivity context, OnConfirmActionCallback l) {
        DeviceTipsDiaglogFragment fragment = newInstance();
        fragment.setOnConfirmActionCallback(l);
        fragment.show(context.getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, taps on either button do nothing and the dialog stays open.
        if (onConfirmActionCallback != null) {
            switch (v.getId()) {
                case R.id.mTipCancel:
                    onConfirmActionCallback.onCancelClicked();
                    break;
                case R.id.mTipConfirmBtn:
                    onConfirmActionCallback.onConfirmClicked();
                    break;
            }
            // Dismissal tolerates state loss, so it works even if the activity has already saved
            // its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_ignore_warning, null);
        final TextView wifiCfgTipTV = (TextView) view.findViewById(R.id.wifiCfgTipTV);
        boolean isGlobal = GlobalSettings.isGlobal();
        wifiCfgTipTV.setText(isGlobal ? R.string.message_warning_ignore_device_global
                : R.string.message_warning_ignore_device);
        view.findViewById(R.id.mTipCancel).setOnClickListener(this);
        view.findViewById(R.id.mTipConfirmBtn).setOnClickListener(this);
        return view;
    }

    public void setOnConfirmActionCallback(OnConfirmActionCallback onConfirmActionCallback) {
        this.onConfirmActionCallback = onConfirmActionCallback;
    }

    public interface OnConfirmActionCallback {
        public void onCancelClicked();

        public void onConfirmClicked();
    }
}
