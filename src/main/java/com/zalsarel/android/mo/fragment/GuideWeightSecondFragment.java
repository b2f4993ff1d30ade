/*
 * Second step of the weight guide: it inflates the layout with its container hidden, waits for the
 * first layout pass, then places the hand image on the weight circle at ROTATE_ANGLE. About 200 ms
 * later it reveals the container through the handler. A tap on the start button, hand, text or
 * circle image calls the guide listener with 3. The context comes from getInstance, or from the
 * inflater when the fragment was not built that way.
 */
package com.zalsarel.android.mo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.module.register.GuideListener;
import com.zalsarel.android.mo.util.Utils;

@SuppressLint("HandlerLeak")
public class GuideWeightSecondFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Angle in degrees around the weight circle's centre where the hand sits; converted to radians
	 * with PI * angle / 180 before Math.sin.
	 */
	private static final float ROTATE_ANGLE = 45f;
	private Context mContext;
	private GuideListener listener;
	private View handImage, containerRL;

	public static GuideWeightSecondFragment getInstance(Context mContext) {
		GuideWeightSecondFragment instance = new GuideWeightSecondFragment();
		instance.mContext = mContext;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment recreated by the framework through its no-arg constructor never gets mContext
		// from getInstance, so the inflater's context is used and the dp2px calls below still have
		// a context.
		if (mContext == null) {
			mContext = inflater.getContext();
		}
		View view = inflater.inflate(
				R.layout.dialog_weight_guide_second, container, false);

		initView(view);
		return view;
	}

	private void initView(final View view) {
		view.findViewById(R.id.mGuideStartBtn).setOnClickListener(this);
		view.findViewById(R.id.handImage).setOnClickListener(this);
		view.findViewById(R.id.text).setOnClickListener(this);
		view.findViewById(R.id.cicleImage).setOnClickListener(this);

		handImage = view.findViewById(R.id.handImage);
		containerRL = view.findViewById(R.id.containerRL);

		// The container stays invisible until the hand has been moved, so the user never sees the
		// hand in its XML position.
		containerRL.setVisibility(View.INVISIBLE);

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on the first callback, so the margins are
						// set and the reveal message is posted only once and not on every later
						// layout pass.
						view.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						RelativeLayout.LayoutParams handlePrames = (RelativeLayout.LayoutParams) handImage
								.getLayoutParams();

						// place the hand on the weight circle at ROTATE_ANGLE
						int titleHeight = Utils.dp2px(mContext, 50);
						// These dp sizes must match the title bar and circle in the layout, or the
						// hand lands off the circle.
						int weightCicleHeight = Utils.dp2px(mContext, 145);
						int weightCicleTopMargin = Utils.dp2px(mContext, 10);

						// weightCicleHeight / 2 is integer division before the sin multiply; with
						// 50, 10 and 145 px, sin 45° ≈ 0.7071 and a 40 px hand, the margin is 50 +
						// 10 + 72 + 50.9 − 20 + 3 = 165.9, cut to 165.
						handlePrames.topMargin = (int) (titleHeight
												+ weightCicleTopMargin
												+ weightCicleHeight / 2 + weightCicleHeight
												/ 2
												* Math.sin(Math.PI
														* ROTATE_ANGLE / 180)
												- handImage.getHeight() / 2 + Utils
													.dp2px(mContext,3));
						// The horizontal offset starts from half of the first value returned by
						// Utils.getScreenSize and adds the same circle-radius times sin term as
						// the top margin.
						handlePrames.leftMargin = (int) (Utils.getScreenSize(mContext)[0]
												/ 2
												+ weightCicleHeight
												/ 2
												* Math.sin(Math.PI
														* ROTATE_ANGLE / 180) 
												- handImage.getHeight() / 2 + Utils
													.dp2px(mContext,3));
						handImage.setLayoutParams(handlePrames);

						// The message content is ignored; only its arrival after the 200 ms delay
						// matters.
						handler.sendEmptyMessageDelayed(0, 200L);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cicleImage:
		case R.id.handImage:
		case R.id.text:
		case R.id.mGuideStartBtn:
			if (listener != null) {
				listener.onGuide(3);
			}
			break;
		}
	}

	public void setGuideListener(GuideListener l) {
		this.listener = l;
	}
	
	/**
	 * The handler is created when the fragment is constructed, so it runs on that thread's looper
	 * and can touch containerRL; containerRL is set in initView before any message is sent.
	 */
	private Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			containerRL.setVisibility(View.VISIBLE);
		}
	};
}
