package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;

/**
 * A recommended document of the home list. The list also holds date headers, which have only a
 * time (a day number) and no id.
 */
public class DTODocument extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Names match ContentType's, since content items are turned into these by name.
     */
    public static enum DocumentType {
        RECOMMEND, RECIPE, KNOWLEDGE, COURSE
    }

    private String id;
    private DocumentType type;
    private long time;
    private String title;
    private String subtitle;
    private String coverImage;

    public String getId() {
        return id;
    }

    public DocumentType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCoverImage() {
        return coverImage;
    }
}
