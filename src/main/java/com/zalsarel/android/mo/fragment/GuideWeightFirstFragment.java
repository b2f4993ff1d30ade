/*
 * Shows the first weighing guide page, which loops a hand image down an arrow in three chained
 * stages. A one-time layout listener positions both images from measured sizes, builds the stages
 * and starts the first. onAnimationEnd starts each following stage; after the last one, a delayed
 * message to handler restarts the loop. mStopped and the cleared handler queue end the loop when a
 * tap moves the guide on or the view is destroyed.
 */
package com.zalsarel.android.mo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.module.register.GuideListener;
import com.zalsarel.android.mo.util.Utils;

public class GuideWeightFirstFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Pause after the bottom stage before the loop restarts. With three 350 ms translations, one
     * cycle lasts at least 3 × 350 + 1000 = 2050 ms.
     */
    public static final long REPEAT_DELAY_MILLIS = 1 * 1000;
    public final static long DURATION_MILLIS = 350;

    private GuideListener listener;

    private ImageView arrawDownImage;
    private ImageView handImage;

    private Context mContext;

    /**
     * mContext comes from this factory, not from arguments. An instance built any other way
     * takes the host activity as mContext in onCreateView.
     */
    public static GuideWeightFirstFragment getInstance(Context mContext) {
        GuideWeightFirstFragment mWeightGuideFragment = new GuideWeightFirstFragment();
        mWeightGuideFragment.mContext = mContext;
        return mWeightGuideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        // Reset so that a view created again after stopAnim animates once more.
        mStopped = false;
        View view = inflater.inflate(R.layout.dialog_weight_guide_first, container, false);
        initView(view);
        return view;
    }

    private void initView(final View view) {
        arrawDownImage = (ImageView) view.findViewById(R.id.arrawDownImage);
        handImage = (ImageView) view.findViewById(R.id.handImage);
        view.findViewById(R.id.mGuideStartBtn).setOnClickListener(this);
        view.findViewById(R.id.cicleImage).setOnClickListener(this);
        view.findViewById(R.id.arrawDownImage).setOnClickListener(this);
        view.findViewById(R.id.text).setOnClickListener(this);
        // The travel distance depends on the arrow's measured height, which is known only after
        // the first layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that positioning and the animation start run only once per
                // view.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams arrawDownImageParams = (RelativeLayout.LayoutParams) arrawDownImage.getLayoutParams();
                RelativeLayout.LayoutParams handImageParams = (RelativeLayout.LayoutParams) handImage.getLayoutParams();
                int titleHeight = Utils.dp2px(mContext, 50);
                int cicleHeight = Utils.dp2px(mContext, 145) + Utils.dp2px(mContext, 10);
                // The arrow and the hand share the same top: 50 + 145 + 10 - 20 = 185 dp,
                // converted to pixels.
                arrawDownImageParams.topMargin = titleHeight + cicleHeight - Utils.dp2px(mContext, 20);
                handImageParams.topMargin = arrawDownImageParams.topMargin;
                arrawDownImage.setLayoutParams(arrawDownImageParams);
                handImage.setLayoutParams(handImageParams);
                // The hand starts 30 dp above that top and ends 30 dp short of the arrow's height.
                // If 30 dp is 60 px, a 300 px arrow gives a path from -60 to 240 px.
                transStartY = -Utils.dp2px(mContext, 30);
                transEndY = arrawDownImage.getHeight() - Utils.dp2px(mContext, 30);

                setupAnim();
                startTopHalfAnim();
            }
        });

    }

    /**
     * Any message restarts the top stage. stopAnim drops pending messages with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            handImage.startAnimation(mTopHalfAnimationSet);
        }
    };

    private boolean mStopped;

    private int transStartY, transEndY;
    private Animation alphaTopHalfAnim;
    private TranslateAnimation transTopHalfAnim;
    private AnimationSet mTopHalfAnimationSet;

    private TranslateAnimation transCenterAnim;

    private Animation alphaDownHalfAnim;
    private TranslateAnimation transDownHalfAnim;
    private AnimationSet mDownHalfAnimationSet;

    private void setupAnim() {
        // Top half
        alphaTopHalfAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_weight_guide_fade_in);
        // The path is split at thirds with int division. With transEndY = 241, the stages run from
        // start to 80, 80 to 160 and 160 to 241, so the last stage takes the remainder.
        transTopHalfAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, transStartY,
                Animation.ABSOLUTE, transEndY / 3);
        transTopHalfAnim.setDuration(DURATION_MILLIS);
        transTopHalfAnim.setInterpolator(new LinearInterpolator());

        // Passing false lets each child keep its own interpolator. Fill-after holds the hand at
        // the stage's end point until the next stage or the restart.
        mTopHalfAnimationSet = new AnimationSet(false);
        mTopHalfAnimationSet.addAnimation(transTopHalfAnim);
        mTopHalfAnimationSet.addAnimation(alphaTopHalfAnim);
        mTopHalfAnimationSet.setFillAfter(true);

        // Center
        transCenterAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, transEndY / 3,
                Animation.ABSOLUTE, transEndY / 3 * 2);
        transCenterAnim.setDuration(DURATION_MILLIS);
        transCenterAnim.setInterpolator(new LinearInterpolator());
        transCenterAnim.setFillAfter(true);

        // Down half
        alphaDownHalfAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_weight_guide_fade_out);
        transDownHalfAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, transEndY / 3 * 2,
                Animation.ABSOLUTE, transEndY);
        transDownHalfAnim.setDuration(DURATION_MILLIS);
        transDownHalfAnim.setInterpolator(new LinearInterpolator());
        mDownHalfAnimationSet = new AnimationSet(false);
        mDownHalfAnimationSet.addAnimation(transDownHalfAnim);
        mDownHalfAnimationSet.addAnimation(alphaDownHalfAnim);
        mDownHalfAnimationSet.setFillAfter(true);

        // Only these three animations report to this listener, so onAnimationEnd sees only them.
        mTopHalfAnimationSet.setAnimationListener(this);
        transCenterAnim.setAnimationListener(this);
        mDownHalfAnimationSet.setAnimationListener(this);
    }

    private void startTopHalfAnim() {
        handImage.startAnimation(mTopHalfAnimationSet);
    }

    private void startDownHalfAnim() {
        handImage.startAnimation(mDownHalfAnimationSet);
    }

    private void startCenterAnim() {
        handImage.startAnimation(transCenterAnim);
    }

    private void stopAnim() {
        // Set first so that any end callback arriving afterwards returns without starting another
        // stage.
        mStopped = true;
        handler.removeCallbacksAndMessages(null);
        handImage.clearAnimation();
    }

    @Override
    public void onDestroyView() {
        stopAnim();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mGuideStartBtn:
            case R.id.cicleImage:
            case R.id.arrawDownImage:
            case R.id.text: {
                if (listener != null) {
                    // Tapping any of the four views stops the loop, and also reports step 2 when a
                    // listener is set.
                    listener.onGuide(2);
                }
                stopAnim();
            }
                break;
        }
    }

    public void setGuideListener(GuideListener guideListener) {
        this.listener = guideListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mStopped) {
            return;
        }
        // Top leads to center and center leads to bottom. The only remaining case is the bottom
        // set, which schedules the restart after REPEAT_DELAY_MILLIS.
        if (animation == mTopHalfAnimationSet) {
            startCenterAnim();
        } else if (animation == transCenterAnim) {
            startDownHalfAnim();
        } else {
            handler.sendEmptyMessageDelayed(0, REPEAT_DELAY_MILLIS);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
