/*
 * Binds recipe-type path entries into list rows. getNewRow inflates the shared path item layout,
 * expands its recipe stub and caches the header, title, cover and three sub-cover views in a
 * RecipeListViewHolder. setRowView then fills one cached row from a DTOUserPath, and getRowType
 * reports the RECIPE ordinal as this setter's row type key.
 */
package com.zalsarel.android.mo.module.path;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.widget.edapter.Row;
import com.zalsarel.android.mo.widget.edapter.utils.ChildViewsClickHandler;

import java.util.ArrayList;
import java.util.List;

public class RecipeRowViewSetter extends BaseRowViewSetter<DTOUserPathResponse.DTOUserPath, RecipeListViewHolder> {

    public RecipeRowViewSetter(Context context) {
        super(context);
    }

    @Override
    public int getRowType() {
        return DTOUserPathResponse.PathType.RECIPE.ordinal();
    }

    @Override
    public Row<RecipeListViewHolder> getNewRow(ViewGroup parent) {
        RecipeListViewHolder viewHolder = new RecipeListViewHolder();
        // The layout is inflated with a null root, so the parent argument is not used here.
        View rsp = LayoutInflater.from(context).inflate(R.layout.item_path_type_all, null);
        viewHolder.mPathItemDate = (TextView) rsp.findViewById(R.id.mPathItemDate);
        viewHolder.mPathItemTypeIcon = (ImageView) rsp.findViewById(R.id.mPathItemTypeIcon);
        viewHolder.mCardItemTitle = (TextView) rsp.findViewById(R.id.mCardItemTitle);
        viewHolder.mViewStub = (ViewStub) rsp.findViewById(R.id.stub_recipe);
        // The stub must be inflated before the lookups below, because the recipe views only join
        // the hierarchy after this call and findViewById would return null for them otherwise.
        viewHolder.mViewStub.inflate();

        viewHolder.mRecipeTitle = (TextView) rsp.findViewById(R.id.mRecipeTitle);
        viewHolder.mRecipeFullImage = (ImageView) rsp.findViewById(R.id.mRecipeFullImage);
        viewHolder.imageViews = new ArrayList<>();
        // Tags mRecipeSubCover1 to mRecipeSubCover3 are collected in order, so imageViews index 0
        // holds sub-cover 1 and index 2 holds sub-cover 3.
        for (int i = 1; i < 4; i++) {
            viewHolder.imageViews.add((ImageView) rsp.findViewWithTag("mRecipeSubCover" + i));
        }

        return new Row<RecipeListViewHolder>(rsp, viewHolder);
    }

    @Override
    public void setRowView(com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath data,
                           RecipeListViewHolder rowViewHolder, int position) {
        super.setRowView(data, rowViewHolder, position);
        List<String> images = data.getImages();
        rowViewHolder.mRecipeTitle.setText(data.getTitle());
        ImageLoaderManager.displayImage(data.getCoverImage(), rowViewHolder.mRecipeFullImage);

        // Rows are reused for other items, so pending loads are cancelled and old sub-cover images
        // are cleared first. Without this, a previous item's picture could stay, or arrive late,
        // in a slot that this item leaves empty.
        for (ImageView subCover : rowViewHolder.imageViews) {
            ImageLoader.getInstance().cancelDisplayTask(subCover);
            subCover.setImageDrawable(null);
        }
        // Image 0 is skipped and at most images 1 to 3 are shown. With 6 images, size is 4 and
        // images 1, 2 and 3 go to slots 0, 1 and 2. With 2 images, only slot 0 is filled. With one
        // image, or a list that CollectionUtil.isValidate rejects, every slot stays blank.
        if (CollectionUtil.isValidate(images) && images.size() > 1) {
            int size = images.size() < 4 ? images.size() : 4;
            for (int i = 1; i < size; i++) {
                String imgUrl = images.get(i);
                ImageLoaderManager.displayImage(imgUrl, rowViewHolder.imageViews.get(i - 1));
            }
        }
    }

    /**
     * Recipe rows register no child-view click events, and onChildViewClicked below does nothing.
     */
    @Override
    public void registerChildrenViewClickEvents(
            RecipeListViewHolder rowViewHolder, ChildViewsClickHandler childViewsClickHandler) {

    }

    @Override
    public void onChildViewClicked(View clickedChildView,
                                   com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath rowData,
                                   int eventId) {

    }
}
