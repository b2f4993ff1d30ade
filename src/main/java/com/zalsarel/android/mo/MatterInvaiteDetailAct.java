/*
 * Detail screen for an invitation, built on MatterMainDetailAct. It adds its own footer layout
 * under the parent's details, and it offers a view button only when the invitation was accepted.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/*
 * 邀请详情页面-Activity
 */
public class MatterInvaiteDetailAct extends MatterMainDetailAct {

	public static final String PARAMS_INVAITE_STAUS = "status";
	private Button mBtnMatterLook;
	private InvaiteStatus mInvaiteStatus;
	
	@Override
	protected void onReceiveArguments(final Bundle extras) {
		// The invitation status is read from the "invate_status" extra; if it is absent, the
		// status stays null and the view button is hidden.
		super.onReceiveArguments(extras);	

		/** 设置标题 **/
		this.setTitle((CharSequence) this.getString(R.string.msg_noti));

		/** 获取邀请状态 **/
		mInvaiteStatus = (InvaiteStatus) extras.getSerializable("invate_status");		
	}

	@Override
	protected void onInitilizeView() {
		super.onInitilizeView();
		// The footer layout is inflated into the parent's mLLMatterFooter container, so
		// super.onInitilizeView must run first.
		getLayoutInflater().inflate(R.layout.act_matter_invaite_detail,
				mLLMatterFooter);

		/** 查看按钮 **/
		mBtnMatterLook = (Button) this.findViewById(R.id.btnMatterLook);
		
		// 如果接受了该邀请，则显示查看按钮
		if (mInvaiteStatus != null && mInvaiteStatus == InvaiteStatus.Accept) {
			mBtnMatterLook.setVisibility(View.VISIBLE);
		} else {
			mBtnMatterLook.setVisibility(View.GONE);
		}

		/** 查看事情按钮的点击事件 **/
		mBtnMatterLook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// 启动事情主页
				launchScreen(MatterMainAct.class);
			}

		});
	}

	/**
	 * A enum that store the status of invaites.
	 */
	public static enum InvaiteStatus {
		NOT_OPERATION, Accept, REJECT
	}

}
