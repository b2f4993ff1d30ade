/*
 * Picker for a value made of an integer part and one tenths digit, set up from NumberPickerOptions
 * passed through the arguments. The left picker spans the option range and the right picker spans
 * 0–9, hidden for integer types. Each change on either picker sends the combined value to the
 * scroll listener. The confirm listener is only stored and returned here.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog;

public class NumberPickerFragment extends BaseFragment {

	private NumberPicker mNumberLeft;
	private NumberPicker mNumberRight;
	private View mNumberDotView;

	private NumberPickerDialog.NumberPickerListener numberPickerListener;
	private NumberPickerDialog.NumberValueScrollListener mNumberValueScrollListener;

	private NumberPickerDialog.NumberPickerOptions options;

	public static NumberPickerFragment newInstance(NumberPickerDialog.NumberPickerOptions options) {
		NumberPickerFragment fragment = new NumberPickerFragment();

		Bundle args = new Bundle();
		args.putSerializable("options", options);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Options exist only when the fragment was made through newInstance; without them
		// configInitializedNumberPickerViews fails.
		options = (NumberPickerDialog.NumberPickerOptions) getArguments().get("options");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_number_picker, container, false);
		mNumberLeft = (NumberPicker) view.findViewById(R.id.mNumberLeft);
		mNumberRight = (NumberPicker) view.findViewById(R.id.mNumberRight);
		mNumberDotView = view.findViewById(R.id.mNumberDotView);

		configInitializedNumberPickerViews();

		mNumberLeft.setOnValueChangedListener(onValueChangedListener);
		mNumberRight.setOnValueChangedListener(onValueChangedListener);

		return view;
	}
	
	/**
	 * One listener serves both pickers and ignores its arguments, reading both current values so
	 * either wheel yields the full number.
	 */
	private final NumberPicker.OnValueChangeListener onValueChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal2) {
			if (mNumberValueScrollListener != null) {
				// The tenths digit is turned into a decimal by string concatenation: left 62 and
				// right 5 give 62 + 0.5 = 62.5; with the right picker hidden it stays 0, giving
				// 62.0.
				double pickedValue = Double.valueOf(mNumberLeft.getValue()) + Double.parseDouble("0." + mNumberRight.getValue());
				mNumberValueScrollListener.onValueScrolled(pickedValue);
			}
		}
	};

	private void configInitializedNumberPickerViews() {
		// The current value is unboxed below, so it must not be null.
		Float value = options.getCurrentValue();

		mNumberLeft.setMinValue(options.getMinValue());
		mNumberLeft.setMaxValue(options.getMaxValue());
		// intValue truncates, e.g. 62.5 shows 62 on the left picker.
		mNumberLeft.setValue(value.intValue());
		mNumberRight.setMinValue(0);
		mNumberRight.setMaxValue(9);

		// The tenths digit is the value times ten minus the integer part times ten: (int) 625.0 −
		// 620 = 5 for 62.5.
		mNumberRight.setValue((int) (value * 10) - value.intValue() * 10);

		// For integer pickers the decimal wheel is zeroed and hidden along with the dot, so
		// scrolled values are whole numbers.
		if (options.getType() == NumberPickerDialog.NumberPickerType.TYPE_INTEGER) {
			mNumberRight.setValue(0);
			mNumberRight.setVisibility(View.GONE);
			mNumberDotView.setVisibility(View.GONE);
		}
	}

	public void setNumberPickerListener(NumberPickerDialog.NumberPickerListener numberPickerListener) {
		this.numberPickerListener = numberPickerListener;
	}

	public NumberPickerDialog.NumberPickerListener getNumberPickerListener() {
		return numberPickerListener;
	}

	public void setNumberValueScrollListener(
			NumberPickerDialog.NumberValueScrollListener mNumberValueScrollListener) {
		this.mNumberValueScrollListener = mNumberValueScrollListener;
	}

	public NumberPickerDialog.NumberValueScrollListener getNumberValueScrollListener() {
		return mNumberValueScrollListener;
	}

}
