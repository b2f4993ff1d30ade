/*
 * Builds and binds knowledge rows on the shared path item layout. getNewRow inflates the knowledge
 * stub and keeps its views in a KnowledgeListViewHolder. setRowView lets the base class bind the
 * header before it fills in the title and cover image. getRowType gives the KNOWLEDGE ordinal as
 * this setter's row type.
 */
package com.zalsarel.android.mo.module.path;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.widget.DocumentItemLayout;
import com.zalsarel.android.mo.widget.edapter.Row;
import com.zalsarel.android.mo.widget.edapter.utils.ChildViewsClickHandler;

public class KnowledgeRowViewSetter extends BaseRowViewSetter<DTOUserPathResponse.DTOUserPath, KnowledgeListViewHolder> {

	public KnowledgeRowViewSetter(Context context) {
		super(context);
	}

	@Override
	public int getRowType() {
		return DTOUserPathResponse.PathType.KNOWLEDGE.ordinal();
	}

	@Override
	public Row<KnowledgeListViewHolder> getNewRow(ViewGroup mainlistViewGroup) {
		KnowledgeListViewHolder viewHolder = new KnowledgeListViewHolder();
		// Inflated with a null parent, so the root's own layout parameters from the XML are not
		// applied here.
		View root = LayoutInflater.from(context).inflate(R.layout.item_path_type_all, null);
		viewHolder.mPathItemDate = (TextView)root.findViewById(R.id.mPathItemDate);
		viewHolder.mPathItemTypeIcon = (ImageView)root.findViewById(R.id.mPathItemTypeIcon);
		viewHolder.mCardItemTitle = (TextView)root.findViewById(R.id.mCardItemTitle);
		viewHolder.mViewStub = (ViewStub)root.findViewById(R.id.stub_knowledge);
		// The stub must be inflated before the next two lookups, since the title and image views
		// exist only in its layout.
		viewHolder.mViewStub.inflate();
		viewHolder.mPathItemTitle = (TextView)root.findViewById(R.id.mPathItemTitle);
		viewHolder.mPathItemImage = (ImageView)root.findViewById(R.id.mPathItemImage);
		
		return new Row<KnowledgeListViewHolder>(root, viewHolder);
	}

	@Override
	public void registerChildrenViewClickEvents(
			KnowledgeListViewHolder rowViewHolder,
			ChildViewsClickHandler childViewsClickHandler) {
	}

	@Override
	public void setRowView(DTOUserPathResponse.DTOUserPath data, KnowledgeListViewHolder rowViewHolder,int position) {
		// The base call comes first, so the header is set for the current mode before the row's
		// own content.
		super.setRowView(data, rowViewHolder, position);
		rowViewHolder.mPathItemTitle.setText(data.getTitle());
		ImageLoaderManager.displayImage(data.getCoverImage(), rowViewHolder.mPathItemImage);
		DocumentItemLayout.changeLight(rowViewHolder.mPathItemImage, -30);
	}

	@Override
	public void onChildViewClicked(View clickedChildView,
			DTOUserPathResponse.DTOUserPath rowData, int eventId) {

	}

}
