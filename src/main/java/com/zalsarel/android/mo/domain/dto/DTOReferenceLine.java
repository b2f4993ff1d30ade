/*
 * Pairs a gender with one DTOLinePointData series, giving a reference line per gender; both fields
 * are plain accessors that may stay null until set.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;

/**
 * 描述：参考线对象
 */
public class DTOReferenceLine extends BaseObject {

    private static final long serialVersionUID = 1L;

    private DTOUserProfile.Gender gender;
    private DTOLinePointData data;

    public DTOUserProfile.Gender getGender() {
        return gender;
    }

    public void setGender(DTOUserProfile.Gender gender) {
        this.gender = gender;
    }

    public DTOLinePointData getData() {
        return data;
    }

    public void setData(DTOLinePointData data) {
        this.data = data;
    }

}
