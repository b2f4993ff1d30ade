/*
 * Shows one family member's weight measurements as an expandable list of record groups, with
 * pull-down to reload and pull-up to load older pages from the server. Each page from the server
 * is stored in mDataResource; the isRefreshed flag decides whether a response replaces that list
 * or is appended to it. For a baby, a growth chart header is built from recent chart points plus
 * reference lines, which are cached on file. Otherwise a weight summary header is used. Record
 * clicks, long clicks and dialog callbacks record the group and child positions, and later delete
 * or reassign steps use those stored positions.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zalsarel.android.mo.adatper.WeightHistoryAdapter;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOReferenceLine;
import com.zalsarel.android.mo.domain.dto.HistoryRecordResponse;
import com.zalsarel.android.mo.domain.dto.MeasurementRecord;
import com.zalsarel.android.mo.domain.dto.MeasurementRecordList;
import com.zalsarel.android.mo.domain.dto.rest.ChartDataPoints;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightAbnormalFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.file.FileCache;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.DialogTool;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.BabyChartHeaderView;
import com.zalsarel.android.mo.widget.HeaderWeightHistoryLayout;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's child-click and refresh listener, the abnormal-weight dialog listener and the
 * adapter's long-click listener, so every user action on a record comes back to this one screen.
 */
public class WeightHistoryActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>, DialogWeightAbnormalFragment.WeightAbnormalListener, WeightHistoryAdapter.ItemLongClickListener {

	private Context mContext;

	// 宝宝折线图
	private BabyChartHeaderView mBabyChartHeaderView;
	// 历史记录列表
	private PullToRefreshExpandableListView historyListView;
	// 非宝宝曲线
	private HeaderWeightHistoryLayout headerLL;
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_weight_manager);
		// Kept so the anonymous callbacks below can show toasts and build views with the activity
		// as their context.
		mContext = this;
	}
	
	@Override
	protected void onConfigNavigationMenu(boolean navBackEnabled, int navBackVisibility, int titleText, int rightMenuContent) {
		// isPregnant returns false while mFamilyMember is null. Pregnant members get an icon as
		// the right menu; babies and everyone else get a text label.
		if (isPregnant()) {
			super.onConfigNavigationMenu(true, 0, R.string.weight_history, R.drawable.target_weight_icon);
		} else if (isBaby){
			super.onConfigNavigationMenu(true, 0, R.string.weight_history, R.string.what_is_this, TopBar.NavMode.RIGHT_TEXT);
		} else {
			super.onConfigNavigationMenu(true, 0, R.string.weight_history, R.string.goal_weight_unknown, TopBar.NavMode.RIGHT_TEXT);
		}
	}
	
	@Override
	protected void onNavigationRightClicked(View view) {
		super.onNavigationRightClicked(view);
		// Babies only get an explanation dialog. Others open the settings screen with gender, the
		// current goal weight (0 until a first page has loaded), the target and the physical
		// state.
		if (isBaby) {
			DialogTool.showBabyChartDialog(this);
		} else {
			Bundle extras = new Bundle();
			extras.putSerializable("extra:gender", gender);
			extras.putDouble("extra:goal_weight", goalWeight);
			extras.putSerializable(PARAM_TARGET, target);
			extras.putSerializable("extra:physical_state", mFamilyMember != null ? mFamilyMember.getState() : null);
			launchScreenForResult(WeightSettingActivity.class, REQ_SUCCESS, extras);
		}
		
		//统计数据
		StatisticsAnalizer.onEvent(this, 220102);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal REQ_SUCCESS (1). Activity.RESULT_OK is -1, so the settings screen
		// has to return 1 explicitly to trigger a full reload.
		if (requestCode == REQ_SUCCESS && resultCode == REQ_SUCCESS) {
			doRefresh(true, true);
		}
	}
	

	@Override
	protected void onInitilizeView() {
		// 接收参数
		Bundle extras = getIntent().getExtras();
		// 目标用户
		if (extras != null && extras.containsKey(PARAM_TARGET) && extras.containsKey(PARAM_IS_BABY)) {
			// Both extras are required. Without either one the screen closes and returns, so the
			// rest of the setup never runs with a null target.
			target = (Entity) extras.getSerializable(PARAM_TARGET);
			isBaby = extras.getBoolean(PARAM_IS_BABY);
		} else {
			finish();
			return;
		}

		// 用户对象
		mFamilyMember = FamilyMememberController.queryFamilyMemberByEntityId(target.getId());

		// An unknown member leaves gender and userName null, and those nulls are passed on to the
		// settings screen and the abnormal-weight dialog.
		if (null != mFamilyMember) {
			gender = mFamilyMember.getGender();
			userName = mFamilyMember.getDisplayedName();
		}

		mDataResource = new ArrayList<MeasurementRecordList>();
		// The adapter reports clicks, long clicks and abnormal-weight actions back to this
		// activity through the listeners set below.
		adapter = new WeightHistoryAdapter(this);
		adapter.setEntity(target);
		adapter.setWeightAbnormalListener(this);
		adapter.setmOnChildClickListener(this);
		adapter.setItemLongClickListener(this);
		adapter.setBaby(isBaby);

		historyListView = (PullToRefreshExpandableListView) this.findViewById(R.id.historyListView);
		ExpandableListView pullToRefreshListView = historyListView.getRefreshableView();
		// Passing null removes the default group expand arrow.
		pullToRefreshListView.setGroupIndicator(null);

		// 顶部头布局
		if (isBaby) {
			mBabyChartHeaderView = new BabyChartHeaderView(this);
			// The listener removes itself on its first call, so setupEmptyView runs only once,
			// after the header has been laid out and has a real height.
			mBabyChartHeaderView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {

				@Override
				public void onGlobalFocusChanged(View oldFocus, View newFocus) {
					mBabyChartHeaderView.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
					setupEmptyView();
				}
			});

			// The baby header stays hidden and is not yet attached. drawBabyLineChart shows it and
			// adds it only after chart data arrives.
			mBabyChartHeaderView.setVisibility(View.GONE);
			// 请求宝宝曲线数据
			requestBabyChartDataFromCloud();
		} else {
			headerLL = new HeaderWeightHistoryLayout(mContext);
			headerLL.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {

				@Override
				public void onGlobalFocusChanged(View oldFocus, View newFocus) {
					headerLL.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);

					setupEmptyView();
				}
			});

			// The summary header is attached at once, unlike the baby header.
			pullToRefreshListView.addHeaderView(headerLL);
		}

		// Touches lower than 50dp plus the status bar height are swallowed by dispatchTouchEvent
		// while the list is empty.
		enableMinTouchY = Utils.dp2px(this, 50) + Utils.getStateHeight(this);

		// 配置Adapter
		pullToRefreshListView.setAdapter(adapter);
		// BOTH enables pull-down to reload and pull-up to load older pages.
		historyListView.setMode(PullToRefreshBase.Mode.BOTH);
		historyListView.setOnRefreshListener(this);
		((TextView) findViewById(R.id.emptyText)).setText(R.string.no_weight_records);

		alertLoadingProgress(false);
		// The first page has no cutoff time, expands recent groups and asks for the pre-pregnancy
		// reference.
		retrieveHistoryRecords(null, true, true);
	}

	/**
	 * 请求宝宝曲线获取参考值
	 */
	private void requestBabyChartDataFromCloud() {

		// The chart covers the two months before now. The offset in seconds from GMT is sent with
		// the request.
		long from = TimeUtil.getMonthOffset(System.currentTimeMillis(), -2);
		long offset = TimeUtil.getSecondsFromGMT();

		RestApi.get().retrieveHealthStatusChart(target.getId(), target.getType().name(), DataPoint.DataPointType.WEIGHT, from, System.currentTimeMillis(), offset, new RequestCallback<ChartDataPoints>() {

			@Override
			public void onSuccess(Object tag, final ChartDataPoints t) {

				// This request and the first history request share one loading dialog, so
				// whichever answers first dismisses it.
				dismissLoadingDialog();
				// 已经存在体重监控记录再处理
				if (t != null && t.hasValidValues()) {
					// 请求数据参考曲线,标准的身高体重曲线是固定的，所以缓存起来没有修改的可能
					retrieveGrowthReferenceLines(t);
				}
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
			}
		});
	}

	/**
	 * 请求生长的参考曲线
	 */
	private void retrieveGrowthReferenceLines(final ChartDataPoints chartDataPoints) {

		// Only a non-empty cached array is used. A missing or empty cache falls through to the
		// network request.
		DTOReferenceLine[] cacheLines = (DTOReferenceLine[]) FileCache.readSerialbe(GROWTH_REFERENCE_CACHE_NAME);
		if (cacheLines != null && cacheLines.length > 0) {

			drawBabyLineChart(chartDataPoints, cacheLines);

		} else {

			RestApi.get().retrieveGrowthReferenceLines(new RequestCallback<DTOReferenceLine[]>() {

				@Override
				public void onSuccess(Object tag, DTOReferenceLine[] lines) {

					drawBabyLineChart(chartDataPoints, lines);

					// The lines are saved after drawing, so later visits skip the request.
					FileCache.saveSerialbe(lines, GROWTH_REFERENCE_CACHE_NAME);
				}

				@Override
				public void onResponseError(int errorCode, String message) {
					ToastUtil.showToast(mContext, message);
				}
			});
		}
	}

	/**
	 * 画宝宝图表
	 * 
	 * @param cacheLines
	 */
	private void drawBabyLineChart(final ChartDataPoints t, DTOReferenceLine[] cacheLines) {
		// The member is looked up again by entity id. If it is not found, nothing is drawn and the
		// header stays hidden.
		DTOFamilyMember baby = FamilyMememberController.queryFamilyMemberByEntityId(target.getId());

		if (baby != null) {

			mBabyChartHeaderView.draw(baby.getBirthday(), baby.getBabyMonthes(), baby.getGender(), cacheLines, t);

			mBabyChartHeaderView.setVisibility(View.VISIBLE);

			ExpandableListView pullToRefreshListView = historyListView.getRefreshableView();
			// In the baby path no other header is added, so a count of 0 means this header is not
			// attached yet. This prevents adding it twice.
			if (pullToRefreshListView.getHeaderViewsCount() == 0) {
				pullToRefreshListView.addHeaderView(mBabyChartHeaderView);
			}
		}
	}

	/**
	 * 设置空白页的位置
	 */
	private void setupEmptyView() {

		// The local variable shadows the field and holds whichever header is in use.
		View mBabyChartHeaderView;
		if (isBaby) {
			mBabyChartHeaderView = this.mBabyChartHeaderView;
		} else {
			mBabyChartHeaderView = headerLL;
		}

		// 确定空白页位置
		int visiableHeight = Utils.getScreenSize(this)[1] - Utils.getStateHeight(this);
		// 算出可见高度的中点
		int emptyCenterY = visiableHeight / 2;

		// Example with a 1920px screen, 60px status bar, 600px header and 3px per dp: visible
		// height 1860, center 930, bottomViewCenterY = 600 + 630 + 150 - 60 = 1320.
		int bottomViewCenterY = mBabyChartHeaderView.getHeight() + (visiableHeight - mBabyChartHeaderView.getHeight()) / 2 + Utils.dp2px(this, 50) - Utils.dp2px(this, 20);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.emptyText).getLayoutParams();
		// Continuing the example, topMargin = |1320 - 930| = 390px, which sets where the
		// empty-state text sits below the header.
		params.topMargin = Math.abs(bottomViewCenterY - emptyCenterY);

		findViewById(R.id.emptyText).setLayoutParams(params);
	}

	private boolean isPregnant() {
		// A missing member or a missing state counts as not pregnant.
		if (mFamilyMember == null || mFamilyMember.getState() == null) {
			return false;
		}
		return mFamilyMember.getState() == DTOUserProfile.PhysicalState.PREGNANT;
	}

	/**
	 * @param to
	 *            查询截止时间
	 * @param isExpend
	 *            是否展开组
	 * @param retrieveWeightReference
	 *            是否需要末次历史（您一直记录的是孕前体重XXXKG，这里只有在更多历史记录查询的时候才能获取到）需要请求服务器获取末次孕前体重
	 */
	private void retrieveHistoryRecords(Long to, final boolean isExpend, boolean retrieveWeightReference) {

		// The offset in minutes from GMT is stored in the field and sent with each page request.
		timeZone = (int) TimeUtil.getMinutesFromGMT();

		RestApi.get().retrieveHistoryRecords(target, to, timeZone, PAGE_SIZE, retrieveWeightReference, new RequestCallback<HistoryRecordResponse>() {

			@Override
			public void onSuccess(Object tag, HistoryRecordResponse t) {

				dismissLoadingDialog();
				historyListView.onRefreshComplete();

				mHistoryRecordResponse = t;
				// 刷新就清空原先数据
				if (!isRefreshed) {
					mDataResource.clear();
				}
				mDataResource.addAll(mHistoryRecordResponse.getHistory());

				adapter.setDataResource(mDataResource);

				// 填充其他数据
				displayGui(isExpend, isRefreshed);

				isRefreshed = true;
			}

			@Override
			public void onResponseError(int errorCode, String message) {

				dismissLoadingDialog();
				historyListView.onRefreshComplete();
				ToastUtil.showToast(mContext, message);
			}
		});
	}

	/**
	 * 列表无数据时，拦截顶部区域以下的触摸事件。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the adapter has no data, events below the header band are consumed, so only the
		// area above the band stays interactive.
		if (ev.getY() > enableMinTouchY && !CollectionUtil.isValidate(adapter.getmDataResource())) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void displayGui(boolean isExpend, boolean isRefreshed) {
		// 初始化目标体重
		initGoalWeight();

		// The summary header gets each response together with the fresh-or-appended flag.
		if (!isBaby) {
			// HeaderLayout重新设置数据
			headerLL.setDataResource(mHistoryRecordResponse, isRefreshed, isPregnant());
		}

		// 如果还有更多数据
		if (CollectionUtil.isValidate(mHistoryRecordResponse.getHistory())) {
			if (isExpend) {
				// 展开最近两天内的分组
				for (int i = 0; i < mHistoryRecordResponse.getHistory().size(); i++) {
					MeasurementRecord mMeasurementRecord = mDataResource.get(i).getRecords().get(0);
					if ((TimeUtil.getTimesnight() - mMeasurementRecord.getTime()) < TWO_DAYS_IN_MS) {
						historyListView.getRefreshableView().expandGroup(i);
					} else {
						break;
					}
				}
			}
		} else {
			ToastUtil.showToast(this, R.string.no_more_message);
		}

		// The empty-state layout is shown only when the adapter holds no groups, counting all
		// appended pages.
		findViewById(R.id.emptyLL).setVisibility(CollectionUtil.isValidate(adapter.getmDataResource()) ? View.GONE : View.VISIBLE);
	}

	private void initGoalWeight() {
		// 初始目标体重
		if (isBaby || isRefreshed || mHistoryRecordResponse == null) {
			return;
		}
		// For a pregnant member, the pre-pregnancy weight takes the place of the goal.
		goalWeight = isPregnant() ? mHistoryRecordResponse.getWeightBeforePregnancy() : mHistoryRecordResponse.getGoalWeight();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The positions are stored for confirmDelData.
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;

		MeasurementRecord mMeasurementRecord = mDataResource.get(groupPosition).getRecords().get(childPosition);

		// An abnormal record opens the dialog, with this activity as its listener. A normal record
		// opens the detail report for non-babies only; for babies it does nothing.
		if (mMeasurementRecord.isAbnormal()) {

			DialogWeightAbnormalFragment mDialogWeightAbnormalFragment = DialogWeightAbnormalFragment.getInstance(userName, target, "", mMeasurementRecord.getTime());

			mDialogWeightAbnormalFragment.show(getSupportFragmentManager(), null);
			mDialogWeightAbnormalFragment.setWeightAbnormalListener(this);

		} else {

			if (!isBaby) {
				Bundle extras = new Bundle();
				extras.putSerializable("param_target_time", mMeasurementRecord.getTime());
				extras.putSerializable("param_target_user_entity", target);
				launchScreen(DetailPhysiqueReport.class, extras);
			}
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		doRefresh(true, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// The cutoff is the time of the last record in the last group. With no data the cutoff
		// stays null, and the reference weight is then requested as on a first load.
		Long to = null;
		if (CollectionUtil.isValidate(mDataResource)) {
			int groupCount = mDataResource.size();
			int childCount = mDataResource.get(mDataResource.size() - 1).getRecords().size();
			to = mDataResource.get(groupCount - 1).getRecords().get(childCount - 1).getTime();
		}
		retrieveHistoryRecords(to, false, to == null);
	}

	private void doRefresh(boolean isExpend, boolean retrieveWeightReference) {
		// Clearing the flag makes the next successful response replace the list instead of
		// appending to it.
		isRefreshed = false;
		retrieveHistoryRecords(null, isExpend, retrieveWeightReference);
	}

	@Override
	public void onLongClick(int groupPosition, int childPosition) {

		// A long click only stores the positions that a following delete will use.
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onDelete(final Entity delEntity, final long time) {

		DialogTool.showWeightDelConfirmDialog(this, R.string.dialog_weight_del_confirm_message, R.string.cancel, R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete request is sent only after the user confirms.
				confirmDelData(delEntity, time);
			}
		});
	}

	private void confirmDelData(final Entity delEntity, long time) {

		alertLoadingProgress(false);
		RestApi.get().deleteHistoryRecord(delEntity, time, new RequestCallback<BaseObject>() {

			@Override
			public void onSuccess(Object tag, BaseObject t) {

				dismissLoadingDialog();
				// Deleting the newest record (0, 0) reloads everything and posts a notification.
				// Any other record is removed from the local list only.
				if (groupPosition == 0 && childPosition == 0) {
					doRefresh(true, true);
					DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.ABNORMAL_WEIGHT_DATA_DELETED);
				} else {
					// The size is read before removal. A group that had exactly 1 record is then
					// empty and is dropped as a whole.
					int recordSize = mDataResource.get(groupPosition).getRecords().size();

					mDataResource.get(groupPosition).getRecords().remove(childPosition);
					if (recordSize == 1) {
						mDataResource.remove(groupPosition);
					}
					adapter.setDataResource(mDataResource);
				}

				ToastUtil.showToast(mContext, R.string.msg_detete_success);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(mContext, message);
			}
		});
	}

	@Override
	public void cancel() {
	}

	@Override
	public void onSaveTo(final Entity oldEntity, Entity newEntity, long time) {

		alertLoadingProgress(false);
		// Reassigns the record at this time from one entity to another, then reloads from the
		// first page.
		RestApi.get().changeHistoryRecordTarget(oldEntity, newEntity, time, new RequestCallback<BaseObject>() {

			@Override
			public void onSuccess(Object tag, BaseObject t) {

				dismissLoadingDialog();
				ToastUtil.showToast(mContext, R.string.message_added_datapoints);

				doRefresh(true, true);
			}

			@Override
			public void onResponseError(int errorCode, String message) {

				dismissLoadingDialog();
				ToastUtil.showToast(mContext, message);
			}
		});
	}

	/**
	 * Groups of records, newest first, as fresh and appended pages accumulate.
	 */
	private List<MeasurementRecordList> mDataResource;
	private int enableMinTouchY;
	/**
	 * The positions from the last click or long click, and the offset in minutes from GMT sent
	 * with history requests.
	 */
	private int groupPosition, childPosition, timeZone;
	private WeightHistoryAdapter adapter;
	private DTOFamilyMember mFamilyMember;
	private DTOUserProfile.Gender gender;
	private Entity target;
	private HistoryRecordResponse mHistoryRecordResponse;
	/**
	 * False until a first page succeeds. doRefresh sets it back to false.
	 */
	private boolean isRefreshed = false;
	private String userName;
	/**
	 * Stays 0 until initGoalWeight runs on a fresh non-baby load.
	 */
	private double goalWeight;
	private boolean isBaby;

	/**
	 * The page size sent with every history request.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Used as both the request code and the expected result code for the settings screen.
	 */
	private static final int REQ_SUCCESS = 1;
	/**
	 * Two days in milliseconds: 2 × 24 × 3600 × 1000.
	 */
	private static final long TWO_DAYS_IN_MS = 172800000L;
	/**
	 * The file name under which the growth reference lines are cached.
	 */
	private static final String GROWTH_REFERENCE_CACHE_NAME = "BabyGrowthReferenceLines";
	private static final String PARAM_TARGET = "extra:target";
	private static final String PARAM_IS_BABY = "extra:isbaby";

}
