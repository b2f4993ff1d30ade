/*
 * Read-only holder of one content library entry. Every field has only a getter, so values come
 * solely from deserialization and stay null when the reply omits them.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.ContentType;

/**
 * An entry of the content library; video is set for course items only.
 */
public class DTOContentItem extends BaseObject {

    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * Its constant names line up with DTODocument.DocumentType, which converts items by name, so
     * renaming a constant here breaks that match.
     */
    private ContentType type;
    private String title;
    private String subtitle;
    private String coverImage;
    private String video;

    public String getId() {
        return id;
    }

    public ContentType getType() {
        return type;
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

    public String getVideo() {
        return video;
    }
}
