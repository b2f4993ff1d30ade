/*
 * Shows a two-wheel number picker in an alert dialog and reports the picked value as a double. The
 * options and the title flag travel through the fragment arguments from newInstance to onCreate,
 * which must run before onCreateDialog reads them. The left wheel holds the whole part between
 * minValue and maxValue, and the right wheel holds one decimal digit from 0 to 9, which integer
 * mode hides and sets to zero. Scrolling either wheel sends the combined value to the scroll
 * listener, and the confirm button sends it to the pick listener; either listener may be left
 * null.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.util.TextUtil;

import java.io.Serializable;

/**
 * 通用滚轮拾取
 */
public class NumberPickerDialog extends BaseDialogFragment {

	/**
	 * Read from the arguments in onCreate and used directly by onCreateDialog, so newInstance must
	 * be given non-null options.
	 */
	private NumberPickerOptions options;
	private boolean enableTitle;
	private NumberPicker mNumberLeft;
	private NumberPicker mNumberRight;
	private View mNumberDotView;
	private NumberPickerListener numberPickerListener;
	private NumberValueScrollListener mNumberValueScrollListener;

	public static NumberPickerDialog newInstance(NumberPickerOptions options,
			boolean enableTitle) {
		NumberPickerDialog fragment = new NumberPickerDialog();
		Bundle args = new Bundle();
		args.putSerializable("options", options);
		args.putBoolean("enableTitle", enableTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = (NumberPickerOptions) getArguments().get("options");
		enableTitle = getArguments().getBoolean("enableTitle");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_number_picker, null);
		mNumberLeft = (NumberPicker) view.findViewById(R.id.mNumberLeft);
		mNumberRight = (NumberPicker) view.findViewById(R.id.mNumberRight);
		mNumberDotView = view.findViewById(R.id.mNumberDotView);
		// The wheels must be configured here, before the title code below reads their values.
		configInitializedNumberPickerViews();
		// 监听两个数字器的滚动事件
		mNumberLeft.setOnValueChangedListener(onValueChangedListener);
		mNumberRight.setOnValueChangedListener(onValueChangedListener);
		alertDialogBuilder.setView(view);
		alertDialogBuilder
				.setPositiveButton(R.string.confirm, onConfirmPickValueListener)
				.setNegativeButton(R.string.cancel, null);
		if (enableTitle) {
			// The imperial title treats the left wheel value as inches and splits it into feet and
			// remaining inches, e.g. 70 gives 70 / 12 = 5 ft and 70 - 60 = 10 in. The decimal
			// wheel is ignored here.
			if (GlobalSettings.isUnitImperial()) {
				int ft = mNumberLeft.getValue() / 12;
				alertDialogBuilder.setTitle(getString(R.string.title_ft, ft)
						+ " "
						+ getString(R.string.title_in,
								(mNumberLeft.getValue() - ft * 12)));
			} else {
				// The metric title joins both wheels before formatting, e.g. left 170 and right 5
				// give 170 + 0.5 = 170.5.
				alertDialogBuilder.setTitle(getString(R.string.title_cm,
						TextUtil.getDoubleFormat2(mNumberLeft.getValue()
								+ mNumberRight.getValue() / 10.0d)));
			}
		}

		return alertDialogBuilder.create();
	}

	private void configInitializedNumberPickerViews() {
		// 初始化左边选择器的数值
		float value = options.currentValue;
		mNumberLeft.setMinValue(options.minValue);
		mNumberLeft.setMaxValue(options.maxValue);
		// The cast drops the fraction, so 170.5 puts 170 on the left wheel.
		mNumberLeft.setValue((int) value);
		// 初始化右边选择器的值,小点后一位
		mNumberRight.setMinValue(0);
		mNumberRight.setMaxValue(9);
		// Extracts the first decimal digit: for 170.5, (int) 1705.0 - 170 * 10 = 5.
		mNumberRight.setValue((int) (value * 10) - ((int) value) * 10);
		// In integer mode the right picker is hidden and set to 0, so no decimal digit counts in
		// the reported value.
		if (options.type == NumberPickerType.TYPE_INTEGER) {
			mNumberRight.setValue(0);
			mNumberRight.setVisibility(View.GONE);
			mNumberDotView.setVisibility(View.GONE);
		}
	}

	// 两个NumberPicker的滚动事件
	private final NumberPicker.OnValueChangeListener onValueChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (mNumberValueScrollListener != null) {
				// Appending the digit after "0." turns right value 5 into 0.5, so left 170 gives
				// 170.5. In integer mode the right wheel is held at 0, which gives a whole number.
				double pickedHeightCm = mNumberLeft.getValue()
						+ Double.parseDouble("0." + mNumberRight.getValue());
				mNumberValueScrollListener.onValueScrolled(pickedHeightCm);
			}
		}
	};
	// 点击了确认取值的按钮
	private DialogInterface.OnClickListener onConfirmPickValueListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (numberPickerListener != null) {
				// Uses the same combination as the scroll callback, taken from the wheel positions
				// at the moment confirm is pressed.
				double pickedHeightCm = mNumberLeft.getValue()
						+ Double.parseDouble("0." + mNumberRight.getValue());
				numberPickerListener.onPickedValue(pickedHeightCm);
			}
		}
	};

	public void setNumberPickerListener(NumberPickerListener numberPickerListener) {
		this.numberPickerListener = numberPickerListener;
	}

	public NumberPickerListener getNumberPickerListener() {
		return numberPickerListener;
	}

	public void setNumberValueScrollListener(NumberValueScrollListener listener) {
		this.mNumberValueScrollListener = listener;
	}

	public NumberValueScrollListener getNumberValueScrollListener() {
		return mNumberValueScrollListener;
	}

	/**
	 * 设置弹窗的标题
	 * 
	 * @param title
	 */
	public void updateDialogTitle(String title) {
		// Call this only after onCreateDialog has built the dialog, while it is showing.
		getDialog().setTitle(title);
	}

	/**
	 * 计算好的结果传递出去
	 */
	public interface NumberPickerListener {
		void onPickedValue(double pickedValue);
	}

	/**
	 * 只计算值
	 */
	public interface NumberValueScrollListener {
		void onValueScrolled(double pickedValue);
	}

	/**
	 * Serializable so it can pass through the fragment arguments Bundle; the enclosing dialog
	 * reads its private fields directly.
	 */
	public static class NumberPickerOptions implements
			Serializable {

		private static final long serialVersionUID = 1L;

		public NumberPickerOptions(int minValue, int maxValue,
				double currentValue, NumberPickerType type) {
			super();
			this.minValue = minValue;
			this.maxValue = maxValue;
			// Stored as a float; both the left wheel value and the right-wheel digit are derived
			// from it.
			this.currentValue = (float) currentValue;
			this.type = type;
		}

		public NumberPickerOptions(int minValue, int maxValue,
				NumberPickerType type) {
			// Starts with a current value of 0.
			this(minValue, maxValue, 0, type);
		}

		private int minValue = 0;

		private int maxValue = 500;

		private NumberPickerType type = NumberPickerType.TYPE_DOUBLE;

		private float currentValue;

		public void setCurrentValue(double currentValue) {
			this.currentValue = (float) currentValue;
		}

		public float getCurrentValue() {
			return currentValue;
		}

		public int getMinValue() {
			return minValue;
		}

		public void setMinValue(int minValue) {
			this.minValue = minValue;
		}

		public int getMaxValue() {
			return maxValue;
		}

		public void setMaxValue(int maxValue) {
			this.maxValue = maxValue;
		}

		public NumberPickerType getType() {
			return type;
		}

		public void setType(NumberPickerType type) {
			this.type = type;
		}
	}

	// 类型
	public enum NumberPickerType {
		TYPE_INTEGER, TYPE_DOUBLE;
	}
}
