package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zalsarel.android.mo.util.IntentUtil;

/**
 * Base of the app's list adapters: keeps the context and its inflater.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;

	public BaseListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Opens another screen from a row, with the given extras (null allowed).
	 */
	protected void launchScreen(Class<?> target, Bundle extras) {
		IntentUtil.launch(mContext, target, extras);
	}
}
