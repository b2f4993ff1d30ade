/*
 * Draws two strings on a single line, one flush with the left padding and one flush with the right
 * padding. The right string uses a custom font loaded from assets. Setters for size and colour
 * update both paints together.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class JustfyingTextView extends View {
	private Paint leftPaint;
	private Paint rightPaint;
	
	private String leftText = "";
	private String rightText = "";
	private int textSize = 16;

	public JustfyingTextView(Context context) {
		super(context);
		init(context);
	}

	public JustfyingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JustfyingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		leftPaint = new Paint();
		leftPaint.setAntiAlias(true);
		leftPaint.setTextAlign(Paint.Align.LEFT);

		// The copy starts with the left paint's settings, so the two sides differ only in
		// alignment and typeface.
		rightPaint = new Paint(leftPaint);
		rightPaint.setTextAlign(Paint.Align.RIGHT);
		applyCustimizedTypeface(context, rightPaint);
	}

	private void applyCustimizedTypeface(Context context, Paint targetPaint) {
		try {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", "cstm_font_report.otf"));
			targetPaint.setTypeface(tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both strings use textSize as the baseline y, so a size of 16 puts the baseline 16 px
		// below the top edge, whatever the top padding.
		canvas.drawText(leftText, getPaddingLeft(),
				textSize, leftPaint);

		// With right alignment the x coordinate marks where the text ends, so the string finishes
		// at the right padding edge.
		canvas.drawText(rightText, getWidth() - getPaddingRight(),
				textSize + 0, rightPaint);
	}

	public void setLeftText(String text) {
		// The new text shows on the next redraw; this setter does not request one.
		leftText = text;
	}

	public void setRightText(String text) {
		rightText = text;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		leftPaint.setTextSize(textSize);
		rightPaint.setTextSize(textSize);
	}

	public void setTextColor(int color) {
		leftPaint.setColor(color);
		rightPaint.setColor(color);
	}
}
