/*
 * Shows a series cover image whose size is fixed at construction from the screen width. The image
 * spans the screen minus a 10dp margin on each side, and its height follows the cover's
 * width-to-height ratio. bindData then loads the cover image URL into that pre-sized view through
 * the image loader.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentHomepage;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.Utils;

public class ContentHeaderView extends FrameLayout {

	/**
	 * content header series - cover image scale (width / height)
	 */
	public static final float SERIES_COVER_IMAGE_SCALE = 2.7777777f;

	private ImageView mSerieImg;

	private int screenWidth;

	public ContentHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ContentHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContentHeaderView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The layout parameters must come from the inflated image view, so the inflate call has to run
	 * before the sizing steps.
	 */
	private void init(Context context) {
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.component_content_series_header, this);
		mSerieImg = (ImageView) findViewById(R.id.mSerieImg);

		// For example, a 1080px-wide screen at density 3 gives 1080 - 30 * 2 = 1020px.
		screenWidth = Utils.getScreenSize(context)[0] - Utils.dp2px(context, 10) * 2;

		ViewGroup.LayoutParams params = mSerieImg.getLayoutParams();
		params.width = screenWidth;
		// Continuing the example, 1020 / 2.7777777 is about 367.2, truncated to 367px.
		params.height = (int) (screenWidth / SERIES_COVER_IMAGE_SCALE);
		mSerieImg.setLayoutParams(params);
	}

	/**
	 * Only topic is read, and it must be non-null because its cover image is fetched at once.
	 */
	public void bindData(ContentType contentType, DTOContentHomepage.DTOContentSeries topic) {
		ImageLoaderManager.displayImage(topic.getCoverImage(), mSerieImg, 720);
	}
}
