/*
 * Page shown inside DialogWeightAbnormalFragment that offers actions for one weight measurement:
 * save it to the named user, save it to another member, delete it, or cancel. getInstance packs
 * the user name, title, entity and time into arguments, and onCreate unpacks them under the same
 * keys. initView fills in the texts and hides the save-to option when no other eligible family
 * member exists. Clicks go to the WeightAbnormalListener and dismiss the parent dialog, or, for
 * save-to, report state 2 to the StateChangedListener. Both listeners are held only in fields set
 * through setters, not in the arguments.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightAbnormalFragment;
import com.zalsarel.android.mo.module.register.StateChangedListener;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class WeightDeleteFragment extends Fragment implements View.OnClickListener {
	/**
	 * The measurement time, passed with target to the listener on delete and save.
	 */
	private long time;
	/**
	 * The entity the measurement belongs to. It is excluded from the other-member check and passed
	 * to the listener.
	 */
	private Entity target;
	private TextView saveText ;
	private TextView titleText ;
	private String title ;
	private View line ;
	private String userName;
	private DialogWeightAbnormalFragment.WeightAbnormalListener mWeightAbnormalListener;
	private StateChangedListener mStateChangedListener;

	public static WeightDeleteFragment getInstance(String userName, String title,Entity entity,long time){
		WeightDeleteFragment fragment = new WeightDeleteFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("time", time);
		bundle.putString("title", title);
		bundle.putString("userName", userName);
		bundle.putSerializable("entity", entity);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setWeightAbnormalListener(DialogWeightAbnormalFragment.WeightAbnormalListener listener){
		this.mWeightAbnormalListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time = getArguments().getLong("time");
		target = (Entity) getArguments().getSerializable("entity");
		// A missing title or name becomes "", which the TextUtil.isValidate checks in initView
		// then treat as absent.
		title = getArguments().getString("title", "");
		userName = getArguments().getString("userName", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_weight_delete, container, false);
		initView(view);
		return view;
	}
	
	public void setStateChangedListener(StateChangedListener mStateChangedListener) {
		this.mStateChangedListener = mStateChangedListener;
	}

	private void initView(View view) {
		saveText = (TextView) view.findViewById(R.id.saveText);
		titleText = (TextView) view.findViewById(R.id.titleText);
		line = view.findViewById(R.id.line);
		// Falls back to a hint string when there is no name, so the save label always has a name
		// to insert.
		if (!TextUtil.isValidate(userName)) {
			userName = getActivity().getString(R.string.hint_input_nick);
		}
		saveText.setText(String.format(getActivity().getString(R.string.weight_target),userName));
		// The title and its line change visibility only when a title is present; otherwise the
		// layout's default visibility stays.
		if (TextUtil.isValidate(title)) {
			titleText.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
		List<DTOFamilyMember> allFamilyMembers = new ArrayList<>();
		List<DTOFamilyMember> temp = FamilyMememberController.queryAll();
		for (DTOFamilyMember bean : temp) {
			 // A member is excluded when both its id and its type match the target, or when it is
			 // a fetal role. The list is used only to check whether it is empty.
			 if (!(target.getId().equals(bean.getEntity().getId()) && target.getType() == bean.getEntity().getType()) && !bean.isRoleFetal()) {
				 allFamilyMembers.add(bean);
			 }
		}
		// Hides save-to and its divider when no other member qualifies.
		if (!CollectionUtil.isValidate(allFamilyMembers)) {
			view.findViewById(R.id.saveToText).setVisibility(View.GONE);
			view.findViewById(R.id.line2).setVisibility(View.GONE);
		}
		view.findViewById(R.id.cancelText).setOnClickListener(this);
		view.findViewById(R.id.saveToText).setOnClickListener(this);
		view.findViewById(R.id.saveText).setOnClickListener(this);
		view.findViewById(R.id.deleteText).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All actions assume the parent fragment is a DialogWeightAbnormalFragment.
		case R.id.cancelText:
			((DialogWeightAbnormalFragment)getParentFragment()).dismiss();
			if (mWeightAbnormalListener != null) {
				mWeightAbnormalListener.cancel();
			}
			break;

		case R.id.saveToText:
			// Not null-checked, so setStateChangedListener must have been called before save-to
			// can be tapped.
			mStateChangedListener.changed(2);
			break;

		case R.id.deleteText:
			((DialogWeightAbnormalFragment)getParentFragment()).dismissAllowingStateLoss();
			if (mWeightAbnormalListener != null) {
				mWeightAbnormalListener.onDelete(target,time);
			}
			break;

		case R.id.saveText:
			if (mWeightAbnormalListener != null) {
				// Passes target as both arguments, so the measurement is saved to its own entity.
				// The listener is notified before the parent is dismissed.
				mWeightAbnormalListener.onSaveTo(target,target,time);
			}
			((DialogWeightAbnormalFragment)getParentFragment()).dismissAllowingStateLoss();
			break;

		default:
			break;
		}
	}
}
