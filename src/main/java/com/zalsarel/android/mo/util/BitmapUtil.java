package com.zalsarel.android.mo.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Bitmap loading and compression.
 */
public final class BitmapUtil {

	private static final int MIN_QUALITY = 10;

	private BitmapUtil() {
	}

	/**
	 * The drawable with bounds at its intrinsic size, for setCompoundDrawables.
	 */
	public static Drawable getDrawableHookComponent(Context c, int resId) {
		Drawable d = ContextCompat.getDrawable(c, resId);
		if (d != null) {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}

	/**
	 * Decodes path subsampled to about maxW x maxH (swapped for portrait images); with fit the
	 * result is then scaled to lie within those bounds. null when path is no image.
	 */
	public static Bitmap loadBitmap(String path, int maxW, int maxH, boolean fit) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		if ((opts.outWidth < opts.outHeight) != (maxW < maxH)) {
			int t = maxW;
			maxW = maxH;
			maxH = t;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (!fit || bitmap == null || (bitmap.getWidth() <= maxW && bitmap.getHeight() <= maxH)) {
			return bitmap;
		}
		float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Writes bmp as JPEG to destPath, lowering the quality from quality in steps of 10 until the
	 * data fits in maxBytes (or the quality reaches 10).
	 */
	public static void compressBitmap(String destPath, Bitmap bmp, int quality, long maxBytes) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int q = quality;
		bmp.compress(Bitmap.CompressFormat.JPEG, q, data);
		while (data.size() > maxBytes && q > MIN_QUALITY) {
			q = Math.max(MIN_QUALITY, q - 10);
			data.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, q, data);
		}
		try (FileOutputStream out = new FileOutputStream(destPath)) {
			data.writeTo(out);
		}
	}
}
