package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Layout of a document item, whose cover image is dimmed so that text over it stays readable.
 */
public class DocumentItemLayout extends RelativeLayout {

    public DocumentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shifts each colour channel of the image by brightness (negative darkens). */
    public static void changeLight(ImageView imageView, int brightness) {
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
