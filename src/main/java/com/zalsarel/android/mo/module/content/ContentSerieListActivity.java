/*
 * Lists the items of one content series beneath its cover image, which blurs more the further the
 * page scrolls. The series arrives as a required Serializable extra; onInitilizeView sizes the
 * cover, loads it through ImageLoaderManager with this activity as listener, then requests the
 * items from RestApi. Once the description label is laid out, a transparent list header and the
 * sticky bar's top margin are sized from the cover and label heights so rows start beneath them.
 * onLoadingComplete creates the BlurDrawable that onScrollChanged then drives through
 * getScrollAlpha.
 */
package com.zalsarel.android.mo.module.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.DetailDocumentActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.SeriesListAdapter;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentHomepage;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.domain.dto.rest.DTODocument;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.BlurDrawable;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.ErrorPageView;
import com.zalsarel.android.mo.widget.StickyScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 课程的章节目录
 */
public class ContentSerieListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ImageLoadingListener, StickyScrollView.OnStickyViewsListener {

    /**
     * Extra key under which callers such as ContentListFragment put the series; onReceiveArguments
     * rejects a missing value.
     */
    public static final String PARAM_SERIES_DTO = "param_series_dto";

    private DTOContentHomepage.DTOContentSeries mDTOContentSeries;

    private ListView listView;

    private SeriesListAdapter mAdapter;

    private TextView mTextLabel;

    /**
     * Starts empty and is replaced by a list view of the fetched array on success.
     */
    private List<DTOContentItem> mDocuments = new ArrayList<DTOContentItem>();

    private StickyScrollView contentScrollView;

    private ImageView mSerieCoverImg;

    /**
     * Null until the cover bitmap has loaded, so scrolling before then leaves the cover unchanged.
     */
    private BlurDrawable blurDrawable;

    /**
     * Scroll distance at which the blur reaches its maximum, derived from the cover height in
     * onInitilizeView.
     */
    private int coverImgHeight;

    private TextView stickyText;

    private LinearLayout stickyLL;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_series_list);
    }

    @Override
    protected void onReceiveArguments(Bundle data) {
        super.onReceiveArguments(data);
        mDTOContentSeries = (DTOContentHomepage.DTOContentSeries) data.getSerializable(PARAM_SERIES_DTO);
        if (null == mDTOContentSeries) {
            // Failing here stops the screen early, since the title, cover and item request all
            // read the series.
            throw new IllegalArgumentException("You must specify available object for the series.");
        }
    }

    @Override
    protected void onConfigNavigationMenu(boolean isNewFlag, int menuResId, int titleResId, int rightTextResId) {
        // Whatever the caller passes, the bar uses the new style, the back icon and no right-hand
        // text.
        super.onConfigNavigationMenu(true, R.drawable.jc_back, titleResId, 0);
        overrideTitle(mDTOContentSeries.getName());
        //默认白色字体
        setTitleColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onInitilizeView() {
        findViewById(R.id.title).setBackgroundResource(R.drawable.serie_title_bg);
        mSerieCoverImg = (ImageView) findViewById(R.id.mSerieCoverImg);
        stickyText = (TextView) findViewById(R.id.stickyText);
        stickyLL = (LinearLayout) findViewById(R.id.stickyLL);
        int dimen[] = Utils.getScreenSize(getApplicationContext());
        final ViewGroup.LayoutParams layoutParams = mSerieCoverImg.getLayoutParams();
        // The cover height is 0.5625, that is 9/16, of dimen[0]; for 1080 it is 607.
        layoutParams.height =(int)(dimen[0] * 0.5625f );
        mSerieCoverImg.setLayoutParams(layoutParams);
        ImageLoaderManager.displayImage(mDTOContentSeries.getCoverImage2(), mSerieCoverImg, this);
        listView = (ListView) findViewById(R.id.mCardListView);
        mAdapter = new SeriesListAdapter(this, mDocuments);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_grey_color)));
        listView.setDividerHeight(2);

        //粘性text，根据已定的封面图尺寸算出："背景+title+radius"->alpha=1
        coverImgHeight = (int) ((layoutParams.height - DimenUtils.dip2px(50f)) / 5 * 4f);
        mTextLabel = (TextView) findViewById(R.id.mTextLabel);
        mTextLabel.setText(mDTOContentSeries.getDescription());
        mTextLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the header is added only once, and it waits for
                // layout because the label and sticky bar heights are 0 before then.
                mTextLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int stickyHeight = stickyLL.getHeight();

                View  transparentHeaderView = new View(ContentSerieListActivity.this);
                // The 1-pixel-wide transparent header reserves the cover minus 50dp plus the label
                // and sticky bar heights, so the first row starts below them; with 457, 120 and 60
                // it is 637 tall.
                transparentHeaderView.setLayoutParams(new AbsListView.LayoutParams(1,
                        layoutParams.height - DimenUtils.dip2px(50f) + mTextLabel.getHeight() + stickyHeight));
                transparentHeaderView.setBackgroundColor(Color.TRANSPARENT);

                RelativeLayout.LayoutParams stickyParams = (RelativeLayout.LayoutParams) stickyLL.getLayoutParams();
                // The sticky bar sits just under the label, at cover height minus 50dp plus label
                // height, 577 in the same example.
                stickyParams.topMargin = layoutParams.height - DimenUtils.dip2px(50f) + mTextLabel.getHeight();
                stickyLL.setLayoutParams(stickyParams);
                listView.addHeaderView(transparentHeaderView);

            }
        });
        //粘性效果
        contentScrollView = (StickyScrollView) findViewById(R.id.contentScrollView);
        contentScrollView.setOnStickyViewsListener(this);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        retrieveContentSeriesItems();
    }

    private void retrieveContentSeriesItems() {
        showListLoadingView();
        RestApi.get().retrieveContentSeriesItems(mDTOContentSeries.getId(),
                new RequestCallback<DTOContentItem[]>() {
                    @Override
                    public void onSuccess(Object tag, DTOContentItem[] response) {
                        dissmissListLoadingView();
                        // Arrays.asList wraps the response array in a fixed-size list, which then
                        // backs the adapter.
                        mDocuments = Arrays.asList(response);
                        mAdapter.setDocuments(mDocuments);
                        mAdapter.notifyDataSetChanged();
                        if (mDocuments != null) {
                            // The sticky bar shows the item count through the series_count format
                            // string.
                            stickyText.setText(String.format(getString(R.string.series_count), mDocuments.size()));
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        // The error view's reload button reruns this request, which first shows
                        // the loading message again.
                        showPageErrorView(message);
                    }
                });
    }

    private void showListLoadingView() {
        final ErrorPageView errorPageView = (ErrorPageView) findViewById(R.id.mErrorPageView);
        errorPageView.setErrorMessage(getString(R.string.message_loading), true);
        errorPageView.setVisibility(View.VISIBLE);
    }

    private void dissmissListLoadingView() {
        // Hiding the shared error page view uncovers the list.
        findViewById(R.id.mErrorPageView).setVisibility(View.GONE);
    }

    private void showPageErrorView(String message) {
        final ErrorPageView errorPageView = (ErrorPageView) findViewById(R.id.mErrorPageView);
        errorPageView.setErrorMessage(message, false);
        errorPageView.setVisibility(View.VISIBLE);
        errorPageView.setOnReloadClickListener(new ErrorPageView.ReloadClickListener() {
            @Override
            public void onReloadClicked(View v) {
                retrieveContentSeriesItems();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header view, so positions include it and getItem at the header's position
        // returns null; the check makes a tap on the transparent header do nothing.
        final DTOContentItem item = (DTOContentItem) parent.getAdapter().getItem(position);
        if (null == item) {
            return;
        }
        String docId = item.getId();
        if (TextUtil.isValidate(docId)) {
            Intent intent = new Intent(this, DetailDocumentActivity.class);
            intent.putExtra("parameter_id", docId);
            // The type is matched by enum constant name; an item type with no same-named
            // DocumentType constant makes valueOf throw IllegalArgumentException.
            DTODocument.DocumentType documentType = DTODocument.DocumentType.valueOf(item.getType().name());
            intent.putExtra("parameter_type", documentType);
            startActivity(intent);
        }
        //for statistics
        Map<String, String> title = StatisticsAnalizer.obtainMapParameter("title", item.getTitle());
        // The event is logged for every non-null item, even when no detail screen was opened.
        StatisticsAnalizer.onEvent(this, 240105, title);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loaded bitmap is wrapped in a BlurDrawable at blur 0, so the cover first appears
        // sharp and scrolling adds blur.
        blurDrawable = new BlurDrawable(this, getResources(), loadedImage);
        blurDrawable.setBlur(0);
        mSerieCoverImg.setImageDrawable(blurDrawable.getBlurDrawable());
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onStickyViewsStatusChange(int diffY, int stickiedIndex) {

    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The null check covers scrolling before the cover has finished loading.
        if (blurDrawable != null) {
            blurDrawable.setBlur(getScrollAlpha(y));
        }
    }

    /**
     * Clamps scrollY to 0..coverImgHeight and scales it linearly to 0..255; with coverImgHeight
     * 364, a scroll of 182 gives 0.5 * 255 = 127.5, truncated to 127, and any scroll past 364
     * gives 255.
     */
    private int getScrollAlpha(int scrollY) {
        int alpha = 0;
        if (scrollY > coverImgHeight) {
            scrollY = coverImgHeight;
        } else if (scrollY < 0) {
            scrollY = 0;
        }
        alpha = (int) (((float) scrollY / (float) coverImgHeight) * 255);
        return alpha;
    }
}
