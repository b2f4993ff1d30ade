/*
 * Shows a family-member picker whose rows are loaded from FamilyMememberController when the dialog
 * is built. Tapping a row only marks it in the adapter, and the confirm action reports the marked
 * member to OnChooseFamilyListener. The confirm label sits on the negative button and the cancel
 * label on the positive one, which has no handler and simply closes.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.FamilyMemberListAdapter;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.CollectionUtil;

import java.util.List;

public class FamilyMemberChosenFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	private ListView list;
	private FamilyMemberListAdapter adapter;

	private OnChooseFamilyListener onChooseFamilyListener;

	public static FamilyMemberChosenFragment getInstance() {
		return new FamilyMemberChosenFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.f_family_member_chooser, null);
		list = (ListView) view.findViewById(android.R.id.list);
		adapter = new FamilyMemberListAdapter(getActivity());
		loadFamilyMembers();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int selection = adapter.getSelection();
						// A selection of -1 means no row was tapped; then, or with no listener,
						// confirm only closes the dialog.
						if (selection != -1 && onChooseFamilyListener != null) {
							DTOFamilyMember selectedUser = (DTOFamilyMember) adapter.getItem(selection);
							onChooseFamilyListener.onFamilyMemberChoosed(selectedUser);
						}
					}
				}).create();

		return dialog;
	}

	private void loadFamilyMembers() {

		List<DTOFamilyMember> families = FamilyMememberController.queryAllSupportedFamilyMemembers();
		// A query result that fails CollectionUtil.isValidate leaves the adapter with its initial
		// data.
		if (CollectionUtil.isValidate(families)) {
			adapter.setDataSource(families);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelection(position);
		// Redraws the rows so the new selection marker appears.
		adapter.notifyDataSetChanged();
	}

	public interface OnChooseFamilyListener {
		void onFamilyMemberChoosed(DTOFamilyMember selectedUser);
	}

	public void setOnChooseFamilyListener(OnChooseFamilyListener onChooseFamilyListener) {
		this.onChooseFamilyListener = onChooseFamilyListener;
	}

	public OnChooseFamilyListener getOnChooseFamilyListener() {
		return onChooseFamilyListener;
	}

}
