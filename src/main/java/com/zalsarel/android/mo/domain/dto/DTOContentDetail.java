/*
 * Wraps one nested ContentItem. Its title and cover image have setters so they can be replaced
 * after parsing, while url can only be read.
 */
package com.zalsarel.android.mo.domain.dto;

/**
 * Detail of a content entry: the page to show and what a share of it carries.
 */
public class DTOContentDetail extends BaseObject {

	private static final long serialVersionUID = 1L;
	private ContentItem content;

	public ContentItem getContent() {
		return content;
	}

	public void setContent(ContentItem content) {
		this.content = content;
	}

	/**
	 * Static nested, so it can be built and serialized without an enclosing DTOContentDetail.
	 */
	public static class ContentItem extends BaseObject {

		private static final long serialVersionUID = 1L;
		private String url;
		private String title;
		private String coverImage;

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCoverImage() {
			return coverImage;
		}

		public void setCoverImage(String coverImage) {
			this.coverImage = coverImage;
		}
	}
}
