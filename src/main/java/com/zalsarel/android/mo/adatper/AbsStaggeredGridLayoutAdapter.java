/*
 * Wraps a list in a RecyclerView adapter whose positions run header, items, footer.
 * getItemViewType picks the kind from the position, onCreateViewHolder wraps header and footer in
 * full-span holders, and onBindViewHolder shifts the position back to a list index before handing
 * items to the subclass.
 */
package com.zalsarel.android.mo.adatper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Staggered grid adapter with an optional header and footer, each spanning the full width. Item
 * positions follow the header, so item i sits at position i + 1 when a header is set.
 */
public abstract class AbsStaggeredGridLayoutAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Type values for the three kinds; items reach onCreateHolder with TYPE_ITEM.
	 */
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_FOOTER = 2;
	private static final int TYPE_ITEM = 3;

	private List<T> mList;
	private View mHeaderView;
	private View mFooterView;

	public AbsStaggeredGridLayoutAdapter(List<T> list) {
		this(list, null, null);
	}

	public AbsStaggeredGridLayoutAdapter(List<T> list, View header) {
		this(list, header, null);
	}

	public AbsStaggeredGridLayoutAdapter(List<T> list, View header, View footer) {
		this.mList = list;
		this.mHeaderView = header;
		this.mFooterView = footer;
	}

	/**
	 * No change notification is sent; callers must notify the adapter.
	 */
	public void setList(List<T> list) {
		this.mList = list;
	}

	public void setHeaderView(View header) {
		this.mHeaderView = header;
	}

	public boolean hasHeader() {
		return mHeaderView != null;
	}

	public boolean hasFooter() {
		return mFooterView != null;
	}

	@Override
	public int getItemCount() {
		// With 5 items, a header and a footer, the count is 7: header at 0, items at 1 to 5,
		// footer at 6.
		return mList.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Header is tested before footer, so with an empty list and both set, 0 is the header and
		// 1 the footer.
		if (hasHeader() && position == 0) {
			return TYPE_HEADER;
		}
		if (hasFooter() && position == getItemCount() - 1) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case TYPE_HEADER:
			// Header and footer each reuse the single view given to the adapter.
			return new FullSpanHolder(mHeaderView);
		case TYPE_FOOTER:
			return new FullSpanHolder(mFooterView);
		default:
			return onCreateHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
		case TYPE_HEADER:
			onBindHeaderView(holder.itemView);
			break;
		case TYPE_FOOTER:
			onBindFooterView(holder.itemView);
			break;
		default:
			// The list index drops the header slot, but the adapter position is what the subclass
			// receives.
			onBindItemView(holder, mList.get(position - (hasHeader() ? 1 : 0)), position);
			break;
		}
	}

	public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

	protected abstract void onBindItemView(RecyclerView.ViewHolder holder, T item, int position);

	protected abstract void onBindHeaderView(View headerView);

	protected abstract void onBindFooterView(View footerView);

	private static class FullSpanHolder extends RecyclerView.ViewHolder {
		FullSpanHolder(View itemView) {
			super(itemView);
			// Replaces the view's layout params so it spans every column.
			StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setFullSpan(true);
			itemView.setLayoutParams(params);
		}
	}
}
