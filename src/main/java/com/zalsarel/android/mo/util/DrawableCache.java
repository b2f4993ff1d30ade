/*
 * Produces press-aware, color-tinted drawables from bitmap resources. The two-argument getDrawable
 * decodes the image and redraws it through a SRC_ATOP color filter, so every visible pixel takes
 * the tint while transparency is kept. The three-argument form builds two such copies and joins
 * them in a StateListDrawable. Resources are fetched from the application when the instance is
 * built, and getInstance lazily creates one shared instance.
 */
package com.zalsarel.android.mo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.zalsarel.android.mo.framework.MoApplication;

public class DrawableCache {
	private Resources resources;
	private int tint;

	private static DrawableCache cache;

	public DrawableCache() {
		this.resources = MoApplication.getApplication().getResources();
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static DrawableCache getInstance() {
		if (cache == null) {
			cache = new DrawableCache();
		}
		return cache;
	}

	public Drawable getDrawable(int resource, int baseColor,
			int colorWhileSelected) {

		Drawable ret = null;

		if (resource == 0) {
			ret = null;
		}

		else {
			StateListDrawable regular = new StateListDrawable();

			// Pressed must be added before the wildcard: a StateListDrawable picks the first entry
			// that matches, and the wildcard matches every state.
			regular.addState(new int[] { android.R.attr.state_pressed }, getInstance()
					.getDrawable(resource, colorWhileSelected));

			regular.addState(StateSet.WILD_CARD,
					getInstance().getDrawable(resource, baseColor));
			regular.setDither(false);

			ret = regular;
		}

		return ret;
	}

	public Drawable getDrawable(int resource, int baseColor) {

		Drawable ret = null;

		if (resource == 0) {
			ret = null;
		}

		else {
			// baseColor is a color resource id resolved here, not a color value; the result is
			// overwritten on each call.
			tint = resources.getColor(baseColor);
			Bitmap originalBitmap = BitmapFactory
					.decodeResource(resources, resource);

			Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
					originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColorFilter(new PorterDuffColorFilter(tint,
					PorterDuff.Mode.SRC_ATOP));
			canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, p);
			BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
			ret = drawable;
		}

		return ret;
	}

}
