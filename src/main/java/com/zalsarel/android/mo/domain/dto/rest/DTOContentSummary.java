/*
 * Groups content of one content type into categories, general items and course items. The type and
 * all three lists start null and are filled only through the setters.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.ContentType;

import java.util.List;

/**
 * 
 * Lists the different content types in a summary manner. Note: course items are held separately.
 * 
 */
public class DTOContentSummary extends BaseObject {

    private static final long serialVersionUID = 1L;
    private ContentType contentType;
    private List<DTOContentCategory> categories;
    private List<DTOContentItem> items;
    private List<DTOContentItem> courseItems;

    public ContentType getContentType() {
        return contentType;
    }

    public List<DTOContentCategory> getCategories() {
        return categories;
    }

    public List<DTOContentItem> getItems() {
        return items;
    }

    public List<DTOContentItem> getCourseItems() {
        return courseItems;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setCategories(List<DTOContentCategory> categories) {
        this.categories = categories;
    }

    public void setItems(List<DTOContentItem> items) {
        this.items = items;
    }

    public void setCourseItems(List<DTOContentItem> courseItems) {
        this.courseItems = courseItems;
    }

    /**
     * As a static nested class, a category can be built without a summary instance. The
     * no-argument constructor leaves id and name null, and the two-argument one sets both.
     */
    public static class DTOContentCategory extends BaseObject {

        private static final long serialVersionUID = 1L;
        private String id;
        private String name;

        public DTOContentCategory() {
        }

        public DTOContentCategory(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

}
