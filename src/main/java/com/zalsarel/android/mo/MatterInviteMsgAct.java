/*
 * Shows a shared to-do task invitation to the current user and lets them accept it, reject it, or
 * open the task. The matter id arrives in the launch arguments. onInitilizeView fetches the task
 * through RestApi, and refreshUI then fills the text views, finds the current user's share status
 * entry and calls updateState to decide which buttons show. Join and reject send the chosen status
 * through verifyShare; on success the stored status is updated, an alarm is set for the task and
 * the buttons are redrawn. The check button hands the loaded task to MatterMainDetailEditAct.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.ToDoTask;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOShareStatus;
import com.zalsarel.android.mo.domain.dto.DTOShareStatus.ShareStatus;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.notification.AlarmHandleManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.DTOToDoTaskController;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class MatterInviteMsgAct extends BaseActivity implements
		OnClickListener {

	private Context mContext;

	private String matterId;
	
	private TextView txtMatterTitle;
	private TextView txtMatterContent;
	private TextView txtMatterInviteType;
	private TextView txtMatterTime;
	private TextView txtMatterDate;
	private TextView txtMatterClockTime;
	
	private String userId;
	
	/**
	 * Stays null until retrieveTodoTask succeeds; refreshUI returns early while it is null.
	 */
	private DTOToDoTask mDTOToDoTask;
	/**
	 * The current user's entry among the task's share statuses, matched by user id in refreshUI.
	 * updateState switches on it only for non-owners, and handleMatter writes the new status into
	 * it once the server accepts the request.
	 */
	private DTOShareStatus mDTOShareStatu;
	/**
	 * Reused by refreshUI to hold the task start time in milliseconds before it is formatted.
	 */
	public Calendar mCalendar = Calendar.getInstance();
	
	@Override
	protected void onReceiveArguments(Bundle arguments) {
		super.onReceiveArguments(arguments);
		// Without a matter id nothing can be loaded, so the screen closes. Otherwise the current
		// user id is kept for the owner check in updateState.
		if (arguments != null && arguments.containsKey("extra:matterId")) {
			matterId = arguments.getString("extra:matterId");
			userId = UserProfileService.getCurrentUserId();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.msg_noti));
		mContext = this;
	}

	@Override
	protected void onConfigNavigationMenu(boolean isBack, int leftResource,
			int title, int rightResource) {
		// Ignores the passed values and always configures a back button with the notification
		// title and no left or right resource.
		super.onConfigNavigationMenu(true, 0, R.string.msg_noti, 0);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.matter_invited);
		txtMatterTitle = (TextView)findViewById(R.id.txtMatterTitle);
		txtMatterContent = (TextView)findViewById(R.id.txtMatterContent);
		txtMatterInviteType = (TextView)findViewById(R.id.txtMatterInviteType);
		txtMatterTime = (TextView)findViewById(R.id.txtMatterTime);
		txtMatterDate = (TextView)findViewById(R.id.txtMatterDate);
		txtMatterClockTime = (TextView)findViewById(R.id.txtMatterClockTime);
		findViewById(R.id.joinBtn).setOnClickListener(this);
		findViewById(R.id.rejectBtn).setOnClickListener(this);
		findViewById(R.id.checkBtn).setOnClickListener(this);
	}

	@Override
	protected void onInitilizeView() {
		showProgressLoading();
		RestApi.get().retrieveTodoTask(matterId, new RequestCallback<DTOToDoTask>(){

			@Override
			public void onSuccess(Object tag, DTOToDoTask t) {
				dismissProgressLoading();
				mDTOToDoTask = t;
				refreshUI();
			}

			@Override
			public void onResponseError(int errorCode, String errorMsg) {
				dismissProgressLoading();
				// A failed load hides the content so only the error toast is left.
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				ToastUtil.showToast(mContext, errorMsg);
			}});
	}

	/**
	 * 显示日期和时间
	 */
	private void initDate(Calendar c) {
		txtMatterDate.setText(TimeUtil.getSimpleDateFormat("yyyy年MM月dd日").format(c.getTimeInMillis()));
		txtMatterTime.setText(TimeUtil.toHHMM(c.getTimeInMillis()));
	}
	
	/**
	 * The owner sees only the check button. For an invitee, PENDING clears the label and shows
	 * join and reject. ACCEPT shows the received label and the check button. REJECT shows the
	 * rejected label and makes join and reject INVISIBLE, so they keep their layout space, while
	 * check is GONE. Other statuses, or no share entry, leave the views unchanged.
	 */
	private void updateState(){
		if(mDTOToDoTask.getTask().getOwner().getId().equals(userId)){
			findViewById(R.id.joinBtn).setVisibility(View.GONE);
			findViewById(R.id.rejectBtn).setVisibility(View.GONE);
			findViewById(R.id.checkBtn).setVisibility(View.VISIBLE);
		}else if(mDTOShareStatu != null){
			switch (mDTOShareStatu.getShareStatus()) {
			case PENDING:	//未处理
				txtMatterInviteType.setText("");
				findViewById(R.id.joinBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.rejectBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.checkBtn).setVisibility(View.GONE);
				break;
			case ACCEPT:	//已接受
				txtMatterInviteType.setText(getString(R.string.matter_edit_received));
				findViewById(R.id.joinBtn).setVisibility(View.GONE);
				findViewById(R.id.rejectBtn).setVisibility(View.GONE);
				findViewById(R.id.checkBtn).setVisibility(View.VISIBLE);
				break;
			case REJECT:	//已拒绝
				txtMatterInviteType.setText(getString(R.string.matter_rejected));
				findViewById(R.id.joinBtn).setVisibility(View.INVISIBLE);
				findViewById(R.id.rejectBtn).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkBtn).setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}
	
	private void refreshUI(){
		if(mDTOToDoTask==null)
			return;
		
		ToDoTask mToDoTask = mDTOToDoTask.getTask();
		
		if(mToDoTask!=null){
			txtMatterTitle.setText(mToDoTask.getTitle());
			txtMatterContent.setText(mToDoTask.getDescription());
			mCalendar.setTimeInMillis(mToDoTask.getStartDate());
			initDate(mCalendar);
			txtMatterClockTime.setText(mToDoTask.getAlertBeforeTranslation());
		}
		
		// This local shadows the field; both hold the current user id.
		final String userId = UserProfileService.getCurrentUserId();
		ArrayList<DTOShareStatus> mDTOShareStatus = mDTOToDoTask.getShareStatuses();
		// With no share statuses, updateState is never called, so the buttons keep their layout
		// defaults.
		if(mDTOShareStatus == null)
			return ;
		// The first matching entry wins. If none matches, mDTOShareStatu keeps its earlier value,
		// which is null on the first load.
		for(DTOShareStatus bean : mDTOShareStatus){
			if(userId.equals(bean.getUserId())){
				mDTOShareStatu = bean;
				break;
			}
		}
		updateState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joinBtn:
			handleMatter(ShareStatus.ACCEPT);
			break;
		case R.id.rejectBtn:
			handleMatter(ShareStatus.REJECT);
			break;
		case R.id.checkBtn:
			Bundle bundle = new Bundle();
			bundle.putInt("extra:handleType", 3);
			bundle.putSerializable("extra:todoTask", mDTOToDoTask);
			launchScreen(MatterMainDetailEditAct.class, bundle);
			break;
		default:
			break;
		}
	}
	
	private void handleMatter(final ShareStatus mShareStatus){
		alertLoadingProgress();
		RestApi.get().verifyShare("TODO_TASK", matterId, String.valueOf(mShareStatus), new RequestCallback<BaseObject>() {
			
			@Override
			public void onSuccess(Object tag, BaseObject t) {
				dismissLoadingDialog();
				// Local state changes only after the server confirms, so a failed request leaves
				// the buttons as they were.
				mDTOShareStatu.setShareStatus(mShareStatus);
				
				if(mDTOToDoTask!=null){
					ToDoTask mToDoTask = mDTOToDoTask.getTask();
					
					if(mToDoTask!=null){
						// The alarm is keyed by the local database id found from the task id. It
						// uses the title, start date and alert-before offset, and is set after
						// either an accept or a reject.
						int m_id = DTOToDoTaskController.queryMatterId(mToDoTask.getId());
						AlarmHandleManager.getInstance().setAlarm(MatterInviteMsgAct.this, mToDoTask.getTitle(), m_id,mToDoTask.getStartDate(),mToDoTask.getAlertBefore());
					}
				}
				updateState();
			}
			
			@Override
			public void onResponseError(int errorCode, String errorMsg) {
				dismissLoadingDialog();
				ToastUtil.showToast(mContext, errorMsg);
			}
		});
	}
	
}
