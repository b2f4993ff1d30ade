/*
 * Lists course items in a vertical `RecyclerView`, fetched with the course content type. The item
 * list is kept on the fragment and the adapter is created once in `onCreate`, so a recreated view
 * reuses both instead of requesting again.
 */
package com.zalsarel.android.mo.module.content;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.VideoListAdapter;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentSummary;
import com.zalsarel.android.mo.fragment.BaseLoadingFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoContentListFragment extends BaseLoadingFragment {
	private RecyclerView mRecyclerView;
	private VideoListAdapter mAdapter;
	/**
	 * Replaced by the course items on success. Until then it is the empty list given to the
	 * adapter.
	 */
	private List<DTOContentItem> datas = new ArrayList<DTOContentItem>();
	
	public static VideoContentListFragment newInstance() {
		VideoContentListFragment f = new VideoContentListFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new VideoListAdapter(getContext(), datas);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_video_list, null);
		mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(mAdapter);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Existing data, or any view after the first, is handed to the adapter again. Only a first
		// view with no data triggers a request.
		if(CollectionUtil.isValidate(datas) || !isViewFirstCreated()) {
			mAdapter.setAdapterDatas(datas);
			mAdapter.notifyDataSetChanged();
		} else {
			fetchFragmentDatas();
		}
	}
	
	
	private void fetchFragmentDatas() {
		showLoadingView();
		ContentType type = ContentType.COURSE;
		RestApi.get().retrieveContentSummary(type, new RequestCallback<DTOContentSummary>() {

			@Override
			public void onSuccess(Object tag, DTOContentSummary t) {
				dismissLoadingView();
				// The field is replaced, not filled, so the adapter is given the new list
				// explicitly.
				datas = t.getCourseItems();
				mAdapter.setAdapterDatas(datas);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				// The error view's reload action is handled by the base class. This class does not
				// override it to fetch again.
				showGlobalErrorView(message);
			}
		});
	}
}
