package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that opens and closes with a height animation. It starts expanded when the layout
 * shows it.
 */
public class CollapsableLinearLayout extends LinearLayout {

    private boolean mExpanded;

    public CollapsableLinearLayout(Context context) {
        this(context, null);
    }

    public CollapsableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mExpanded = getVisibility() == VISIBLE;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        mExpanded = true;
        ExpandAnimation.expand(this);
    }

    public void collapse() {
        mExpanded = false;
        ExpandAnimation.collapse(this, null);
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    /** Closes this container because another one was opened. */
    public void collapseOther() {
        collapse();
    }
}
