/*
 * Holds a list of content items tagged with a content type and a category id; every field is null
 * until its setter runs.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.ContentType;

import java.util.List;

public class DTOPagingContent extends BaseObject {

    private static final long serialVersionUID = 1L;
    private ContentType contentType;
    private String categoryId;
    /**
     * The list passed to setItems is kept as is, so later changes to it show through getItems.
     */
    private List<DTOContentItem> items;

    public ContentType getContentType() {
        return contentType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<DTOContentItem> getItems() {
        return items;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setItems(List<DTOContentItem> items) {
        this.items = items;
    }

}
