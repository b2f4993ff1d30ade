/*
 * Shows a two-step dialog for one abnormal weight record by swapping child fragments inside
 * R.id.frameLayout: a delete step and a save-to-user step. The values given to getInstance go into
 * the arguments, are read back in onCreate, and are handed to whichever step is created. Each step
 * receives the caller's WeightAbnormalListener and this dialog as its StateChangedListener, and
 * calls changed to move between steps. setWeightAbnormalListener must be called before
 * onActivityCreated, because a step receives the listener only when it is created.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.fragment.UserSelectFragment;
import com.zalsarel.android.mo.fragment.WeightDeleteFragment;
import com.zalsarel.android.mo.module.register.StateChangedListener;

/**
 *<p>
 * 异常体重Dialog
 *</p>
 * 
 *
 */
public class DialogWeightAbnormalFragment extends BaseDialogFragment implements
		StateChangedListener {

	/**
	 * 去除所有数据并保存
	 */
	public static final int TAB_WEIGHT_DELETE = 1;

	/**
	 * 保存到某人下
	 */
	public static final int TAB_WEIGHT_SAVA_ON = 2;

	
	private UserSelectFragment mUserSelectFragment;
	private WeightDeleteFragment mWeightDeleteFragment;

	private String title; // 标题

	private String userName; // 用户名

	private long time; // 唯一标识

	private Entity target; // 对待处理的Entity

	/**
	 * Picks the step onActivityCreated shows first: true opens the delete step, false the save-to
	 * step.
	 */
	private boolean isCanBack = true; // 是否需要返回DeleteFragment

	private WeightAbnormalListener mWeightAbnormalListener; // 监听器接口

	/***
	 * 结果返回监听接口
	 */
	public interface WeightAbnormalListener {
		/**
		 * 保存User的操作
		 * 
		 * @param exEntity
		 * @param NewEntity
		 * @param time
		 */
		void onSaveTo(Entity exEntity,Entity NewEntity, long time);
		/**
		 * 直接删除
		 * 
		 * @param entity
		 * @param id
		 *            当前删除对象的Id
		 */
		void onDelete(Entity entity, long id);

		/**
		 * Dialog取消的操作
		 */
		void cancel();
	}


	/***
	 * Dialog生成函数
	 * @param title         标题
	 * @param userName      用户的名称
	 * @param target        待处理的Entity
	 * @param time          待处理Entity的时间
	 * @return
	 */
	public static DialogWeightAbnormalFragment getInstance(String userName,
			Entity target, String title, long time) {
		// Parameters arrive in the order userName, target, title, time, and are kept in the
		// arguments Bundle so they are still there when the fragment is recreated.
		DialogWeightAbnormalFragment fragment = new DialogWeightAbnormalFragment();
		Bundle data = new Bundle();
		data.putLong("time", time);
		data.putString("title", title);
		data.putString("userName", userName);
		data.putSerializable("target", target);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(R.style.common_dialog_style,android.R.style.Theme_Translucent_NoTitleBar);
		time = getArguments().getLong("time");
		target = (Entity) getArguments().getSerializable("target");
		// Bundle.getString with a default turns a missing or null title or user name into an empty
		// string.
		title = getArguments().getString("title", "");
		userName = getArguments().getString("userName", "");
	}


	public void setWeightAbnormalListener(
			WeightAbnormalListener mWeightAbnormalListener) {
		this.mWeightAbnormalListener = mWeightAbnormalListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.dialog_abnormal, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Two or more back-stack entries mean a second step sits on the first, so back
				// returns to the first step; with one entry, returning false lets the dialog's
				// default back handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK && hasSecondStack()) {
					getChildFragmentManager().popBackStackImmediate();
					return true;
				} else {
					return false;
				}
			}
		});
		// On recreation the restored child back stack is popped completely, so the fresh first
		// step added below does not stack on top of restored steps that never got the listeners.
		if (savedInstanceState != null) {
			getChildFragmentManager().popBackStackImmediate(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		if (isCanBack){
			replaceView(TAB_WEIGHT_DELETE);
		} else {
			replaceView(TAB_WEIGHT_SAVA_ON);
		}
	}

	/**
	 * 检查是否存在• mUserSelectFragment
	 * @return
	 */
	private boolean hasSecondStack() {
		// Each step is pushed with addToBackStack, so a count of 2 means the second step is
		// showing above the first.
		return getChildFragmentManager().getBackStackEntryCount() >= 2;
	}

	/**
	 * Every step is added to the back stack so popping returns to the previous one, and listeners
	 * are set on the new fragment before commit; an unknown id commits an empty transaction.
	 */
	private synchronized void replaceView(int currItem) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		switch (currItem) {
		case TAB_WEIGHT_DELETE:
			mWeightDeleteFragment = WeightDeleteFragment.getInstance(userName,
					title, target, time);
			ft.setCustomAnimations(R.anim.v4_fragment_slide_right_enter,
					R.anim.v4_fragment_slide_left_exit,
					R.anim.v4_fragment_slide_left_enter,
					R.anim.v4_fragment_slide_right_exit);
			ft.replace(R.id.frameLayout, mWeightDeleteFragment);
			ft.addToBackStack(null);
			mWeightDeleteFragment
					.setWeightAbnormalListener(mWeightAbnormalListener);
			mWeightDeleteFragment.setStateChangedListener(this);
			break;
		case TAB_WEIGHT_SAVA_ON:
			mUserSelectFragment = UserSelectFragment.getInstance(target, time);
			ft.setCustomAnimations(R.anim.v4_fragment_slide_right_enter,
					R.anim.v4_fragment_slide_left_exit,
					R.anim.v4_fragment_slide_left_enter,
					R.anim.v4_fragment_slide_right_exit);
			ft.replace(R.id.frameLayout, mUserSelectFragment);
			ft.addToBackStack(null);
			mUserSelectFragment
					.setWeightAbnormalListener(mWeightAbnormalListener);
			mUserSelectFragment.setStateChangedListener(this);
			break;
		default:
			break;
		}

		ft.commit();
	}


	/***
	 * 完成子Fragment的切换操作
	 * @param tabId  Fragment标识
	 */
	@Override
	public void changed(int tabId) {
		// Toggles between the steps. For example, from the delete step (count 1),
		// changed(TAB_WEIGHT_SAVA_ON) pushes the user-select step (count 2), and a second call
		// pops back to the delete step; tabId is ignored when popping.
		if (hasSecondStack()) {
			getChildFragmentManager().popBackStackImmediate();
		} else {
			this.replaceView(tabId);
		}
	}

	public void setTitleText(String title){
		// getDialog must already return the dialog, so this works only after the dialog has been
		// created.
		getDialog().setTitle(title);
	}
}
