package com.zalsarel.android.mo.domain.common;

import com.zalsarel.android.mo.domain.dto.BaseObject;

import java.util.List;

/**
 * A post of text and uploaded image URLs by its author at a time.
 */
public class Moment extends BaseObject {

	private static final long serialVersionUID = 1L;

	private Entity author;
	private String content;
	private List<String> images;
	private long time;

	public void setAuthor(Entity author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
