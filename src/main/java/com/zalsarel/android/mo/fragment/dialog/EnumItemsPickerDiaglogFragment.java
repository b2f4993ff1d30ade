/*
 * Shows a list of strings with a check image beside the preselected index; tapping a row dismisses
 * the dialog and reports that row's position. newInstance puts the strings and the initial index
 * into the arguments, and onCreate reads them into fields that the inner adapter reads directly.
 * setAlignTitleCenter takes effect only for row views inflated after it is called.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.BaseListAdapter;

import java.io.Serializable;

public class EnumItemsPickerDiaglogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	/**
	 * Being a non-static inner class, each instance holds a reference to the enclosing fragment.
	 */
	public class SelectItem implements Serializable {
		private static final long serialVersionUID = 1;

		public Object realValue;
		public String displayedValue;

		public SelectItem() {
		};

		public SelectItem(Object realValue, String displayedValue) {
			super();
			this.realValue = realValue;
			this.displayedValue = displayedValue;
		}

	}

	public interface OnEnumSelectListener {
		void onEnumItemSelected(int selection);
	}

	/**
	 * Row whose check image is visible; an index outside the list shows no check.
	 */
	private int selection = 0;
	private String[] translations;
	private OnEnumSelectListener onChooseInternalListener;

	private class IntervalListAdapter extends BaseListAdapter {

		ViewHolder holder;

		public IntervalListAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// translations must be non-null once the list is shown, since the count is its length.
			return translations.length;
		}

		@Override
		public Object getItem(int position) {
			return translations[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0; onItemClick relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row with a holder tag is reused; anything else is inflated fresh and
			// tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.item_choose_interval, null);
				holder.mIntervalText = (TextView) convertView.findViewById(R.id.mIntervalText);
				holder.mIntervalSelectionImg = (ImageView) convertView.findViewById(R.id.mIntervalSelectionImg);

				// Centering is applied only when a row is inflated, so recycled rows keep the
				// alignment they had when first built.
				if (mAlignTitleCenter) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mIntervalText.getLayoutParams();
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					holder.mIntervalText.setLayoutParams(params);
				}
				convertView.setTag(holder);
			}

			String selectedValue = translations[position];
			holder.mIntervalText.setText(selectedValue);

			// 判断当前位置是不是已经选中的状态
			holder.mIntervalSelectionImg.setVisibility(position == selection ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView mIntervalText;
			ImageView mIntervalSelectionImg;

		}

	}

	public static EnumItemsPickerDiaglogFragment newInstance(String[] trans, int selection) {
		EnumItemsPickerDiaglogFragment fragment = new EnumItemsPickerDiaglogFragment();
		Bundle bd = new Bundle();
		bd.putInt("selection", selection);
		// The key spelling must match the one read in onCreate.
		bd.putStringArray("tranlations", trans);
		fragment.setArguments(bd);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 lets DialogFragment pick its default theme for the no-title style.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		translations = getArguments().getStringArray("tranlations");
		selection = getArguments().getInt("selection");
	}

	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fetal_choose_interval, null);
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setAdapter(new IntervalListAdapter(getActivity()));
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing with state loss allowed avoids an exception if the tap arrives after state
		// has been saved. The selection field is not updated; only the listener learns the new
		// position.
		dismissAllowingStateLoss();
		if (onChooseInternalListener != null) {
			onChooseInternalListener.onEnumItemSelected(position);
		}

	}

	public void setOnEnumSelectedListener(OnEnumSelectListener onChooseInternalListener) {
		this.onChooseInternalListener = onChooseInternalListener;
	}

	private boolean mAlignTitleCenter = false;

	public void setAlignTitleCenter(boolean mAlignTitleCenter) {
		this.mAlignTitleCenter = mAlignTitleCenter;
	}
}
