/*
 * Shows a full-screen guide screen with a pager of guide images and a one-shot frame animation,
 * and lets the user start registration or log in. onInitilizeView prepares the fade-in animation,
 * inflates the layout and pages, and starts the frame animation. The start and login buttons stay
 * hidden until this activity, registered as the animation's listener, gets onAnimationEnd and
 * fades them in. The start button first rewrites the stored register parameter as anonymous, then
 * opens a registration screen chosen by GlobalSettings.isGlobal().
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter.RegisterType;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.AnimationsContainer;
import com.zalsarel.android.mo.util.AnimationsContainer.AnimationListener;
import com.zalsarel.android.mo.util.StatisticsAnalizer;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnClickListener, AnimationListener {

  /**
   * One dot per page: sized in initViews to match imageHolders, and indexed by page position in
   * onPageSelected.
   */
  View[] indicators;

  /**
   * One inflated page view per entry of images, in the same order; the adapter hands out these
   * same objects, so its positions map straight onto this list.
   */
  List<View> imageHolders = new ArrayList<View>();

  private int[] images = { R.drawable.image_splash_01 };

  private ImageView guildGifImage;
  /**
   * Frames played in order by initGifAnim when GlobalSettings.isGlobal() is false.
   */
  private final int[] guildGifResourIds = { R.drawable.guild_gif_01, R.drawable.guild_gif_02,
      R.drawable.guild_gif_03, R.drawable.guild_gif_04, R.drawable.guild_gif_05,
      R.drawable.guild_gif_06, R.drawable.guild_gif_07, R.drawable.guild_gif_08,
      R.drawable.guild_gif_09, R.drawable.guild_gif_10, R.drawable.guild_gif_11,
      R.drawable.guild_gif_12, R.drawable.guild_gif_13, R.drawable.guild_gif_14,
      R.drawable.guild_gif_15, R.drawable.guild_gif_16, R.drawable.guild_gif_17,
      R.drawable.guild_gif_18, R.drawable.guild_gif_19, R.drawable.guild_gif_20,
      R.drawable.guild_gif_21, R.drawable.guild_gif_22, R.drawable.guild_gif_23,
      R.drawable.guild_gif_24, R.drawable.guild_gif_25, R.drawable.guild_gif_26,
      R.drawable.guild_gif_27, R.drawable.guild_gif_28, R.drawable.guild_gif_29,
      R.drawable.guild_gif_30, R.drawable.guild_gif_31, R.drawable.guild_gif_32, };

  /**
   * Frames for the global case: the first frame, then the last frame repeated for the remaining
   * eleven entries.
   */
  private final int[] guildGifResourIdsForGlobal = { R.drawable.guild_gif_01,
      R.drawable.guild_gif_32, R.drawable.guild_gif_32, R.drawable.guild_gif_32,
      R.drawable.guild_gif_32, R.drawable.guild_gif_32, R.drawable.guild_gif_32,
      R.drawable.guild_gif_32, R.drawable.guild_gif_32, R.drawable.guild_gif_32,
      R.drawable.guild_gif_32, R.drawable.guild_gif_32, };

  /**
   * Each page's key object is the page view itself, which is why isViewFromObject can compare by
   * identity.
   */
  private PagerAdapter pageAdapter = new PagerAdapter() {

    @Override
    public void destroyItem(View container, int position, Object object) {
      ((ViewPager) container).removeView(imageHolders.get(position));
    }

    @Override
    public int getCount() {
      return imageHolders.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
      ((ViewPager) container).addView(imageHolders.get(position));
      return imageHolders.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

  };

  private OnPageChangeListener pageListener = new OnPageChangeListener() {
    @Override
    public void onPageScrollStateChanged(int arg0) {
      // nothing
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
      // nothing
    }

    @Override
    public void onPageSelected(int position) {
      // Each pass colours the selected dot blue and every other dot gray; with three dots and
      // position 1, dot 1 ends blue and dots 0 and 2 gray.
      for (int i = 0; i < indicators.length; i++) {
        indicators[position].setBackgroundResource(R.drawable.bg_shape_dot_blue);
        if (position != i) {
          indicators[i].setBackgroundResource(R.drawable.bg_shape_dot_gray);
        }
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // remove title
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Window features are requested before super.onCreate, since Android requires
    // requestWindowFeature before any content view is set, and the content view is only set later
    // in initViews.
    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

    super.onCreate(savedInstanceState);

    // The device guide is marked as no longer needed as soon as this screen is created.
    UserProfileService.setNeedToGuideDevice(false);
  }

  private boolean isFromTencentHealthy;

  @Override
  protected void onReceiveArguments(Bundle extras) {
    super.onReceiveArguments(extras);

    if (extras != null) {
      // The flag keeps its default false when extras are null or the key is absent.
      if (extras.containsKey("extra:istencent_healthy")) {
        isFromTencentHealthy = extras.getBoolean("extra:istencent_healthy");
      }
    }
  }

  @Override
  protected void onSetContentView() {
    // content view is set in initViews()
  }

  @Override
  protected void onInitilizeView() {
    // Order matters: fadeInAnim must exist before onAnimationEnd can use it, and initGifAnim needs
    // guildGifImage, which is looked up in initViews.
    initFadeInAnim();
    initViews();
    initGifAnim();
  }

  private Animation fadeInAnim;

  private void initFadeInAnim() {
    fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_guide_fade_in);
  }

  private void initViews() {
    LayoutInflater inflater = getLayoutInflater();

    for (int resource : this.images) {
      imageHolders.add(this.genGuideImageView(resource));
    }
    // The length equals the page count, one with the current images array.
    indicators = new View[imageHolders.size()];

    ViewGroup main = (ViewGroup) inflater.inflate(R.layout.act_guide, null);
    ViewPager viewPager = (ViewPager) main.findViewById(R.id.viewPager);
    this.setContentView(main);

    viewPager.setAdapter(this.pageAdapter);
    viewPager.setOnPageChangeListener(this.pageListener);

    findViewById(R.id.mGuideStartBtn).setOnClickListener(this);
    findViewById(R.id.mGuideLoginBtn).setOnClickListener(this);

    // Both buttons stay hidden until onAnimationEnd reveals them.
    findViewById(R.id.mGuideStartBtn).setVisibility(View.INVISIBLE);
    findViewById(R.id.mGuideLoginBtn).setVisibility(View.INVISIBLE);

    guildGifImage = (ImageView) findViewById(R.id.guildGifImage);

  }

  private void initGifAnim() {
    AnimationsContainer.FramesSequenceAnimation sequenceAnimation;
    AnimationsContainer ac = AnimationsContainer.getInstance().setFPS(17);
    // The global build plays the short frame list and every other build plays the full sequence,
    // on the same image view.
    if (GlobalSettings.isGlobal()) {
      sequenceAnimation = ac.createAnimation(guildGifImage, guildGifResourIdsForGlobal);
    } else {
      sequenceAnimation = ac.createAnimation(guildGifImage, guildGifResourIds);
    }
    // The animation plays once, and this activity is its listener, so onAnimationEnd drives the
    // button reveal.
    sequenceAnimation.setLoopEnabed(false);
    sequenceAnimation.setAnimationListener(this);
    sequenceAnimation.start();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.mGuideStartBtn:{
      // The stored register parameter is reset to anonymous before the registration screen opens;
      // global builds register by mail, others by sending a code.
      resetRegisterWorkflowType(DTORegisterParameter.RegisterType.ANONYMOUS);
     if(GlobalSettings.isGlobal()){
      launchScreen(RegisterMailActivity.class);
      } else {
        launchScreen(RegistSendCodeActivity.class);
      }
      StatisticsAnalizer.onEvent(this, 210001);
      break;
    }
    case R.id.mGuideLoginBtn:{
      launchScreen(LoginActivity.class);
      StatisticsAnalizer.onEvent(this, 210002);
      break;
    }
    default:
      break;
    }
  }

  /**
   * Loads the stored register parameter, clears user information and sets the type. Anonymous
   * registration also clears third-party token information. The parameter is then saved back so
   * later screens read the updated state.
   */
  private void resetRegisterWorkflowType(RegisterType registerType) {
    DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
    registerParameter.clearUserInformation();
    registerParameter.setRegisterType(registerType);
    if (registerType == RegisterType.ANONYMOUS) {
      registerParameter.clearThirdPartTokenInformation();
    } else {
      registerParameter.clearUserInformation();
    }
    UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
  }

  private View genGuideImageView(int imageResource) {
    View view = LayoutInflater.from(this).inflate(R.layout.component_guide_item, null);
    ImageView iv = (ImageView) view.findViewById(R.id.guide_image);
    iv.setBackgroundResource(imageResource);

    return view;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stopping this screen records that the app is no longer in its first-installed state.
    UserProfileService.getInstance().setAppFirstInstalled(false);
  }

  @Override
  public void onAnimationEnd() {
    findViewById(R.id.mGuideStartBtn).setVisibility(View.VISIBLE);
    findViewById(R.id.mGuideLoginBtn).setVisibility(View.VISIBLE);
    // Both buttons share one Animation instance, so they fade in together.
    findViewById(R.id.mGuideStartBtn).startAnimation(fadeInAnim);
    findViewById(R.id.mGuideLoginBtn).startAnimation(fadeInAnim);
    // When the flag from the extras is set, it is forwarded and the login screen opens directly
    // once the animation ends.
    if (isFromTencentHealthy) {
      Bundle _bdl = new Bundle();
      _bdl.putBoolean("extra:istencent_healthy", isFromTencentHealthy);
      launchScreen(LoginActivity.class, _bdl);
    }
  }
}
