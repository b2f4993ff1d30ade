/*
 * Lists content items with a title, a subtitle, a type label with a leading icon, and a cover
 * image. The list comes from the constructor or from setDocuments and is used by reference.
 * setDocuments does not notify, so callers must refresh the view themselves. Each row's type is a
 * two-way choice: RECIPE versus everything else.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;

import java.util.List;

public class SeriesListAdapter extends BaseListAdapter {

	private List<DTOContentItem> mDocuments;

	public SeriesListAdapter(Context context, List<DTOContentItem> contents) {
		super(context);
		this.mDocuments = contents;
	}

	/**
	 * Swaps the list without notifying, so the new items appear only after the caller triggers a
	 * refresh.
	 */
	public void setDocuments(List<DTOContentItem> contents) {
		this.mDocuments = contents;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(
			        R.layout.item_home_recommend_content, null);
			// The white background is set only at inflation; recycled rows keep it because nothing
			// else changes it.
			convertView.setBackgroundColor(Color.WHITE);
			holder.mTitle = (TextView) convertView
			        .findViewById(R.id.mHomeRecTitle);
			holder.mSubTitle = (TextView) convertView
			        .findViewById(R.id.mHomeRecSubTitle);
			holder.mHomeRecType = (TextView) convertView
			        .findViewById(R.id.mHomeRecType);

			holder.mImage = (ImageView) convertView
			        .findViewById(R.id.mHomeRecImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DTOContentItem document = mDocuments.get(position);
		holder.mTitle.setText(document.getTitle());
		holder.mSubTitle.setText(document.getSubtitle());
		// Any type other than RECIPE, including null, gets the tips icon and the knowledge label.
		// The icon goes in the start slot, and 0 in the other three slots means no drawable.
		holder.mHomeRecType
		        .setCompoundDrawablesWithIntrinsicBounds((document.getType() == ContentType.RECIPE ? R.drawable.icon_type_recipe
		                : R.drawable.icon_type_tips), 0, 0, 0);
		holder.mHomeRecType
		        .setText((document.getType() == ContentType.RECIPE ? R.string.title_recipe
		                : R.string.title_normal_konwledge));

		// The cover is set on every bind, so a recycled row's ImageView is pointed at this item's
		// image.
		ImageLoaderManager.displayImage(document.getCoverImage(), holder.mImage,
		        320);
		return convertView;
	}

	/**
	 * Child views of one row, cached in the tag to avoid repeated lookups.
	 */
	class ViewHolder {
		TextView mTitle;
		TextView mSubTitle;
		TextView mHomeRecType;
		ImageView mImage;
	}
}
