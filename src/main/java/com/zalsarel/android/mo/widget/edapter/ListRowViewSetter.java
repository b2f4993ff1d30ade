package com.zalsarel.android.mo.widget.edapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalsarel.android.mo.widget.edapter.utils.ChildViewsClickHandler;

/**
 * Creates and fills the rows of one row type of an {@link EasyListAdapter}.
 */
public interface ListRowViewSetter<E, RVH> {

    int getRowType();

    Row<RVH> getNewRow(ViewGroup parent);

    void setRowView(E rowData, RVH rowViewHolder, int position);

    void registerChildrenViewClickEvents(RVH rowViewHolder, ChildViewsClickHandler childViewsClickHandler);

    void onChildViewClicked(View clickedChildView, E rowData, int eventId);
}
