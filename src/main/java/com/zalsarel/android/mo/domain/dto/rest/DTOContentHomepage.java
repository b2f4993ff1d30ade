package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;

import java.util.List;

/**
 * The content library's front page: the series shown on top, the hot items, and whether a course
 * tab exists.
 */
public class DTOContentHomepage extends BaseObject {

    private static final long serialVersionUID = 1L;
    private List<DTOContentSeries> topics;
    private List<DTOContentItem> hotItems;
    private boolean hasCourse;

    public List<DTOContentSeries> getTopics() {
        return topics;
    }

    public List<DTOContentItem> getHotItems() {
        return hotItems;
    }

    public boolean isHasCourse() {
        return hasCourse;
    }

    /**
     * A series of content items; coverImage is the list banner, coverImage2 the series page's.
     */
    public static class DTOContentSeries extends BaseObject {

        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String description;
        private String coverImage;
        private String coverImage2;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getCoverImage2() {
            return coverImage2;
        }
    }
}
