/*
 * A delete confirmation made through newInstance, which puts the message into the fragment
 * arguments so that onCreateView can read it back, also after the system recreates the fragment.
 * The listener lives only in a field and is not saved, so a recreated dialog just closes on a tap
 * without telling anyone.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * Confirm dialog for a delete: shows the message with confirm and cancel buttons. Either button
 * closes the dialog and tells the listener, which may be set after show().
 */
public class CommonDelDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private static final String PARAM_MESSAGE = "param_message";

	private DeleteDialogClickListener mListener;

	public interface DeleteDialogClickListener {
		void onConfirm();

		void onCancel();
	}

	public static CommonDelDialogFragment newInstance(String message) {
		CommonDelDialogFragment fragment = new CommonDelDialogFragment();
		Bundle args = new Bundle();
		args.putString(PARAM_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	public void setDeleteDialogClickListener(DeleteDialogClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate, before the dialog is built, because setStyle has no effect once the
		// dialog exists.
		setStyle(STYLE_NO_TITLE, R.style.common_dialog_style);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_common_del, container, false);
		((TextView) view.findViewById(R.id.mDelMessageText)).setText(getArguments().getString(PARAM_MESSAGE));
		view.findViewById(R.id.mDelConfirmBtn).setOnClickListener(this);
		view.findViewById(R.id.mDelCancelBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dismissing with state loss allowed lets a tap close the dialog even after the activity
		// has saved its state; the listener is told after the dismiss is requested.
		dismissAllowingStateLoss();
		if (mListener == null) {
			return;
		}
		// Any clicked view other than the confirm button counts as cancel.
		if (v.getId() == R.id.mDelConfirmBtn) {
			mListener.onConfirm();
		} else {
			mListener.onCancel();
		}
	}
}
