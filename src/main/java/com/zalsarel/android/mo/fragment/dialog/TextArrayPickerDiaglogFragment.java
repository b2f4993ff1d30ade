/*
 * Lists every FamilyRole constant with its translated label, marks the current selection, and
 * reports the tapped role. The selection comes from the arguments, and onCreate loads the roles
 * and labels before onCreateView builds the list. Roles and labels are matched by position, so the
 * string array needs at least one entry per enum constant, in the same order. A tap dismisses the
 * dialog and then, if a listener is set, passes it the role and its label.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.BaseListAdapter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;

/**
 * 字符串资源选择弹窗
 */
public class TextArrayPickerDiaglogFragment extends BaseDialogFragment
		implements AdapterView.OnItemClickListener {

	private OnChooseValueListener onChooseInternalListener;
	private DTOUserProfile.FamilyRole[] values;
	private String[] translations;
	/**
	 * Replaced in onCreate by the argument value; if that value is null, no row shows the
	 * selection mark.
	 */
	private DTOUserProfile.FamilyRole selection = DTOUserProfile.FamilyRole.FATHER;

	private ListView mListView;

	private TextArrayAdapter adapter;

	public static TextArrayPickerDiaglogFragment newInstance(
			DTOUserProfile.FamilyRole selectRole) {
		final TextArrayPickerDiaglogFragment fragment = new TextArrayPickerDiaglogFragment();
		final Bundle bd = new Bundle();
		bd.putSerializable("selection", selectRole);
		fragment.setArguments(bd);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; the layout supplies all the content.
		setStyle(STYLE_NO_TITLE, 0);
		selection = (DTOUserProfile.FamilyRole) getArguments().getSerializable(
				"selection");

		values = DTOUserProfile.FamilyRole.values();
		translations = getResources().getStringArray(R.array.family_roles);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_fetal_choose_interval, null);
		this.mListView = (ListView) view.findViewById(android.R.id.list);
		adapter = new TextArrayAdapter(getActivity());
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(this);
		return view;

	}

	private class TextArrayAdapter extends BaseListAdapter {
		public TextArrayAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// The row count follows the enum, not the string array.
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			return values[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick relies on the position instead.
			return 0;
		}

		ViewHolder holder;

		class ViewHolder {
			TextView mIntervalText;
			ImageView mIntervalSelectionImg;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row only if it carries a holder tag; otherwise it inflates a new
			// row and tags it.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = this.getInflater().inflate(
						R.layout.item_choose_interval, null);
				holder.mIntervalText = (TextView) convertView
						.findViewById(R.id.mIntervalText);
				holder.mIntervalSelectionImg = (ImageView) convertView
						.findViewById(R.id.mIntervalSelectionImg);
				convertView.setTag(holder);
			}
			holder.mIntervalText.setText(translations[position]);
			holder.mIntervalSelectionImg
					.setVisibility(values[position] == selection ? View.VISIBLE
							: View.GONE);

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dismissing with state loss allowed means this does not throw if the host has already
		// saved its state. The listener is called after the dismiss.
		dismissAllowingStateLoss();
		if (onChooseInternalListener != null) {
			onChooseInternalListener.onIntervalSelected(values[position],
					translations[position]);
		}
	}

	public void setOnChooseInternalListener(
			OnChooseValueListener onChooseInternalListener) {
		this.onChooseInternalListener = onChooseInternalListener;
	}

	/**
	 * 选中结果回调
	 */
	public interface OnChooseValueListener {
		void onIntervalSelected(DTOUserProfile.FamilyRole value,
				String translation);
	}

}
