/*
 * Adds the recipe title, full image view and a list of image views to the shared header views.
 */
package com.zalsarel.android.mo.module.path;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RecipeListViewHolder extends BaseViewHolder{
	
	TextView mRecipeTitle;
	ImageView mRecipeFullImage;
	List<ImageView> imageViews;
}
