/*
 * Backs a home feed that mixes date labels with recommended documents. A DTODocument with a null
 * id becomes a date row showing a time description built from its time. Any other document becomes
 * a content row with a title, a subtitle, a recipe-or-tips type label and icon, and a cover image.
 * Two view types let the list recycle each layout separately, and setDocuments replaces the list
 * by reference.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTODocument;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeContentListAdapter extends BaseListAdapter {
	
	/**
	 * Shared holders; each getView call overwrites the one matching its row type before binding.
	 */
	ViewHolder holder;
	ViewDateHolder dateHolder;
	private List<DTODocument> mDocuments = new ArrayList<DTODocument>();
	
	public HomeContentListAdapter(Context context) {
		super(context);
	}
	
	public void setDocuments(List<DTODocument> mDocuments){
		this.mDocuments = mDocuments;
	}

	@Override
	public int getCount() {
		return mDocuments.size();
	}

	@Override
	public Object getItem(int position) {
		return mDocuments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		DTODocument document = (DTODocument)getItem(position);
		// For example, a list of [date, doc, doc] yields types 0, 1, 1.
		return document.getId()==null?0:1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, so a recycled view is only handed back
		// to rows of the same type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Because views are recycled per type, the tag cast in the else branch matches the row's
		// type.
		if (convertView == null || (convertView.getTag() == null)) {
			if(type == 0){
				dateHolder = new ViewDateHolder();
				convertView = getInflater().inflate(R.layout.item_home_recommend_date_label, null);
				dateHolder.mHomeRecDate = (TextView) convertView.findViewById(R.id.mHomeRecDate);
				convertView.setTag(dateHolder);
			}else{
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.item_home_recommend_content, null);
				holder.mTitle = (TextView) convertView.findViewById(R.id.mHomeRecTitle);
				holder.mSubTitle=(TextView) convertView.findViewById(R.id.mHomeRecSubTitle);
				holder.mHomeRecType=(TextView)convertView.findViewById(R.id.mHomeRecType);
				holder.mImage=(ImageView)convertView.findViewById(R.id.mHomeRecImage);
				convertView.setTag(holder);
			}
		} else {
			if(type == 0){
				dateHolder = (ViewDateHolder)convertView.getTag();
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		}
		
		final DTODocument document = mDocuments.get(position);
		if(type == 0){
			// document.getTime() is treated as a count of days and converted to milliseconds
			// before it is described.
			long daysToMillis = TimeUtil.daysToMillis(document.getTime());
			CharSequence dateDesc = TimeUtil.parseAccureTimeDescription(daysToMillis);
			dateHolder.mHomeRecDate.setText(dateDesc);
		}else{
			holder.mTitle.setText(document.getTitle());
			holder.mSubTitle.setText(document.getSubtitle());
			// Any type other than RECIPE gets the tips icon and the general knowledge title.
			holder.mHomeRecType.setCompoundDrawablesWithIntrinsicBounds(document.getType() == DTODocument.DocumentType.RECIPE ? R.drawable.icon_type_recipe : R.drawable.icon_type_tips, 0, 0, 0);
			holder.mHomeRecType.setText(document.getType() == DTODocument.DocumentType.RECIPE ? R.string.title_recipe : R.string.title_normal_konwledge);
			ImageLoaderManager.displayImage(document.getCoverImage(), holder.mImage, 320);
		}
		return convertView;
	}

	/**
	 * Empties the current list in place, which also empties the list the caller passed to
	 * setDocuments, then asks the view to redraw.
	 */
	public void clear() {
		this.mDocuments.clear();
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mTitle;
		TextView mSubTitle;
		TextView mHomeRecType;
		ImageView mImage;
	}
	
	public class  ViewDateHolder{
		TextView mHomeRecDate;
	}
}
