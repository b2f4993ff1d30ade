package com.zalsarel.android.mo.widget.edapter;

import android.view.View;

/**
 * A list row: its view and the holder of the child views that a row view setter fills.
 */
public class Row<RVH> {

    private final View rowView;
    private final RVH rowViewHolder;

    public Row(View rowView, RVH rowViewHolder) {
        this.rowView = rowView;
        this.rowViewHolder = rowViewHolder;
    }

    public View getRowView() {
        return rowView;
    }

    public RVH getRowViewHolder() {
        return rowViewHolder;
    }
}
