/*
 * Base adapter for list views whose rows can be of several kinds. The subclass maps each item to a
 * row type through getRowViewType and supplies one ListRowViewSetter per type, which the
 * constructor files in a SparseArray keyed by that type. When no recycled view is given, getView
 * builds a row through the matching setter, stores the row's holder as the view's tag and lets the
 * setter register child clicks. It then has the setter fill the row for the current item. Data is
 * copied in by swapDataList.
 */
package com.zalsarel.android.mo.widget.edapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalsarel.android.mo.widget.edapter.utils.ChildViewsClickHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows come in several types, each built and filled by its own
 * {@link ListRowViewSetter}.
 */
public abstract class EasyListAdapter<E> extends BaseAdapter {

    private final Context context;
    private final List<E> dataList = new ArrayList<E>();
    /** Setters by row type, and the row type of each view type. */
    private final SparseArray<ListRowViewSetter<E, Object>> setters = new SparseArray<ListRowViewSetter<E, Object>>();
    /**
     * One handler instance is passed to every new row.
     */
    private final ChildViewsClickHandler childViewsClickHandler = new ChildViewsClickHandler();

    @SuppressWarnings("unchecked")
    public EasyListAdapter(Context context) {
        this.context = context;
        // Runs inside the constructor, before a subclass's own fields are initialised. If two
        // setters report the same row type, the later one replaces the earlier.
        for (ListRowViewSetter<?, ?> setter : getListRowViewSetters()) {
            setters.put(setter.getRowType(), (ListRowViewSetter<E, Object>) setter);
        }
    }

    public Context getContext() {
        return context;
    }

    public abstract int getRowViewType(E rowData);

    protected abstract ListRowViewSetter<?, ?>[] getListRowViewSetters();

    public void swapDataList(List<E> list) {
        dataList.clear();
        // A null list empties the adapter; items are copied into dataList, so later changes to the
        // caller's list are not seen until the next swap.
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public E getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1 because a list view rejects a view type count below one, even when no setters
        // exist.
        return Math.max(1, setters.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the setter's index in the SparseArray, not the row type, so view types run from
        // 0 to size-1.
        return setters.indexOfKey(getRowViewType(getItem(position)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        E rowData = getItem(position);
        ListRowViewSetter<E, Object> setter = setters.get(getRowViewType(rowData));
        // Only a newly built row registers its click handling and sets its tag; a recycled view
        // keeps the holder it was built with.
        if (convertView == null) {
            Row<Object> row = setter.getNewRow(parent);
            convertView = row.getRowView();
            setter.registerChildrenViewClickEvents(row.getRowViewHolder(), childViewsClickHandler);
            convertView.setTag(row.getRowViewHolder());
        }
        setter.setRowView(rowData, convertView.getTag(), position);
        return convertView;
    }
}
