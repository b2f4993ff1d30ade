/*
 * A full-screen image viewer: it reads a URL list and a start index from intent extras and builds
 * one zoomable PhotoView page per URL in a pager. Images are loaded into a page only when that
 * page is selected, or for the start page at setup. A tap with almost no movement, or the back
 * key, closes the viewer with a fade animation.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalsarel.android.mo.adatper.PicDisplayAdapter;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.Utils;
import uk.co.senab.photoview.PhotoView;
import com.zalsarel.android.mo.widget.photoscale.ScrollViewPager;

import java.util.ArrayList;

public class FullImageActivity extends BaseActivity implements View.OnClickListener {

    private ScrollViewPager viewpager;

    private PhotoView[] images;
    private ArrayList<View> pics;

    private LayoutInflater inflater;

    /**
     * Index of the current page; reset to 0 when the start index is past the end of the list.
     */
    private int indicator = 0;
    private ArrayList<String> imageUrls;

    private float rawX;

    private float rawY;

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onSetContentView()
     */
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_full_image);
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onReceiveArguments(android.os.Bundle)
     */
    @Override
    protected void onReceiveArguments(Bundle bundle) {
        super.onReceiveArguments(bundle);
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onInitilizeView()
     */
    @Override
    protected void onInitilizeView() {
        Bundle bundle = getIntent().getExtras();
        // Without the URL-list extra there is nothing to show, so the activity finishes and setup
        // stops.
        if (bundle != null && bundle.containsKey("extra:imageUrls")) {
            imageUrls = bundle.getStringArrayList("extra:imageUrls");
            indicator = bundle.getInt("extra:image_indicator", 0);
            // A null list is treated as empty, so the pager gets no pages and nothing is loaded.
            if (imageUrls == null) {
                imageUrls = new ArrayList<String>();
            }
            // An index past the end of the list is reset to 0; for example, 3 URLs with index 5
            // opens the first image.
            if (indicator >= imageUrls.size()) {
                indicator = 0;
            }
        } else {
            finish();
            return;
        }

        inflater = LayoutInflater.from(this);
        pics = new ArrayList<View>();

        // All pages are inflated up front, but no image is fetched until displayPic runs for that
        // page.
        images = new PhotoView[imageUrls.size()];
        for (int i = 0; i < imageUrls.size(); i++) {
            View subView = inflater.inflate(R.layout.pic_display_item, null);
            PhotoView image = (PhotoView) subView.findViewById(R.id.display_pic);
            // Limits each image to the screen size while keeping its aspect ratio through adjusted
            // bounds.
            int[] screenSize = Utils.getScreenSize(this);
            image.setAdjustViewBounds(true);
            image.setMaxWidth(screenSize[0]);
            image.setMaxHeight(screenSize[1]);
            images[i] = image;
            pics.add(subView);
        }

        viewpager = (ScrollViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(new PicDisplayAdapter(pics));
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                indicator = index;
                // Loads the image for each page as it becomes selected.
                displayPic(images[index], index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Loads the start page directly and skips it for an empty list, where images[indicator]
        // would be out of range.
        if (images.length > 0) {
            displayPic(images[indicator], indicator);
        }
        viewpager.setCurrentItem(indicator);
    }

    private void displayPic(android.widget.ImageView imageView, int pos) {
        ImageLoaderManager.displayImage(imageUrls.get(pos), imageView);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tap detection: the down position is saved, and on up the viewer closes if the finger
        // moved less than 10 px on both axes. For example, down at (100,200) and up at (105,206)
        // closes it, while a 40 px swipe does not.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            rawX = ev.getRawX();
            rawY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(ev.getRawX() - rawX) < 10 && Math.abs(ev.getRawY() - rawY) < 10) {
                finish();
                // Called after finish so the fade replaces the default exit animation.
                this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        }
        // Every event is still passed on, so the pager and PhotoView can handle swipes and zoom.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection after the activity is torn down; the runtime
        // may ignore the request.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade exit as the tap-to-close path.
        this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
