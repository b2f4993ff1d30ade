/*
 * Binds the date and type header shared by every path row, switching between a dated layout and a
 * card title by the static PATH_MODE_SELECTION.
 */
package com.zalsarel.android.mo.module.path;

import android.content.Context;
import android.view.View;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.widget.edapter.ListRowViewSetter;

public abstract class BaseRowViewSetter<E,RVH> implements ListRowViewSetter<E, RVH>{

	/**
	 * Mo 列表的显示模式 0 全部，1精选:精选样式不显示日期
	 */
	public static int PATH_MODE_SELECTION  = 0;
	
	protected Context context;
	
	public BaseRowViewSetter(Context context){
		this.context=context;
	}
	
	
	@Override
	public void setRowView(E data,RVH rowViewHolder,int position) {
		// These casts mean subclasses must pass DTOUserPath data and a BaseViewHolder subclass, or
		// a ClassCastException is thrown.
		DTOUserPathResponse.DTOUserPath mData = (DTOUserPathResponse.DTOUserPath) data;
		BaseViewHolder holder = (BaseViewHolder) rowViewHolder;
		View parent = (View) holder.mPathItemTypeIcon.getParent();
		// Any non-zero mode takes the else branch, which hides the date and the icon's parent;
		// since the field is static, a change affects every setter on its next bind.
		if(PATH_MODE_SELECTION==0){
			holder.mPathItemDate.setVisibility(View.VISIBLE);
			parent.setVisibility(View.VISIBLE);
			holder.mPathItemDate.setText(mData.getDateTitle(true));
			holder.mPathItemTypeIcon.setImageResource(mData.getTypeDrawable());
			holder.mCardItemTitle.setVisibility(View.GONE);
		}else{
			holder.mPathItemDate.setVisibility(View.GONE);
			parent.setVisibility(View.GONE);
			holder.mCardItemTitle.setVisibility(View.VISIBLE);
			holder.mCardItemTitle.setText(mData.getDateTitle(false));
		}
	}
	
}
