/*
 * Shows a fixed-size warning dialog with a negative and a positive button and reports which one
 * closed it. onCreate inflates the layout and wires both buttons to onClick. Once the first layout
 * pass completes, it sets the window to 85% of the first screen-size value wide and 150 dp high. A
 * click dismisses the dialog, then passes the listener, if one is set, the button view, the
 * warning flag and whether the positive button was chosen.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.Utils;

public class ScreenDFUWarningDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private Button mScreenDfuNegative;
	private Button mScreenDfuPositive;

	private OnDFUDialogListener mListener;

	public void setOnDFUDialogListener(OnDFUDialogListener l) {
		this.mListener = l;
	}

	public ScreenDFUWarningDialog(Context context) {
		super(context, R.style.common_dialog_style);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For example, a first screen-size value of 1080 gives (int) 918.0 = 918 px.
		int dialogWidth = (int) (Utils.getScreenSize(mContext)[0] * 0.85f);
		int height = DimenUtils.dip2px(150);
		View mView = getLayoutInflater().inflate(R.layout.dialog_screen_dfu_waring,
				null);
		setContentView(mView);
		// The size is applied once, after the first layout: setting it lays the window out again.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						getWindow().setLayout(dialogWidth, height);
					}
				});
		initView();
	}

	private void initView() {
		mScreenDfuNegative = (Button) findViewById(R.id.mScreenDfuNegative);
		mScreenDfuPositive = (Button) findViewById(R.id.mScreenDfuPositive);
		mScreenDfuNegative.setOnClickListener(this);
		mScreenDfuPositive.setOnClickListener(this);
	}

	/**
	 * 获取是否选择状态
	 * 
	 * @return
	 */
	public boolean isWarningChecked() {
		// Always returns false, so onDialogClosed always receives false for warningChecked.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mScreenDfuNegative:
			dismiss();
			callback(v, false);
			break;

		case R.id.mScreenDfuPositive:
			dismiss();
			callback(v, true);
			break;

		default:
			break;
		}
	}

	private void callback(View v, boolean confirm) {
		if (mListener != null)
			mListener.onDialogClosed(v, isWarningChecked(), confirm);
	}

	public interface OnDFUDialogListener {
		void onDialogClosed(View view, boolean warningChecked, boolean onclick);
	}
}
