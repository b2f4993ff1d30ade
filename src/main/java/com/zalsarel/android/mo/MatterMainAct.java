/*
 * An Android screen that shows a month calendar in a ViewPager of three reused CalendarView pages,
 * with a list of tasks under it. Each page change sets a slide direction, slides and resizes the
 * matching view, then loads the month held in mCalendar. That load reads from two per-month caches
 * keyed by the month's first-day time, or fetches from RestApi when the month is not cached. Day
 * clicks fill the list from the caches only, and results from the edit screen drop cache entries
 * and reload. indicatorLock lets one fetch run at a time, and curPageIndex decides whether a reply
 * may touch the visible list.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.CalendarViewAdapter;
import com.zalsarel.android.mo.adatper.MatterAdapter;
import com.zalsarel.android.mo.domain.dto.DTORecommendToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOTodoTaskList;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.calendar.CalendarView;
import com.zalsarel.android.mo.widget.calendar.CustomDate;
import com.zalsarel.android.mo.widget.chart.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 事项主页
 * 
 */
public class MatterMainAct extends BaseActivity implements CalendarView.OnCellClickListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ViewPager mViewPager;
	/**
	 * Last page index seen by measureDirection; a new index is compared with it to choose the
	 * slide direction.
	 */
	private int mCurrentIndex = DEFAULT_PAGE_INDEX;
	/**
	 * Set by measureDirection and read by the slide code; updateCalendarView(int) resets it to
	 * NO_SILDE once used.
	 */
	private SildeDirection mDirection = SildeDirection.NO_SILDE;

	private CalendarViewAdapter<CalendarView> mCanlendarAdapter;
	/**
	 * The adapter's three views; a page index picks one by index % 3, e.g. 498 -> 0, 499 -> 1, 497
	 * -> 2.
	 */
	private CalendarView[] mShowViews;
	private ListView mListViewMatter;
	private TextView mTxtEmptyView;
	private TextView monthText;
	/**
	 * Starting page for both the pager and mCurrentIndex, so the first measureDirection call finds
	 * no difference and leaves NO_SILDE.
	 */
	public static final int DEFAULT_PAGE_INDEX = 498;
	/**
	 * Rows of the task list, with recommended tasks before to-do tasks; MatterAdapter shares this
	 * list, so each change needs notifyDataSetChanged.
	 */
	public ArrayList<Object> mArrayListMatter = new ArrayList<Object>();
	/**
	 * Month cache keyed by TimeUtil.getFirstDayTime; any entry, even an empty list, makes
	 * requestAllMatterOfMonth skip the network for that month.
	 */
	private HashMap<Long, ArrayList<DTOToDoTask>> mYearMonthMatter = new HashMap<Long, ArrayList<DTOToDoTask>>();
	/**
	 * Recommended tasks per month, same keys; written only by a successful fetch.
	 */
	private HashMap<Long, ArrayList<DTORecommendToDoTask>> mYearMonthRecommend = new HashMap<Long, ArrayList<DTORecommendToDoTask>>();
	private MatterAdapter mMatterAdapter;
	private Context mContext;
	private LinearLayout headerCotainer;
	public static final int REQUEST_CODE = 0x101;
	/**
	 * True while a retrieveTodoTaskList call is pending; requestMatter ignores calls until a reply
	 * clears it.
	 */
	private boolean indicatorLock = false;
	/**
	 * Year, month and clicked day; the month to load is always read from here.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Selected page; a reply for any other index updates caches and calendar marks but not the
	 * list.
	 */
	private int curPageIndex=DEFAULT_PAGE_INDEX;
	public static final String PARAMAS_RESULT_DATE = "date";
	public static final String BUNDLE_KEY_PARAMS_INVAITE_STATUS = "invate_status";
	public static final String BUNDLE_KEY_PARAMS_ITEM = "item";
	public static final String BUNDLE_KEY_PARAMS_DTO_TODDO_TASK = "dto_todotask";
	public static final String BUNDLE_KEY_PARAMS_DTO_TODO_TASK_RECOMMAND = "dto_todotask_recommand";

	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_matter_main);
	}

	@Override
	protected void onConfigNavigationMenu(boolean canGoback,
			int leftDrawableRes, int titleRes, int rightDrawableRes) {
		super.onConfigNavigationMenu(true, R.drawable.matter_back_icon,
				R.string.title_matter, R.drawable.matter_title_right_icon);
	}

	@Override
	protected void onNavigationRightClicked(View view) {
		super.onNavigationRightClicked(view);
		// handleType 2 with a null task matches the add case handled in onActivityResult.
		Bundle params = new Bundle();
		params.putInt("extra:handleType", 2);
		params.putSerializable("extra:todoTask",
				null);
		launchScreenForResult(MatterMainDetailEditAct.class, REQUEST_CODE,
				params);
	}

	@Override
	protected void onActivityViewCreated() {
		super.onActivityViewCreated();
		getTopBar().setBackGroudColor(
				getResources().getColor(R.color.header_matter_bg_endColor));
	}

	@Override
	protected void onInitilizeView() {
		// The adapter keeps mArrayListMatter, so later edits of that list appear after
		// notifyDataSetChanged.
		mMatterAdapter = new MatterAdapter(this, mArrayListMatter,
				R.layout.item_matter_main);
		mViewPager = (ViewPager) findViewById(R.id.viewPagerDate);
		monthText = (TextView) findViewById(R.id.monthText);
		mListViewMatter = (ListView) findViewById(R.id.listViewMatter);
		headerCotainer = (LinearLayout) findViewById(R.id.headerCotainer);
		mTxtEmptyView = (TextView) findViewById(R.id.txtMatterEmptyView);
		mListViewMatter.setEmptyView(mTxtEmptyView);
		updateIndicatorTime(mCalendar.getTimeInMillis());
		mListViewMatter.setAdapter(mMatterAdapter);
		mListViewMatter.setOnItemClickListener(this);
		findViewById(R.id.lastMonthImage).setOnClickListener(this);
		findViewById(R.id.nextMonthImage).setOnClickListener(this);
	}
	/**
	 * Shows only the month when the date falls in the current year, else year and month.
	 */
	private void updateIndicatorTime(long date){
		int curYear = (Calendar.getInstance()).get(Calendar.YEAR);
		int updateYear = TimeUtil.getYearByTimeMillis(date);
		this.monthText.setText(TimeUtil.toMD(date,curYear == updateYear ?"MM月":"yyyy年MM月"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		// Only three views exist; every page index maps onto one of them.
		CalendarView[] views = new CalendarView[3];
		for (int i = 0; i < views.length; i++) {
			views[i] = new CalendarView(this, this);
		}
		mCanlendarAdapter = new CalendarViewAdapter<CalendarView>(views);
		setViewPager();
		// Index equals mCurrentIndex here, so the first view is resized without sliding.
		measureDirection(DEFAULT_PAGE_INDEX);
		updateCalendarView(DEFAULT_PAGE_INDEX);
		requestAllMatterOfMonth(DEFAULT_PAGE_INDEX);
	}
	/**
	 * Turns each task's start date into a TimeUtil.getYearMonthDay key for day marks; null yields
	 * an empty list, which clears marks, and tasks on the same day give repeated keys.
	 */
	private ArrayList<Long> getMatterDays(ArrayList<DTOToDoTask> tasks){
		ArrayList<Long> matterDays = new ArrayList<Long>();
		
		ArrayList<DTOToDoTask> data = tasks==null? new ArrayList<DTOToDoTask>():tasks;
		for(DTOToDoTask mDTOToDoTask:data){
			Calendar c = CalendarUtil.obtainCalendar(0);
			c.setTimeInMillis(mDTOToDoTask.getTask().getStartDate());
			long yearMonthDay = TimeUtil.getYearMonthDay(c);
			matterDays.add(yearMonthDay);
		}
		return matterDays;
	}

	/**
	 * Usually runs after updateCalendarView(int) has reset mDirection, so the slide branches are
	 * skipped and only the day marks change; this variant neither resizes nor resets the
	 * direction.
	 */
	private void updateCalendarView(ArrayList<DTOToDoTask> tasks,int index) {
		ArrayList<Long> days = getMatterDays(tasks);
		mShowViews = mCanlendarAdapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			mShowViews[index % mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[index % mShowViews.length].leftSlide();
		}
		CalendarView updatedCalendarView = mShowViews[index % mShowViews.length];
		updatedCalendarView.setExistMatterData(days);
	}

	private void setViewPager() {
		mViewPager.setAdapter(mCanlendarAdapter);
		mViewPager.setCurrentItem(DEFAULT_PAGE_INDEX);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				curPageIndex = index;
				measureDirection(index);
				updateCalendarView(index);
				requestAllMatterOfMonth(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void measureDirection(int index) {

		// An equal index keeps the previous direction.
		if (index > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (index < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;

		}
		mCurrentIndex = index;
	}

	private void updateCalendarView(int index) {
		mShowViews = mCanlendarAdapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			mShowViews[index % mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[index % mShowViews.length].leftSlide();
		}
		CalendarView updatedCalendarView = mShowViews[index % mShowViews.length];
		// The cast requires the pager's parent to be a LinearLayout.
		LinearLayout.LayoutParams pms =(LinearLayout.LayoutParams) mViewPager.getLayoutParams(); 
		// An unmeasured view (height 0) gets rows times a seventh of getDisplayHeight, e.g. 1080 /
		// 7 = 154, times 6 rows = 924 px.
		if(updatedCalendarView.getViewHeight()==0){
			int mRow = updatedCalendarView.getCalendViewRow();
			pms.height=(getDisplayHeight()/7) * mRow;
		}else{
			pms.height= updatedCalendarView.getViewHeight();
		}
		mViewPager.setLayoutParams(pms);
		mViewPager.requestLayout();
		// Cleared so a later updateCalendarView(tasks, index) does not slide the view again.
		mDirection = SildeDirection.NO_SILDE;
	}
	private int getDisplayHeight(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Returns the display width in pixels.
		return outMetrics.widthPixels;
	}

	@Override
	public void clickDate(CustomDate date) {
		// Calendar months start at 0, so the CustomDate month is lowered by one.
		mCalendar.set(Calendar.YEAR, date.getYear());
		mCalendar.set(Calendar.MONTH, date.getMonth() - 1);
		mCalendar.set(Calendar.DAY_OF_MONTH, date.getDay());
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		// Cache key of the clicked month; only cached data is read, so an uncached month leaves
		// the list empty.
		long mFromTime = TimeUtil.getFirstDayTime(year, month);
		// 清空列表数据
		if (mArrayListMatter.size() > 0) {
			mArrayListMatter.clear();
		}
		// 查看本地推荐日程是否存在
		ArrayList<DTORecommendToDoTask> mArrayListRecommTask = mYearMonthRecommend
				.get(mFromTime);
		if (mArrayListRecommTask != null && mArrayListRecommTask.size() > 0) {
			// Recommended tasks cover the whole month, not just the clicked day.
			mArrayListMatter.addAll(mArrayListRecommTask);
			mMatterAdapter.notifyDataSetChanged();
		}
		// 查看本地事项是否存在
		ArrayList<DTOToDoTask> mArrayListTask = mYearMonthMatter.get(mFromTime);
		if (mArrayListTask != null && mArrayListTask.size() > 0) {

			// To-do tasks are kept only when their start day key equals the clicked day's key.
			long yearMonthDayOfMatter = TimeUtil.getYearMonthDay(mCalendar);
			Calendar c = null;
			long yearMonthDay;
			for (DTOToDoTask mDTOToDoTask : mArrayListTask) {
				c= CalendarUtil.obtainCalendar(0);
				c.setTimeInMillis(mDTOToDoTask.getTask().getStartDate());
				yearMonthDay = TimeUtil.getYearMonthDay(c);
				if (yearMonthDayOfMatter == yearMonthDay) {
					mArrayListMatter.add(mDTOToDoTask);
				}
			}
			mMatterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void changeDate(CustomDate date) {
		// Only year and month are set; the day field keeps its last value.
		updateIndicatorTime(date.getYearMonthDay(date.getYear(), date.getMonth()-1,date.getDay()));
		mCalendar.set(Calendar.YEAR, date.getYear());
		mCalendar.set(Calendar.MONTH, date.getMonth() - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either code matching is enough to handle the result.
		if (resultCode == REQUEST_CODE || requestCode == REQUEST_CODE) {
			if (null != data) {
				Bundle extras = data.getExtras();
				// handleType 1 deletes, 2 adds, 3 updates; startDate places the task in its month.
				if (extras != null&&extras.containsKey("extra:handleType")){
					int handleType = extras.getInt("extra:handleType");
					long startDate = extras.getLong("extra:startDate");
					switch(handleType){
					case 1:
						delMatterByStartDate(startDate);
						break;
					case 2:
						addMatter(startDate);
						break;
					case 3:
						long resultDate = extras.getLong("extra:resultDate");
						updateMatter(startDate, resultDate);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	private void updateMatter(long startDate, long resultDate) {
		long mStartTime = TimeUtil.getYearMonthByStartDate(startDate);
		long mResultTime = TimeUtil.getYearMonthByStartDate(resultDate);
		// Both months are dropped because an edit can move a task to another month; the reload
		// refetches only if mCalendar's month was among them.
		mYearMonthMatter.remove(mStartTime);
		mYearMonthMatter.remove(mResultTime);
		requestAllMatterOfMonth(curPageIndex);
	}

	private void addMatter(long startDate) {
		long mFromTime = TimeUtil.getYearMonthByStartDate(startDate);
		if(mYearMonthMatter.containsKey(mFromTime)){
			mYearMonthMatter.remove(mFromTime);
		}
		requestAllMatterOfMonth(curPageIndex);
	}

	/**
	 * 删除指定开始时间的事项
	 * 
	 * @param startDate
	 */
	private void delMatterByStartDate(long startDate) {
		// Removes only the first cached task whose start time equals startDate exactly, with no
		// network call.
		long mFromTime = TimeUtil.getYearMonthByStartDate(startDate);
		
		ArrayList<DTOToDoTask> mArrayListTask = mYearMonthMatter.get(mFromTime);
		if (mArrayListTask != null && mArrayListTask.size() > 0) {
			Iterator<DTOToDoTask> iterator = mArrayListTask.iterator();
			DTOToDoTask bean;
			while(iterator.hasNext()){
				bean = iterator.next();
				if(startDate==bean.getTask().getStartDate()){
					mArrayListMatter.remove(bean);
					mArrayListTask.remove(bean);
					mMatterAdapter.notifyDataSetChanged();
					// Redraws day marks on the current page's view with the shortened list.
					updateCalendarView(mArrayListTask,curPageIndex);
					// Leaving right away matters: removing from the list while iterating would
					// make the next iterator.next() throw ConcurrentModificationException.
					break;
				}
			}
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lastMonthImage:
			// Moving the pager fires onPageSelected, so arrows load data like a swipe.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			break;
		case R.id.nextMonthImage:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	private void requestAllMatterOfMonth(int index) {
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		long mFromTime = TimeUtil.getFirstDayTime(year, month);
		long mToTime = TimeUtil.getLastDayTime(year, month);
		// Cache hit rebuilds the list and marks from memory; a miss fetches the range from the
		// month's first to last day.
		if(mYearMonthMatter.containsKey(mFromTime)){
			mArrayListMatter.clear();
			//推荐日程
			ArrayList<DTORecommendToDoTask> mArrayListRecommTask = mYearMonthRecommend.get(mFromTime);
			if(mArrayListRecommTask!=null&&mArrayListRecommTask.size()>0){
				mArrayListMatter.addAll(mArrayListRecommTask);
			}
			ArrayList<DTOToDoTask> mArrayListTask = mYearMonthMatter.get(mFromTime);
			if(mArrayListTask!=null){
				mArrayListMatter.addAll(mArrayListTask);
				updateCalendarView(mArrayListTask,index);
			}
			mMatterAdapter.notifyDataSetChanged();
		}else{
			requestMatter(mFromTime, mToTime,index);
		}
		
	}

	public void requestMatter(final long from,final long to,final int index) {
		// A call made while a request is pending is dropped. The pending reply then fetches the
		// page shown by that time.
		if (!indicatorLock) {
			indicatorLock = true;
			alertLoadingProgress();
			// Cleared before the fetch so old rows do not show while loading.
			mArrayListMatter.clear();
			mMatterAdapter.notifyDataSetChanged();
			RestApi.get().retrieveTodoTaskList(from, to,
					new RequestCallback<DTOTodoTaskList>() {
						@Override
						public void onResponseError(int errorCode, String message) {
							// Nothing is cached on error, so a later visit to this month fetches
							// again.
							ToastUtil.showToast(mContext, message);
							indicatorLock = false;
							dismissLoadingDialog();
							if(index == curPageIndex){
								if(mArrayListMatter.size()>0){
									mArrayListMatter.clear();
								}
								mMatterAdapter.notifyDataSetChanged();
							}
							// Null clears the day marks on this page's view.
							updateCalendarView(null,index);
							if (index != curPageIndex) {
								// Catches up with a page change whose call was dropped while this
								// request was pending.
								requestAllMatterOfMonth(curPageIndex);
							}
						}

						@Override
						public void onSuccess(Object tag, DTOTodoTaskList t) {
							// Both lists are cached under from, even when empty, so this month is
							// not fetched again.
							dismissLoadingDialog();
							indicatorLock = false;
							if (t != null) {
								if(index == curPageIndex&&mArrayListMatter.size()>0){
									mArrayListMatter.clear();
								}
								ArrayList<DTORecommendToDoTask> mArrayListRecommTask = t
										.getRecommendTasks();
								if (mArrayListRecommTask != null
										&& mArrayListRecommTask.size() > 0) {
									mYearMonthRecommend.put(from,
											mArrayListRecommTask);
									if (index == curPageIndex) {
										mArrayListMatter
												.addAll(mArrayListRecommTask);
									}
								} else {
									mYearMonthRecommend.put(from,
											new ArrayList<DTORecommendToDoTask>());
								}
								ArrayList<DTOToDoTask> mArrayListTask = t
										.getTodoTasks();
								if (mArrayListTask != null
										&& mArrayListTask.size() > 0) {
									mYearMonthMatter.put(from, mArrayListTask);
									if (index == curPageIndex) {
										mArrayListMatter.addAll(mArrayListTask);
									}
									// Marks go to the view for index even when that page is no
									// longer selected.
									updateCalendarView(mArrayListTask,index);
								}else{
									mYearMonthMatter.put(from, new ArrayList<DTOToDoTask>());
								}
								if(index == curPageIndex){
									mMatterAdapter.notifyDataSetChanged();
								}
							}
							if (index != curPageIndex) {
								requestAllMatterOfMonth(curPageIndex);
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A to-do task opens the editor with handleType 3, the update case; a recommended task
		// opens the web screen; other items do nothing.
		Object mObj = parent.getAdapter().getItem(position);
		if (mObj instanceof DTOToDoTask) {
			DTOToDoTask mTask = (DTOToDoTask) mObj;
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("extra:todoTask", mTask);
			mBundle.putInt("extra:handleType", 3);
			launchScreenForResult(MatterMainDetailEditAct.class, REQUEST_CODE, mBundle);
		} else if (mObj instanceof DTORecommendToDoTask) {
			final DTORecommendToDoTask mTaskRecommand = (DTORecommendToDoTask) mObj;
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(BUNDLE_KEY_PARAMS_DTO_TODO_TASK_RECOMMAND,
					mTaskRecommand);
			mBundle.putBoolean("todo_task_tapy", true);
			mBundle.putBoolean(BUNDLE_KEY_PARAMS_ITEM, true);
			launchScreen(MatterRecommandWebAct.class, mBundle);
		}
	}

}
