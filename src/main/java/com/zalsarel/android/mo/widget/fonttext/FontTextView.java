/*
 * TextView whose typeface comes from a font file under assets/fonts, named by the font attribute
 * of the Typefaceable styleable, or from DEFAULT_FONT when that attribute is absent.
 */
package com.zalsarel.android.mo.widget.fonttext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * TextView in a font from the app's assets/fonts, named by the font attribute (the report font by
 * default).
 */
public class FontTextView extends TextView {

    private static final String DEFAULT_FONT = "cstm_font_report.otf";

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The font name is read before recycling the TypedArray, since a recycled array must not
        // be used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Typefaceable);
        String font = a.getString(R.styleable.Typefaceable_font);
        a.recycle();
        // Layout editor previews skip asset loading; at run time each instance creates its own
        // Typeface from the asset.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + (font != null ? font : DEFAULT_FONT)));
        }
    }
}
