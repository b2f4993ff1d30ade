/*
 * Draws a single dashed gray line along the top edge or the left edge of the view, chosen by which
 * side is longer. Stroke width scales with screen density, read from the application resources at
 * runtime or fixed in the layout editor. The paint, path and dash effect are built once in init
 * and reused by each onDraw.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.MoApplication;

public class DashView extends View {

	private Paint paint;

	private Path path;

	private PathEffect effects;

	private float density;

	public DashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DashView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// In the layout editor the application object is not available, so a fixed density of 0.8
		// stands in.
		if (!isInEditMode()) {

			DisplayMetrics dm = MoApplication.getApplication().getResources().getDisplayMetrics();
			density = dm.density;
		} else {
			density = 0.8f;
		}

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);

		// For example, at density 2 the stroke is 8px wide.
		paint.setStrokeWidth(4 * density);
		paint.setColor(context.getResources().getColor(R.color.gray_dot_line));
		path = new Path();
		// Alternates 4px dashes with 4px gaps, starting at phase 0.
		effects = new DashPathEffect(new float[] { 4, 4, 4, 4 }, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setPathEffect(effects);

		int height = getMeasuredHeight();

		int width = getMeasuredWidth();

		// A wide or square view gets a horizontal line across its top edge, and a tall view gets a
		// vertical line down its left edge.
		if (height <= width) {

			path.moveTo(0, 0);
			path.lineTo(width, 0);
			canvas.drawPath(path, paint);
		} else {

			path.moveTo(0, 0);
			path.lineTo(0, height);
			canvas.drawPath(path, paint);
		}
	}
}
