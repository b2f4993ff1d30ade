/*
 * Builds and binds moment rows: text plus a row of image tiles whose size depends on the screen
 * width, the image count and the list mode. Tiles are rebuilt on every bind, and each one opens
 * FullImageActivity at its index when tapped. All sizes come from dp values converted once in the
 * constructor.
 */
package com.zalsarel.android.mo.module.path;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.FullImageActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.edapter.Row;
import com.zalsarel.android.mo.widget.edapter.utils.ChildViewsClickHandler;

import java.util.ArrayList;
import java.util.List;

public class MomentRowViewSetter extends BaseRowViewSetter<DTOUserPathResponse.DTOUserPath, MomentListViewHolder> {

	/**
	 * Pixel values converted from dp: the horizontal space taken from the screen width in each
	 * mode, the gap per tile, the smallest tile width and the tallest tile height.
	 */
	final int leftAll ;//正常距离
	final int leftHalf ;
	final int spacePadding;
	final int minWidth ;
	final int maxHeight;
	
	public MomentRowViewSetter(Context context) {
		super(context);
		leftAll = DimenUtils.dip2px(90.0F);
		leftHalf = DimenUtils.dip2px(30.0F);
		spacePadding=DimenUtils.dip2px(8.0F);
		minWidth= DimenUtils.dip2px(72.0F);
		maxHeight = DimenUtils.dip2px(150.0F);
	}

	@Override
	public int getRowType() {
		return DTOUserPathResponse.PathType.MOMENT.ordinal();
	}

	@Override
	public Row<MomentListViewHolder> getNewRow(ViewGroup mainlistViewGroup) {
		MomentListViewHolder viewHolder = new MomentListViewHolder();
		View mmt = LayoutInflater.from(context).inflate(R.layout.item_path_type_all, null);
		viewHolder.mPathItemDate = (TextView)mmt.findViewById(R.id.mPathItemDate);
		viewHolder.mPathItemTypeIcon = (ImageView)mmt.findViewById(R.id.mPathItemTypeIcon);
		viewHolder.mCardItemTitle = (TextView)mmt.findViewById(R.id.mCardItemTitle);
		viewHolder.mViewStub = (ViewStub)mmt.findViewById(R.id.stub_moment);
		viewHolder.mViewStub.inflate();
		viewHolder.mMomentContentText = (TextView)mmt.findViewById(R.id.mMomentContentText);
		viewHolder.mMomentImgContainer  = (ViewGroup)mmt.findViewById(R.id.mMomentImgContainer);

		return new Row<MomentListViewHolder>(mmt, viewHolder);
	}

	@Override
	public void setRowView(final DTOUserPathResponse.DTOUserPath data,MomentListViewHolder rowViewHolder,int position) {
		super.setRowView(data, rowViewHolder,position);
		rowViewHolder.mMomentContentText.setText(data.getTitle());
		//清理缓存
		rowViewHolder.mMomentImgContainer.removeAllViews();
		
		//计算图片宽高
		LayoutInflater inflater = LayoutInflater.from(context);
		// Needs context to be an Activity, or the cast throws; the container is emptied just above
		// because holders are reused, and old tiles would otherwise pile up.
		int[] size = Utils.getScreenSize((Activity)context);
		int maxWidth = size[0]-leftAll;
		int maxWidth2 = size[0]-leftHalf;
		
		List<String> images = data.getImages();
		if(CollectionUtil.isValidate(images)){
			int size2 = images.size();
			//设置Item的宽度
			int itemWidth = size2>1?(PATH_MODE_SELECTION==0?
					(maxWidth/size2-spacePadding):(maxWidth2/size2-spacePadding)): PATH_MODE_SELECTION==0?maxWidth:maxWidth2;
			
			// Example at 1080 px width, if dip2px gives leftAll 270, spacePadding 24 and minWidth
			// 216: in mode 0, three images give 810/3-24 = 246 px, five give 138, which is raised
			// to 216, and one image gets the full 810.
			itemWidth = itemWidth<minWidth?minWidth:itemWidth;
			for (int i = 0; i < size2; i++) {
				// selection copies i into a final local so the click listener can capture it.
				final int selection = i;
				String img = images.get(i);
				View rowItem = inflater.inflate(R.layout.component_moment_item_image, null);
				ImageView imgView = (ImageView)rowItem.findViewById(R.id.mMomentGridItemImg);
				// Tiles are square unless wider than maxHeight; with maxHeight 450, an 810 px wide
				// tile becomes 810 by 450.
				ViewGroup.LayoutParams  layoutParams = new ViewGroup.LayoutParams(itemWidth,(itemWidth>maxHeight?maxHeight:itemWidth));
				rowItem.setTag(i);
				imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickedView(data.getImages(),selection);
					}
				});
				
				rowViewHolder.mMomentImgContainer.addView(rowItem,layoutParams);
				ImageLoaderManager.displayImage(img, imgView);
			}
		}
	}

	@Override
	public void registerChildrenViewClickEvents(
			MomentListViewHolder rowViewHolder,
			ChildViewsClickHandler childViewsClickHandler) {
		 
	}

	@Override
	public void onChildViewClicked(View clickedChildView,
			DTOUserPathResponse.DTOUserPath rowData, int eventId) {

	}
	
	/**
	 * Launches only when context is a BaseActivity; with any other context the tap does nothing.
	 * The extras carry the whole list and the tapped index.
	 */
	private void onClickedView(ArrayList<String> images , int selectedIndex){
		Bundle bd = new Bundle();
		bd.putStringArrayList("extra:imageUrls", images);
		bd.putInt("extra:image_indicator", selectedIndex);
		if(context instanceof BaseActivity){
			BaseActivity baseActivity = (BaseActivity) context;
			baseActivity.launchScreen(FullImageActivity.class, bd);
			// Must follow the launch, so the fade animations replace the default transition.
			baseActivity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		}
	}
}
