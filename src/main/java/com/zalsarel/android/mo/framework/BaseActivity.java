/*
 * Gives screens a fixed creation order: content view, launch arguments, view setup, navigation
 * configuration, an optional top bar, a post-creation hook, then Bluetooth state handling.
 * Subclasses opt into refreshes by registering notification types, and later resumes and new
 * intents compare pending notifications against them. It also provides screen launching, fragment
 * replacement, a loading dialog, and full-screen overlays for loading and for a Bluetooth-required
 * prompt. Each instance stays in the screen manager stack from onStart until onDestroy.
 */
package com.zalsarel.android.mo.framework;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.fragment.dialog.LoadingDiaglogFragment;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.repository.notify.DataSetNotification.NotificationType;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.IntentUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.widget.EmptyLoadingView;
import com.zalsarel.android.mo.widget.TopBar;
import com.zalsarel.android.mo.widget.TopBar.NavMode;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements IBaseScreen {
	private LoadingDiaglogFragment dialog;
	/**
	 * True from onCreate until the end of the first onResume, so the first resume skips the
	 * data-set check and every later resume runs it.
	 */
	private boolean isFirstCreated;
	private TopBar mTopBar = null;
	/**
	 * Top bar settings written by onConfigNavigationMenu and read once by initTopBar; resource ids
	 * of 0 or less mean "not set".
	 */
	private boolean mTopBarEnabled;
	private int mLeftDrawable, mRightResource, mTitle;
	private String mTitleString;
	private int titleColor;
	/**
	 * Notification types this screen reacts to; registerNotification replaces the whole list.
	 */
	private List<NotificationType> mCaredTypes = new ArrayList<NotificationType>();
	/**
	 * Registered only through enableNetWorkChangeListenerner; onDestroy unregisters it when a
	 * listener has been set.
	 */
	private NetStateReceiver mNetworkStateReceiver = new NetStateReceiver();
	private NavMode mRightNavMode;

    {
        // Defaults to a back icon on the left and a drawable-style right menu, so a subclass that
        // never passes a left drawable still gets the back arrow.
        mLeftDrawable = R.drawable.icon_common_nav_back;
        mRightNavMode = NavMode.RIGHT_DRAWABLE;
    }

	/**
	 * Forwards STATE_OFF to onBlueToothClosed and STATE_ON to onBlueToothOpened; intermediate
	 * states and the ERROR default fall through the switch and are ignored.
	 */
	private final BroadcastReceiver mBLEStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					onBlueToothClosed();
					break;
				case BluetoothAdapter.STATE_ON:
					onBlueToothOpened();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so onResume can tell the first resume from later ones.
		isFirstCreated = true;
		super.onCreate(savedInstanceState);
		onSetContentView();
		Bundle extraBundle = getIntent().getExtras();
		// Subclasses always get a non-null Bundle, which is empty when the launching intent
		// carried no extras.
		onReceiveArguments(extraBundle == null ? new Bundle() : extraBundle);
		onInitilizeView();
		// The default sets the bar to disabled with no title or right menu, and the back icon
		// stays because a left drawable of 0 is ignored. A subclass overrides this method to pass
		// its own values. Because the call comes after onInitilizeView and before the
		// mTopBarEnabled check, those values decide whether initTopBar runs.
		onConfigNavigationMenu(false, 0, 0, 0);
		if (mTopBarEnabled) {
			initTopBar();
		}
		onActivityViewCreated();
		processBlueToothState();// 蓝牙可用型处理
	}

	/**
	 * Listens for adapter changes only when BLE is usable and the subclass requires Bluetooth; if
	 * Bluetooth settings are off right now, the prompt overlay is shown at once.
	 */
	private void processBlueToothState() {
		if (MoApplication.checkLeUsable() && isBlueToothRequired()) {
			registerBluetoothStateReceiver();
            if (!MoApplication.isBleSettingsOn()) {
				// 显示GUI配置
				showBleRequiredGUI();
			}
		}
	}

	private void registerBluetoothStateReceiver() {
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBLEStateChangeReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		addStack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Skipped on the first resume, which directly follows onCreate.
		if (!isFirstCreated) {
			checkDataSetChange();
		}

		isFirstCreated = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A re-delivered intent triggers the check regardless of the resume flag.
		checkDataSetChange();
	}

	/**
	 * Replaces the list rather than adding to it, so a second call drops the types from the first;
	 * called with no arguments, the screen stops reacting to notifications.
	 */
	protected final void registerNotification(NotificationType... type) {
		mCaredTypes.clear();
		mCaredTypes.addAll(Arrays.asList(type));
	}

	/**
	 * Keeps the pending types that this screen cares about, in pending order; for example, pending
	 * [A, B, C] with cared [C, A] gives [A, C]. The hook runs only when that result is non-empty.
	 * Nothing is removed here, so subclasses clear each handled type with setNotificationUpdated.
	 */
	private void checkDataSetChange() {
		if (DataSetNotification.hasNotification()) {
			List<NotificationType> types = DataSetNotification.getTypes();
			List<NotificationType> caredChangeTypes = new ArrayList<NotificationType>();
			for (NotificationType type : types) {
				if (mCaredTypes.contains(type)) {
					caredChangeTypes.add(type);
				}
			}
			if (CollectionUtil.isValidate(caredChangeTypes)) {
				onNeedRefreshDataSet(caredChangeTypes);
			}
		}
	}

	/**
	 * Receives only types that were passed to registerNotification.
	 */
	protected void onNeedRefreshDataSet(List<NotificationType> types) {
	}

	/**
	 * Removes the type from DataSetNotification so later checks no longer report it.
	 */
	protected final void setNotificationUpdated(NotificationType type) {
		DataSetNotification.removeNotification(type);
	}

	/**
	 * 设置该Activity的内容视图
	 */
	protected abstract void onSetContentView();

	/**
	 * 管理启动此Activity时所传递的Argument
	 */
	protected void onReceiveArguments(Bundle extras) {
	}

	/**
	 * 初始化该Activity中所包含的界面元素，如：对TextView进行数据填充,Button绑定监听事件等等
	 */
	protected abstract void onInitilizeView();

	/**
	 * 该activity已经创建完成的回调函数
	 */
	protected void onActivityViewCreated() {
	}

	/**
	 * 获取topBar容器
	 */
	protected final TopBar getTopBar() {
		// Null unless the top bar was enabled during onCreate, since only initTopBar assigns it.
		return mTopBar;
	}

	/**
	 * 初始化topBar容器
	 */
	private void initTopBar() {
		mTopBar = TopBar.createTopBar(this);
		// The left menu and its back-click handler are set only for a positive drawable id.
		if (mLeftDrawable > 0) {
			mTopBar.setLeftMenuDrawable(mLeftDrawable).setOnLeftClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onNavigationLeftClicked(v);
				}
			});
		}
		if (mRightResource > 0) {
			// RIGHT_TEXT treats mRightResource as a string resource; any other mode treats it as a
			// drawable.
			if (mRightNavMode == NavMode.RIGHT_TEXT) {
				mTopBar.setRightMenuText(mRightResource);
			} else {
				mTopBar.setRightMenuDrawable(mRightResource);
			}
		}
		// The right click listener is attached even when no right resource was configured.
		mTopBar.setOnRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationRightClicked(v);
			}
		});
		// A resource title wins; the overrideTitle string is used only when mTitle is 0 or less,
		// and only if it was set before initTopBar ran in onCreate.
		if (mTitle > 0) {
			mTopBar.titleText(mTitle);
		} else if (TextUtil.isValidate(mTitleString)) {
			mTopBar.titleText(mTitleString);
		}
		// A color of 0 keeps the bar's own title color.
		if (titleColor != 0) {
			mTopBar.setTitleColor(titleColor);
		}
	}

	/**
	 * 配置标题容器信息
	 */
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		onConfigNavigationMenu(topBarEnabled, leftdrawable, title, rightDrawable, NavMode.RIGHT_DRAWABLE);
	}

	/**
	 * 配置标题容器信息
	 */
	protected final void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable,
			NavMode mode) {
		// Only stores values, which take effect when initTopBar runs in onCreate, so calls after
		// that change nothing on screen. A left drawable of 0 or less keeps the previous one
		// rather than hiding the back icon, while the title and right resource are overwritten
		// even with 0.
		mTopBarEnabled = topBarEnabled;
		if (leftdrawable > 0) {
			this.mLeftDrawable = leftdrawable;
		}

		this.mTitle = title;
		this.mRightResource = rightDrawable;
		this.mRightNavMode = mode;
	}

	/**
	 * 覆盖标题内容
	 */
	protected void overrideTitle(String title) {
		this.mTitleString = title;
	}

	/**
	 * 设置标题颜色
	 */
	@Override
	public void setTitleColor(int titleColor) {
		// Only stored here; initTopBar applies it, so it must be set before the bar is built.
		this.titleColor = titleColor;
	}

	/**
	 * 点击标题返回按钮的事件响应
	 */
	protected void onNavigationLeftClicked(View v) {
		onBackPressed();
	}

	/**
	 * 点击标题右键按钮的事件响应
	 */
	protected void onNavigationRightClicked(View v) {
	}

	/**
	 * 跳转至另外一个Activity
	 *
	 */
	@Override
	public void launchScreen(Class<?> target, Bundle... bd) {
		IntentUtil.launch(this, target, bd);
	}

	/**
	 * 跳转至另外一个Activity
	 *
	 */
	public void launchScreenForResult(Class<?> target, int requestCode, Bundle... bd) {
		Intent intent = new Intent();
		intent.setClass(this, target);
		// Only the first Bundle is used and any others are ignored. CLEAR_TOP finishes activities
		// above an existing instance of the target in the task.
		if (bd != null && bd.length > 0) {
			intent.putExtras(bd[0]);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 跳转至另外一个Activity和finishPreActivity,继续把当前Activity所在的Task中的所有Activity清除
	 */
	public void launchScreenInNewTask(Class<?> target, Bundle... bd) {
		Intent it = new Intent(this, target);
		// Every Bundle is merged in order, so later bundles overwrite earlier keys.
		if (bd != null) {
			for (Bundle b : bd) {
				it.putExtras(b);
			}
		}
		// NEW_TASK with CLEAR_TASK finishes every activity in the current task before the target
		// starts as the root of a fresh task.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(it);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Replaces whatever fragment is in the container; with addStackTrace true the back key undoes
	 * the replacement, otherwise back does not restore the previous fragment.
	 */
	protected void startFragment(Fragment newFragment, int mFrameConatiner, boolean addStackTrace) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(mFrameConatiner, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addStackTrace) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	@Override
	public void addStack() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void popStack() {
		ScreenManager.getScreenManager().popActivity(this);
	}

	protected void onBlueToothClosed() {
		// 蓝牙关闭的事件监听
		if (isBlueToothRequired()) {
			// 显示GUI配置
			showBleRequiredGUI();
		}
	}

	protected void onBlueToothOpened() {
		// 蓝牙开启的事件监听
		if (isBlueToothRequired()) {
			// 关闭GUI配置
			closeBleRequiredView();
		}
	}

	/**
	 * Subclasses return true to get the Bluetooth prompt and state receiver. The value is read in
	 * onCreate, on each state change and in onDestroy, which unregisters the receiver only if it
	 * still returns true.
	 */
	protected boolean isBlueToothRequired() {
		return false;
	}

	/**
	 * Builds the overlay once, tagged android.R.id.custom, so later calls only make it visible
	 * again. It needs a content view with at least one child. That child's background moves to the
	 * overlay, and the content root gets a new Drawable from its constant state (or none), so the
	 * two views never share one Drawable instance. The button asks the system to enable Bluetooth,
	 * and the resulting STATE_ON reaches onBlueToothOpened, which hides the overlay.
	 */
	public void showBleRequiredGUI() {
		View view = findViewById(android.R.id.custom);
		if (view == null) {
			ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
			Drawable mContentBackGround = container.getChildAt(0).getBackground();
			Drawable consDrawable = (mContentBackGround == null || mContentBackGround.getConstantState() == null) ? null
					: mContentBackGround.getConstantState().newDrawable();
			findViewById(android.R.id.content).setBackground(consDrawable);
			view = getLayoutInflater().inflate(R.layout.component_device_ble_required, null);
			view.setId(android.R.id.custom);
			// 设置蓝牙未开启时的背景
			view.findViewById(R.id.mBleNotOpenGroup).setBackground(mContentBackGround);
			view.findViewById(R.id.mBleConfigBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 0);
				}
			});

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addContentView(view, params);
		}
		view.setVisibility(View.VISIBLE);
	}

	public void closeBleRequiredView() {
		View view = findViewById(android.R.id.custom);
		// Hides rather than removes, so showBleRequiredGUI can reuse the view.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	protected boolean isNetworkStateChangeListened() {
		return false;
	}

	/**
	 * 提供网络状态监听方法
	 */
	protected final void enableNetWorkChangeListenerner(NetStateReceiver.NetWorkChangeListener l) {
		// A null listener is ignored and nothing is registered, which matches the listener check
		// onDestroy uses before unregistering.
		if (l != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mNetworkStateReceiver.setNetWorkChangeListener(l);
			registerReceiver(mNetworkStateReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		popStack();
		// Same condition as processBlueToothState, so the receiver is unregistered only in the
		// case where it was registered.
		if (MoApplication.checkLeUsable() && isBlueToothRequired()) {
			unregisterReceiver(mBLEStateChangeReceiver);
		}

		if (mNetworkStateReceiver.getNetWorkChangeListener() != null) {
			unregisterReceiver(mNetworkStateReceiver);
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public final void alertLoadingProgress(boolean... cancelable) {
		// Not cancelable when no flag is passed; only the first boolean is read.
		alertLoadingProgress(null, cancelable);
	}

	public final void alertLoadingProgress(String message, boolean... cancelable) {
		// Does nothing once the activity is finishing. Each call creates a new dialog, and only
		// the latest one is kept in dialog for update and dismiss.
		if (!isFinishing()) {
			dialog = LoadingDiaglogFragment.newInstance(message);
			if (cancelable != null && cancelable.length > 0) {
				dialog.setCancelable(cancelable[0]);
			} else {
				dialog.setCancelable(false);
			}
			dialog.show(getSupportFragmentManager(), "");
		}
	}

	public final void updateLoadingProgressMessage(final String message) {
		// Posted to the UI thread so network callbacks can call it. It does nothing if no dialog
		// was shown or the dialog is no longer active.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isUIActive()) {
					dialog.updateMessage(message);
				}
			}
		});
	}

	public void dismissLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isUIActive()) {
					// Allowing state loss lets the dismissal go through even after the activity's
					// state has been saved.
					dialog.dismissAllowingStateLoss();
				}
			}
		});
	}

	public void showProgressLoading() {
		// Follows the same pattern as the Bluetooth overlay: it is created once under
		// android.R.id.empty and takes over the first content child's background. Its touch area
		// is disabled, and later calls only make it visible.
		EmptyLoadingView emptyView = (EmptyLoadingView) findViewById(android.R.id.empty);
		if (emptyView == null) {
			ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
			Drawable mContentBackGround = container.getChildAt(0).getBackground();
			Drawable consDrawable = (mContentBackGround == null || mContentBackGround.getConstantState() == null) ? null
					: mContentBackGround.getConstantState().newDrawable();
			findViewById(android.R.id.content).setBackground(consDrawable);
			emptyView = new EmptyLoadingView(this);
			emptyView.setId(android.R.id.empty);

			emptyView.setBackground(mContentBackGround);
			emptyView.disableTouchArea();
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addContentView(emptyView, params);
		}
		emptyView.setVisibility(View.VISIBLE);

	}

	public void updateApiErrorGUI(String errorMessage) {
		EmptyLoadingView emptyView = (EmptyLoadingView) findViewById(android.R.id.empty);
		// The message is dropped unless showProgressLoading has already created the view.
		if (emptyView != null) {
			emptyView.showErrorMessage(errorMessage);
		}
	}

	public void dismissProgressLoading() {
		View emptyView = findViewById(android.R.id.empty);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}
}
