/*
 * Runs a first-use guide as four steps, each a child fragment shown in R.id.frameLayout that
 * reports the next step id through onGuide. replaceView pushes the matching step, or dismisses the
 * dialog for TAB_GUIDE_OVER, so the guide moves only by ids the steps send. A fresh start shows
 * the first step, while a recreated dialog reattaches itself as listener of the restored step.
 * onGlobal stores a Y position that callers read back through getFirstHealthTargetViewY.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.fragment.GuideWeightFirstFragment;
import com.zalsarel.android.mo.fragment.GuideWeightFourthFragment;
import com.zalsarel.android.mo.fragment.GuideWeightSecondFragment;
import com.zalsarel.android.mo.fragment.GuideWeightThirdFragment;
import com.zalsarel.android.mo.module.register.GuideListener;

/**
 *<p>
 *Weight体重测量的首次使用的Dialog引导
 *</p>
 * 
 *
 */
public class DialogWeightGuideFragment extends BaseDialogFragment implements
		GuideListener{

	//四个步骤的序号架构
	public static final int TAB_GUIDE_FIRST = 1;
	public static final int TAB_GUIDE_SECOND = 2;
	public static final int TAB_GUIDE_THIRD = 3;
	public static final int TAB_GUIDE_FOURTH = 4;
	/**
	 * Not a step: onGuide with this id dismisses the dialog instead of showing a fragment.
	 */
	public static final int TAB_GUIDE_OVER = 5;


	private float firstHealthTargetViewY;//首次健康提示的Y偏移距离

	private GuideWeightFirstFragment mGuildWeightFirstFragment;
	private GuideWeightSecondFragment mGuildWeightSecondFragment;
	private GuideWeightThirdFragment mGuildWeightThirdFragment;
	private GuideWeightFourthFragment mGuildWeightFourthFragment;

	public static DialogWeightGuideFragment getInstance() {
		DialogWeightGuideFragment fragment = new DialogWeightGuideFragment();
		return fragment;
	}


	public void onGlobal(float x, float y) {//外界提供的全局数据布局回调
		// Only y is kept; x is ignored.
		firstHealthTargetViewY = y;
	}

	public float getFirstHealthTargetViewY(){//布局回调函数所执行的位置点数据坐标
		return firstHealthTargetViewY;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(R.style.common_dialog_style,android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_weight_guide,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming every key event, back included, means the guide cannot be closed with
				// a key; it ends only through TAB_GUIDE_OVER.
				return true;
			}
		});
		// Without saved state no step exists yet; with saved state the restored step must not be
		// replaced, only rewired.
		if (savedInstanceState == null) {
			replaceView(TAB_GUIDE_FIRST);
		} else {
			reattachGuideListener();
		}
	}

	/**
	 * Listeners are set on fragment objects and are lost when they are recreated, so the step now
	 * in the frame gets this dialog again. A null result or any other type leaves all four fields
	 * unchanged, and steps lower in the back stack are not touched.
	 */
	private void reattachGuideListener() {
		Fragment current = getChildFragmentManager().findFragmentById(R.id.frameLayout);
		if (current instanceof GuideWeightFirstFragment) {
			mGuildWeightFirstFragment = (GuideWeightFirstFragment) current;
			mGuildWeightFirstFragment.setGuideListener(this);
		} else if (current instanceof GuideWeightSecondFragment) {
			mGuildWeightSecondFragment = (GuideWeightSecondFragment) current;
			mGuildWeightSecondFragment.setGuideListener(this);
		} else if (current instanceof GuideWeightThirdFragment) {
			mGuildWeightThirdFragment = (GuideWeightThirdFragment) current;
			mGuildWeightThirdFragment.setGuideListener(this);
		} else if (current instanceof GuideWeightFourthFragment) {
			mGuildWeightFourthFragment = (GuideWeightFourthFragment) current;
			mGuildWeightFourthFragment.setGuideListener(this);
		}
	}


	/**
	 * Each step is pushed onto the back stack with replace. TAB_GUIDE_OVER and unknown ids still
	 * reach commit with an empty transaction.
	 */
	private synchronized void replaceView(int currItem) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		switch (currItem) {
		case TAB_GUIDE_FIRST:
			mGuildWeightFirstFragment = GuideWeightFirstFragment.getInstance(getContext());
			ft.replace(R.id.frameLayout, mGuildWeightFirstFragment);
			ft.addToBackStack(null);
			mGuildWeightFirstFragment.setGuideListener(this);
			break;
		case TAB_GUIDE_SECOND:
			mGuildWeightSecondFragment = GuideWeightSecondFragment.getInstance(getContext());
			ft.replace(R.id.frameLayout, mGuildWeightSecondFragment);
			ft.addToBackStack(null);
			mGuildWeightSecondFragment.setGuideListener(this);
			break;
		case TAB_GUIDE_THIRD:
			mGuildWeightThirdFragment = GuideWeightThirdFragment.getInstance(getContext());
			ft.replace(R.id.frameLayout, mGuildWeightThirdFragment);
			ft.addToBackStack(null);
			mGuildWeightThirdFragment.setGuideListener(this);
			break;
		case TAB_GUIDE_FOURTH:
			mGuildWeightFourthFragment = GuideWeightFourthFragment.getInstance();
			ft.replace(R.id.frameLayout, mGuildWeightFourthFragment);
			ft.addToBackStack(null);
			mGuildWeightFourthFragment.setGuideListener(this);
			break;
		case TAB_GUIDE_OVER:
			dismiss();
			break;
		default:
			break;
		}

		ft.commit();
	}

	@Override
	public void onGuide(int tabId) {
		// Step fragments drive the sequence by passing the id of the next step or TAB_GUIDE_OVER.
		this.replaceView(tabId);
	}
}
