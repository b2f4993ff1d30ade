/*
 * Wraps a list of user path entries, each typed as knowledge, recipe, weight or moment, with a
 * cover image, title, images, weights, health status and time. Each entry maps its type to a
 * row-type number and an icon resource. It formats its time and weight for display through
 * TimeUtil and TextUtil.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DTOUserPathResponse extends BaseObject {

    private static final long serialVersionUID = 1L;
    private List<DTOUserPath> data;

    public void setData(List<DTOUserPath> data) {
        this.data = data;
    }

    public List<DTOUserPath> getData() {
        return data;
    }

    /**
     * Order matters because getItemRowType uses the ordinal: KNOWLEDGE is 0, RECIPE 1, WEIGHT 2
     * and MOMENT 3. Reordering or inserting constants changes every row type.
     */
    public enum PathType {
        KNOWLEDGE, RECIPE, WEIGHT, MOMENT
    }

    /**
     * As a non-static inner class, each entry belongs to an enclosing response instance.
     */
    public class DTOUserPath extends BaseObject {

        private static final long serialVersionUID = -1112355946993684417L;
        private String id;
        /**
         * Defaults to WEIGHT; setting it to null makes getItemRowType and getTypeDrawable throw
         * NullPointerException.
         */
        private PathType userPathType = PathType.WEIGHT;

        public int getItemRowType() {
            return userPathType.ordinal();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public PathType getUserPathType() {
            return userPathType;
        }

        public void setUserPathType(PathType userPathType) {
            this.userPathType = userPathType;
        }

        private String coverImage;

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        private ArrayList<String> images;

        public ArrayList<String> getImages() {
            return images;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        private double weight;

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        private double fetalWeight;

        public double getFetalWeight() {
            return fetalWeight;
        }

        public void setFetalWeight(double fetalWeight) {
            this.fetalWeight = fetalWeight;
        }

        private HealthStatus healthStatus;

        public HealthStatus getHealthStatus() {
            return healthStatus;
        }

        public void setHealthStatus(HealthStatus healthStatus) {
            this.healthStatus = healthStatus;
        }

        private long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public final String getDateTitle(boolean newline) {
            // Delegates to TimeUtil and passes the newline flag through unchanged.
            String returnValue = TimeUtil.parseAccureTimeDescription(time, newline);
            return returnValue;
        }

        public final int getTypeDrawable() {
            int returnValue;

            switch (userPathType) {
                case KNOWLEDGE:
                    returnValue = R.drawable.icon_path_type_tips;
                    break;

                case RECIPE:
                    returnValue = R.drawable.icon_path_type_recipe;
                    break;
                // WEIGHT and MOMENT both fall through to the weight icon.
                default:
                    returnValue = R.drawable.icon_path_type_weight;
                    break;

            }

            return returnValue;
        }

        public String getDisplayedWeight(String weightUnit) {
            StringBuilder sb = new StringBuilder();
            // The stored weight is divided by 1000 before formatting, so 3500 becomes 3.5, and the
            // unit text from getValidString is appended directly after it.
            sb.append(TextUtil.getDoubleFormat((weight / 1000)));
            sb.append(TextUtil.getValidString(weightUnit));
            return sb.toString();
        }
    }
}
