/*
 * Shows a network-configuration prompt as a plain Dialog with a sliding arrow and a flashing ring
 * animation. The close area dismisses it, and the config button forwards to the listener given to
 * setOnClickListener. onStart sets the window width to 80% of the screen. onCreate starts the
 * animations with three arrow passes, and every show starts them again with mRepeatCount after
 * super.show, which on the first show runs after the onCreate call.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.ResourceReader;

/**
 * <p>
 * 配置网络Dialog
 * </p>
 * 
 * 
 */
public class DialogWifiConfig extends Dialog implements View.OnClickListener {

	/**
	 * Duration in milliseconds of each ring frame added by creatAnimationDrawable.
	 */
	private static final int SPLASH_SPEED = 300; // wifi动画播放速度
	private AnimationDrawable mAnimation; // wifi动画
	private TextView mTxtTtile; // 标题
	private ImageView mImgArrow; // 箭头
	private Button mBtnWifiConfig; // 配置wifi
	private LinearLayout mLLCloaseDialog; // 关闭对话框
	private ImageView mimgRingWifiNormal;
	private android.view.View.OnClickListener mListener;
	/**
	 * Total arrow passes; startAnimation passes one less to setRepeatCount.
	 */
	private int mRepeatCount = 2; // 箭头播放次数
	private int mGreenSplashTimes = 2; // 绿色光波播放次数
	/**
	 * Kept as an Activity because onStart needs its WindowManager to measure the screen.
	 */
	private Activity context;

	public DialogWifiConfig(Activity context) {
		super(context, R.style.common_dialog_style);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mView = getLayoutInflater().inflate(R.layout.dialog_wifi_config,
				null);
		initView(mView);
		startAnimation(3);
		setContentView(mView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Display display = context.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// For example, a screen 1080 px wide gives a window 864 px wide with height wrapping the
		// content.
		int fixedSize = (int) (outMetrics.widthPixels * 0.8f);
		getWindow().setLayout(fixedSize, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initView(View view) {
		mTxtTtile = (TextView) view.findViewById(R.id.txtTitle);
		mImgArrow = (ImageView) view.findViewById(R.id.imgArrow);
		mBtnWifiConfig = (Button) view.findViewById(R.id.btnWifiConfig);
		mLLCloaseDialog = (LinearLayout) view.findViewById(R.id.llCloseDialog);
		mimgRingWifiNormal = (ImageView) view
				.findViewById(R.id.imgRingWifiNormal);
		mLLCloaseDialog.setOnClickListener(this);
		mBtnWifiConfig.setOnClickListener(this);
	}

	/**
	 * The arrow slides 35 px down over 650 ms, starting 500 ms from now, and the ring starts after
	 * (repeatCount - 1) * 500 + 700 ms. For example, repeatCount 2 gives one repeat and a ring
	 * delay of 1200 ms.
	 */
	private void startAnimation(int repeatCount) {
		// 设置箭头向下移动动画
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 35.0f);
		mTranslateAnimation.setDuration((long) 650);
		// Animation repeat counts exclude the first play, so 3 requested passes become 2 repeats.
		mTranslateAnimation.setRepeatCount(repeatCount - 1);
		// Without fill-after the arrow returns to its starting position when the animation ends.
		mTranslateAnimation.setFillAfter(false);
		mTranslateAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 500);
		mImgArrow.setAnimation(mTranslateAnimation);
		mImgArrow.invalidate();

		// 设置绿色光波闪烁动画
		mAnimation = creatAnimationDrawable(mGreenSplashTimes);
		// Each call builds a new drawable, replacing the ring background set by any earlier call.
		mimgRingWifiNormal.setBackground(mAnimation);
		// 延时执行绿色波浪动画
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		}, mTranslateAnimation.getRepeatCount() * 500 + 500 + 200);

	}

	/**
	 * 创建绿色光波动画
	 * 
	 * @param splashTimes
	 *            动画播放次数
	 * @return
	 */
	private AnimationDrawable creatAnimationDrawable(int splashTimes) {
		// Adds splashTimes reflection/light pairs at SPLASH_SPEED each, then a 6000 ms reflection
		// frame, and loops because one-shot is off. For example, 2 gives 5 frames and a 7200 ms
		// cycle.
		AnimationDrawable animation = new AnimationDrawable();
		animation.setOneShot(false);// 加载动画（这里是否设置只加载一次）
		for (int i = 0; i < splashTimes; i++) {
			animation.addFrame(
					ResourceReader.transDrawable(R.drawable.image_wifi_reflection), SPLASH_SPEED);
			animation.addFrame(ResourceReader.transDrawable(R.drawable.image_wifi_light), SPLASH_SPEED);
		}
		animation.addFrame(ResourceReader.transDrawable(R.drawable.image_wifi_reflection), 6000); // 最后一次停留6秒
		return animation;
	}

	@Override
	public void show() {
		super.show();
		startAnimation(mRepeatCount);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// The title view is found only in onCreate, so this needs the dialog to have been created,
		// that is, shown once.
		mTxtTtile.setText(title);
	}

	/**
	 * 设置OnClickListener
	 * 
	 * @param l
	 */
	public void setOnClickListener(android.view.View.OnClickListener l) {
		mListener = l;
	}

	/**
	 * 设置重复次数
	 * 
	 * @param count
	 *            箭头重复次数
	 * @param greenSplashTimes
	 *            绿色光波重复次数
	 */
	public void setRepeatCount(int count, int greenSplashTimes) {
		// Read only by show, so new counts take effect at the next show.
		mRepeatCount = count;
		mGreenSplashTimes = greenSplashTimes;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCloseDialog:
			dismiss();
			break;
		case R.id.btnWifiConfig:
			// Without a listener the button does nothing, and the dialog stays open either way.
			if (mListener != null) {
				mListener.onClick(v);
			}
			break;

		default:
			break;
		}
	}
}
