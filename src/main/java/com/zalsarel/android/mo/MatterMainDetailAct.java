/*
 * Drives a screen for adding or editing a to-do item with a title, description, start date and
 * time, and a reminder lead time. onReceiveArguments picks the mode (add, add from a
 * recommendation, or update) and whether editing is allowed. onConfigNavigationMenu and
 * onInitilizeView then build the top bar and views from that state. The date and time pickers
 * write into the shared mCalendar and into startDate and resultDate, and move any past choice up
 * to the present. The save button calls saveMatter, which is an empty protected hook here, while
 * checkIsFieldsInputValid, getToToTask and setAlarmClock give it validation, a filled task and an
 * alarm.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.ToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.notification.AlarmHandleManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.EntityUtils;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.ExpandAnimation;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.Calendar;

public class MatterMainDetailAct extends BaseActivity  implements View.OnClickListener, EnumItemsPickerDiaglogFragment.OnEnumSelectListener {

	/**
	 * Holds the chosen start instant: the pickers write it, and initData, getToToTask and
	 * setAlarmClock read it.
	 */
	public Calendar mCalendar = Calendar.getInstance();
	
	/**
	 * 任务数据
	 */
	protected DTOToDoTask mDTOTask;
	public ToDoTask mToDoTask;
	
	private LinearLayout mLLMatterTime;
	private LinearLayout mLLMatterTimeContent;
	private LinearLayout mMatterClockTime;
	private TimePicker mTimePicker;
	private DatePicker mDatePicker;
	public static final int HANDLE_DEL_TYPE=1;
	public static final int HANDLE_ADD_TYPE=2;
	public static final int HANDLE_UPDATE_TYPE=3;//更新任务类
	public static final int HANDLE_ADD_RECOMMEND_TYPE=4;//添加推荐任务类
	
	public static final String PARAMS_PAGE_IS_EDIT = "page_edit";
	public LinearLayout mLLMatterFooter;
	public boolean mIsPageEdit = false;
	
	
	/**
	 * Reminder labels, indexed by mClockIndext together with mAlertBefores, so both arrays must
	 * keep the same order.
	 */
	private String[] mArrClockTime; 
	private Integer[] mAlertBefores;
	private int mClockIndext = 5;//默认提醒一小时
	private TextView mTxtMatterClockTime;
	private TextView mTxtDate;
	private TextView mTxtTime;
	private EditText mTxtMatterTitle;
	private TextView mTxtMatterContent;
	protected int handleType=HANDLE_ADD_TYPE;//默认是做添加类型
	protected long startDate;//执行时间
	protected long resultDate;//执行时间
	/**
	 * 推荐任务id
	 */
	private String recommendTaskId;
	private String recommendTaskTitle;
	private String recommendTaskDes;

	
	/**
	 * 初始化参数
	 */
	public MatterMainDetailAct() {
		mArrClockTime = ResourceReader.transStringArray(R.array.matter_clock_time);
		mAlertBefores = ToDoTask.mAlertBefores;
	}
	
	@Override
	protected void onReceiveArguments(Bundle args) {
		super.onReceiveArguments(args);
		
		// Without a handle type the mode is unknown, so the screen finishes before reading
		// anything else.
		if(args == null || !args.containsKey("extra:handleType")){
			finish();
			return;
		}else{
			mDTOTask=(DTOToDoTask) args.getSerializable("extra:todoTask");
			handleType=args.getInt("extra:handleType");
			// The recommendation extras are read only in this mode, so in every other mode
			// recommendTaskId stays null.
			if(handleType==HANDLE_ADD_RECOMMEND_TYPE){
				recommendTaskId=args.getString("extra:recommendId");
				recommendTaskTitle=args.getString("extra:recommendTitle");
				recommendTaskDes=args.getString("extra:recommendDes");
				
			}
			switch (handleType) {
			case HANDLE_ADD_TYPE:
			case HANDLE_ADD_RECOMMEND_TYPE:
				mIsPageEdit = true;
				mToDoTask = new ToDoTask();
				break;
			case HANDLE_UPDATE_TYPE:
				if(mDTOTask!=null){
					String userId = UserProfileService.getCurrentUserId();
					mToDoTask = mDTOTask.getTask();
					if (mToDoTask != null) {
						Entity oWner = mToDoTask.getOwner();
						// An existing task is editable only when its owner id equals the current
						// user's id; with a missing owner or an invalid id, mIsPageEdit stays
						// false and the page is read-only.
						if (oWner != null && TextUtil.isValidate(oWner.getId())) {
							mIsPageEdit = oWner.getId().equals(userId);
						}
					}
					// Loads the stored start time and reminder index into the calendar. Both
					// startDate and resultDate begin at that stored start.
					mCalendar.clear();
					mCalendar.setTimeInMillis(mToDoTask.getStartDate());
					mClockIndext = mToDoTask.getAlertBeforeIndex();
					startDate=mDTOTask.getTask().getStartDate();
					resultDate=startDate;
				}else{
					mToDoTask = new ToDoTask();
				}
				break;

			default:
				break;
			}
		}
	}
	
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_matter_main_detail);
	}

	
	@Override
	protected void onConfigNavigationMenu(boolean showTopBar, int showBack,
			int title, int rightButton) {
		// Uses handleType and mIsPageEdit, so onReceiveArguments must have set them first. The
		// update mode, and any unknown type, get the edit title.
		int titleResourceId;
		switch (handleType) {
		case HANDLE_ADD_TYPE:
		case HANDLE_ADD_RECOMMEND_TYPE:
			titleResourceId=R.string.addMatter;
			break;

		default:
			titleResourceId=R.string.editMatter;
			break;
		}
		// The save text is passed only when the page is editable; otherwise 0 goes in its place.
		super.onConfigNavigationMenu(true, 0, titleResourceId, mIsPageEdit ? R.string.save : 0, TopBar.NavMode.RIGHT_TEXT);
	}



	@Override
	protected void onNavigationRightClicked(final View clickedView) {
		// 保存当前事项
		super.onNavigationRightClicked(clickedView);
		// Guards saving, since read-only pages should not persist changes.
		if(mIsPageEdit){
			saveMatter();
		}
	}
	
	@Override
	protected void onInitilizeView() {
		mLLMatterTime = (LinearLayout) findViewById(R.id.llMatterTime);
		mLLMatterTimeContent = (LinearLayout) findViewById(R.id.llMatterTimeContent);
		mMatterClockTime = (LinearLayout) findViewById(R.id.llMatterClock);
		mTimePicker = (TimePicker)findViewById(R.id.timePickerMatter);
		mDatePicker = (DatePicker)findViewById(R.id.datePickerMatter);
		mLLMatterFooter=(LinearLayout) findViewById(R.id.llMatterFooter);
		mTxtMatterClockTime = (TextView) findViewById(R.id.txtMatterClockTime);
		mTxtDate = (TextView) findViewById(R.id.txtMatterDate);
		mTxtTime = (TextView) findViewById(R.id.txtMatterTime);
		mTxtMatterTitle = (EditText) findViewById(R.id.txtMatterTitle);
		mTxtMatterContent = (TextView) findViewById(R.id.txtMatterContent);
		// In read-only mode no click listeners are attached, and the text fields stop taking
		// focus, so the pickers and the reminder dialog cannot be opened.
		if(mIsPageEdit){
			mLLMatterTime.setOnClickListener(this);
			mMatterClockTime.setOnClickListener(this);
		}else{
			setPageClick(false);
			mTxtMatterTitle.setClickable(false);
			mTxtMatterTitle.setFocusable(false);
			mTxtMatterContent.setClickable(false);
			mTxtMatterContent.setFocusable(false);
		}
		
		
		// Seeds the time picker from mCalendar in 24-hour form before initData runs; in update
		// mode onReceiveArguments has already set the calendar to the task's start.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
		mTimePicker.setOnTimeChangedListener(onTimeChangedListener);
		
		// initData runs before initDate so the date and time labels show the calendar after the
		// task's values are loaded.
		initData();
		initDate(mCalendar);
	}
	
	//初始化界面时间选项
	private void initDate(Calendar c){
		mTxtDate.setText(TimeUtil.getSimpleDateFormat("yyyy年MM月dd日").format(c.getTimeInMillis()));
		mTxtTime.setText(TimeUtil.toHHMM(c.getTimeInMillis()));
		// The day comes from mCalendar rather than c; the only caller passes mCalendar, so the two
		// match.
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), onDateChangedListener);
		// Only new tasks let startDate follow the calendar; an existing task keeps its stored
		// start.
		if(mDTOTask==null){
			startDate=c.getTimeInMillis();
		}
	}

	//初始化数据
	private void initData(){
		if(mDTOTask!=null){
	    	ToDoTask mTask=mDTOTask.getTask();
	    	if(mTask!=null){
	    		mTxtMatterTitle.setText(mTask.getTitle());
	    		mTxtMatterContent.setText(mTask.getDescription());
	    		mCalendar.setTimeInMillis(mTask.getStartDate());
	    	}
		}else{
			if(handleType==HANDLE_ADD_RECOMMEND_TYPE){
				mTxtMatterTitle.setText(recommendTaskTitle);
	    		mTxtMatterContent.setText(recommendTaskDes);
			}
		}
		mTxtMatterClockTime.setText(mArrClockTime[mClockIndext]);
	}
	
	//时钟时间选择改变监听
	TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// A time earlier than now is replaced by now plus 10 ms and put back into the picker.
			// For example, at 14:30, picking 09:00 on today's date shows 14:30 again.
			Calendar mCalendarCurrent = Calendar.getInstance();
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
			if (mCalendar.before(mCalendarCurrent)) {
				mCalendar.setTimeInMillis(mCalendarCurrent.getTimeInMillis() + 10);
				mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
				mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
			}
			// Only resultDate follows time changes; startDate changes only in the date listener or
			// initDate.
			resultDate=mCalendar.getTimeInMillis();
			mTxtTime.setText(TimeUtil.toHHMM(mCalendar.getTimeInMillis()));
		}
	};
	
	//日期选择改变监听
	DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only year, month and day change here, so the hour and minute stay. A past date
			// resets the whole instant to now plus 10 ms, and the picker moves to today.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			Calendar mCalendarCurrent = Calendar.getInstance();
			if (mCalendar.before(mCalendarCurrent)) {
				mCalendar.setTimeInMillis(mCalendarCurrent.getTimeInMillis()+10);
				mDatePicker.updateDate(mCalendarCurrent.get(Calendar.YEAR), mCalendarCurrent.get(Calendar.MONTH), mCalendarCurrent.get(Calendar.DAY_OF_MONTH));
			}
			if(mDTOTask==null){
				startDate=mCalendar.getTimeInMillis();
			}
			resultDate=mCalendar.getTimeInMillis();
			mTxtDate.setText(TimeUtil.getSimpleDateFormat("yyyy年MM月dd日").format(mCalendar.getTimeInMillis()));
		}
	};
	
	//获取闹铃标题
	protected String getAlarmTitle(){
		return mTxtMatterTitle.getText().toString();
	}
	
	//设置界面是否可点击
	protected void setPageClick(boolean isClick){
		mTxtMatterTitle.setClickable(isClick);
		mTxtMatterContent.setClickable(isClick);
		mLLMatterTime.setClickable(isClick);
		mMatterClockTime.setClickable(isClick);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llMatterTime://点击时间选择控件
			Utils.hideSoftKeyBoard(this, mTxtMatterTitle);
			extendDate();
			break;
		case R.id.llMatterClock://点击时钟选择控件
			showClockDialog();
			break;
		}
	}

	/**
	 * Empty hook called by the save button.
	 */
	protected void saveMatter(){}
	

	
	//收回或展开时间控件
	private void extendDate(){
		// Finds the same view as mLLMatterTimeContent and expands or collapses it depending on
		// whether it is visible now.
		LinearLayout mView = (LinearLayout) findViewById(R.id.llMatterTimeContent);
		if(mLLMatterTimeContent.getVisibility() != View.VISIBLE){
			ExpandAnimation.expand(mView);
		}else{
			ExpandAnimation.collapse(mView, null);
		}
	}
	
	//显示时钟控件选择列表
	private void showClockDialog(){
		// Preselects the current reminder index; the chosen item comes back through
		// onEnumItemSelected.
		final EnumItemsPickerDiaglogFragment dlg = EnumItemsPickerDiaglogFragment.newInstance(mArrClockTime, mClockIndext);
		dlg.setOnEnumSelectedListener(this);
		dlg.show(getSupportFragmentManager(), null);
	}
	
	//设置自定义闹铃
	/**
	 * @param alarmID 任务提醒id
	 * @param title 提醒标题
	 */
	protected void setAlarmClock(int alarmID,String title){
		// Schedules the reminder at mCalendar's instant, passing the lead value at the current
		// reminder index.
		AlarmHandleManager.getInstance().setAlarm(this,title,alarmID,mCalendar.getTimeInMillis(),mAlertBefores[mClockIndext]);
	}//end setAlarmClock
	
	//提醒时间选项转换成毫秒数
	private long transformTime(int which){
		// Maps a reminder index to milliseconds. For example, 4 gives 30*60*1000 = 1,800,000 and 6
		// gives 7,200,000; index 0 or anything unlisted gives 0.
		long mTime = 0;
		switch (which) {
		case 1:
			mTime = 5 * 60 * 1000;
			break;
		case 2:
			mTime = 10 * 60 * 1000;
			break;
		case 3:
			mTime = 15 * 60 * 1000;
			break;
		case 4:
			mTime = 30 * 60 * 1000;
			break;
		case 5:
			mTime = 60 * 60 * 1000;
			break;
		case 6:
			mTime = 7200 * 1000;
			break;
		default:
			break;
		}
		return mTime;
	}
	
	@Override
	public void onEnumItemSelected(int which) {
		mTxtMatterClockTime.setText(mArrClockTime[which]);
		// Later calls read this index: getToToTask, setAlarmClock and showClockDialog.
		mClockIndext = which;
		Trace.i("clockIndex=" + which);
	}
	
	//检查编辑字段是否符合规则
	public boolean checkIsFieldsInputValid(){
		// The title must pass TextUtil.isValidate and be at most 10 characters long. An
		// 11-character title shows the length tip with 10 filled in and returns false.
		boolean isValid = false;
		String mTilte = mTxtMatterTitle.getText().toString();
		if(!TextUtil.isValidate(mTilte)){
			Toast.makeText(getApplicationContext(), R.string.mas_matter_title, Toast.LENGTH_SHORT).show();
		}else{
			int len=mTxtMatterTitle.getText().toString().length();
			if(len>10){
				ToastUtil.showToast(this,String.format(getString(R.string.matter_edit_title_tip),10));
			}else{
				isValid = true;
			}
		}
		return isValid;
	}
	//获取任务对象
	protected ToDoTask getToToTask(){
		// Copies the views and calendar into mToDoTask and returns that same object, always
		// setting the current user as owner.
		Entity mEntity = EntityUtils.getCurrentUserEntity();
		mToDoTask.setTitle(mTxtMatterTitle.getText().toString());
		mToDoTask.setDescription(mTxtMatterContent.getText().toString());
		mToDoTask.setOwner(mEntity);
		mToDoTask.setStartDate(mCalendar.getTimeInMillis());
		// The prototype is null unless the screen was opened from a recommendation.
		mToDoTask.setPrototype(recommendTaskId);
		// A task added from a recommendation with a valid id takes that id as its own.
		if(handleType==HANDLE_ADD_RECOMMEND_TYPE&&TextUtil.isValidate(recommendTaskId)){
			mToDoTask.setId(recommendTaskId);
		}
		// The lead time is set only when the index is below the number of labels; otherwise the
		// task keeps its earlier alertBefore.
		if(mClockIndext<mArrClockTime.length){
			mToDoTask.setAlertBefore(mAlertBefores[mClockIndext]);
		}
		return mToDoTask;
	}
	
	//同步界面（响应添加新任务
	public void notifyPage(DTOToDoTask todoTask){
		// A null argument is ignored. Otherwise the task is replaced and the views are refilled
		// through initData.
		if(todoTask!=null){
			this.mToDoTask=todoTask.getTask();
			initData();
		}
	}
	/**
	 * Overloads Activity.setTitle with a String parameter; it fills the title field, not the
	 * window title.
	 */
	public void setTitle(String title){
		mTxtMatterTitle.setText(title);
	}
}
