/*
 * Enumerates the content tab kinds, each bundling a colour, a background drawable and a title
 * string as Android resource ids that the getters hand back unchanged.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.R;

public enum ContentType {
	RECOMMEND(R.color.transent, R.drawable.tab_content_recommend_bg, R.string.recommend_text),
	RECIPE(R.color.content_tab_title_recipe_color, R.drawable.tab_content_recipe_bg,  R.string.title_recipe),
    KNOWLEDGE(R.color.content_tab_title_knowledge_color, R.drawable.tab_content_knowledge_bg,R.string.title_normal_konwledge),
    COURSE(R.color.transent,R.drawable.tab_content_course_bg, R.string.course_text);
	
	 private int color;
	 private int drawable;
	 private int title;
	
	 /**
	  * The rid argument is stored as the drawable id; all three ids are fixed per constant and
	  * have no setters.
	  */
	 ContentType(int color,int rid,int title){
		 this.color=color;
		 this.drawable=rid;
		 this.title=title;
	 }


	public int getColor() {
		return color;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getTitle() {
		return title;
	}
}
