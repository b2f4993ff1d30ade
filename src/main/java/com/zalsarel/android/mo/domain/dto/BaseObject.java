/*
 * Serializable root class for the DTOs; toString keeps Object's default output.
 */
package com.zalsarel.android.mo.domain.dto;

import java.io.Serializable;

public class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return super.toString();
    }
}
