/*
 * Holds a list of Information entries; the list starts empty and has no setter, so callers fill it
 * through the list that getData returns.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.Information;

import java.util.ArrayList;

public class AllMessageBean extends BaseObject {

    private static final long serialVersionUID = 1L;
    private ArrayList<Information> data = new ArrayList<Information>();

    public ArrayList<Information> getData() {
        return data;
    }
}
