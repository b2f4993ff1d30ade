package com.zalsarel.android.mo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A cover image with a blurred copy laid over it; the blur level (0..255) is the copy's alpha.
 */
public class BlurDrawable {

	/** The blurred copy is the image shrunk by this factor and drawn back up with filtering. */
	private static final int BLUR_FACTOR = 16;

	private final BitmapDrawable mBlurred;
	private final LayerDrawable mDrawable;

	public BlurDrawable(Context context, Resources res, Bitmap bitmap) {
		int w = Math.max(1, bitmap.getWidth() / BLUR_FACTOR);
		int h = Math.max(1, bitmap.getHeight() / BLUR_FACTOR);
		mBlurred = new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, w, h, true));
		mBlurred.setFilterBitmap(true);
		mDrawable = new LayerDrawable(new Drawable[] { new BitmapDrawable(res, bitmap), mBlurred });
	}

	/**
	 * @param level 0 sharp .. 255 fully blurred
	 */
	public void setBlur(int level) {
		mBlurred.setAlpha(Math.max(0, Math.min(255, level)));
		mDrawable.invalidateSelf();
	}

	public Drawable getBlurDrawable() {
		return mDrawable;
	}
}
