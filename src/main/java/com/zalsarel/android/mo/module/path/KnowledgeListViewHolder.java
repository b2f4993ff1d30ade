/*
 * Adds the title and cover image views of a knowledge row.
 */
package com.zalsarel.android.mo.module.path;

import android.widget.ImageView;
import android.widget.TextView;

public class KnowledgeListViewHolder extends BaseViewHolder{
	
	TextView mPathItemTitle;
	ImageView mPathItemImage;
}
