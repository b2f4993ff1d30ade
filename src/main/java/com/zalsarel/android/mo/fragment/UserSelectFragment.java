/*
 * Child page shown inside DialogWeightAbnormalFragment. onCreate restores the target and time from
 * the arguments, and initView fills a list of candidate family members. The back link asks the
 * parent, through StateChangedListener, to switch to the weight-delete tab. Picking a member
 * reports the target, the chosen member and the time through WeightAbnormalListener, then closes
 * the parent dialog. Both listeners are plain fields set after getInstance, so they are null after
 * recreation until set again.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.FamilyMemberListAdapter;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightAbnormalFragment;
import com.zalsarel.android.mo.module.register.StateChangedListener;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;

import java.util.ArrayList;
import java.util.List;

/**
 * Second page of a DialogWeightAbnormalFragment: lists the other family members so the weight
 * reading of `target` at `time` can be saved to one of them. Back returns to the first page.
 */
public class UserSelectFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private long time;
	private Entity target;
	/**
	 * Kept as a field so onItemClick can map a clicked position back to a member of the filtered
	 * list.
	 */
	private FamilyMemberListAdapter adapter;
	private DialogWeightAbnormalFragment.WeightAbnormalListener mWeightAbnormalListener;
	private StateChangedListener mStateChangedListener;

	/**
	 * Arguments go into the bundle so they survive fragment recreation. The listeners are not kept
	 * there and must be set again.
	 */
	public static UserSelectFragment getInstance(Entity entity, long time) {
		UserSelectFragment fragment = new UserSelectFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("time", time);
		bundle.putSerializable("entity", entity);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setWeightAbnormalListener(DialogWeightAbnormalFragment.WeightAbnormalListener listener) {
		this.mWeightAbnormalListener = listener;
	}

	public void setStateChangedListener(StateChangedListener mStateChangedListener) {
		this.mStateChangedListener = mStateChangedListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was made through getInstance; otherwise getArguments() is null and
		// this line throws.
		time = getArguments().getLong("time");
		target = (Entity) getArguments().getSerializable("entity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_user_select, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		List<DTOFamilyMember> allFamilyMembers = new ArrayList<>();
		// A member is skipped only when both id and type match the target. For example, a member
		// with the target's id but another EntityType stays in the list.
		for (DTOFamilyMember bean : FamilyMememberController.queryAll()) {
			// Same choice as WeightDeleteFragment: every member but the target and fetal ones.
			if (!(target.getId().equals(bean.getEntity().getId()) && target.getType() == bean.getEntity().getType()) && !bean.isRoleFetal()) {
				allFamilyMembers.add(bean);
			}
		}
		adapter = new FamilyMemberListAdapter(getActivity());
		adapter.setImgEnableClick(false);
		adapter.setDataSource(allFamilyMembers);
		ListView listView = (ListView) view.findViewById(R.id.mUserSelectList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.mUserSelectBackText).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, the back link does nothing.
		if (v.getId() == R.id.mUserSelectBackText && mStateChangedListener != null) {
			mStateChangedListener.changed(DialogWeightAbnormalFragment.TAB_WEIGHT_DELETE);
		}
	}

	/**
	 * The position indexes the filtered list given to the adapter. The parent cast throws
	 * ClassCastException unless this fragment is a child of DialogWeightAbnormalFragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DTOFamilyMember chosen = (DTOFamilyMember) adapter.getItem(position);
		// The dialog closes even when no listener is set, so after recreation a pick closes it
		// without reporting the choice.
		if (mWeightAbnormalListener != null) {
			mWeightAbnormalListener.onSaveTo(target, chosen.getEntity(), time);
		}
		((DialogWeightAbnormalFragment) getParentFragment()).dismissAllowingStateLoss();
	}
}
