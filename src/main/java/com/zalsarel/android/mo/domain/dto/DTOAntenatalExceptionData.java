/*
 * Holds a list of AntenatalRangeData and reports the antenatal data as enabled only when
 * CollectionUtil.isValidate accepts that list.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.util.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class DTOAntenatalExceptionData implements Serializable{

	private static final long serialVersionUID = 2009167771737112646L;
	
	/**
	 * Starts as an empty list rather than null; setRanges stores the caller's list itself.
	 */
	private ArrayList<AntenatalRangeData> ranges = new ArrayList<AntenatalRangeData>();

	public ArrayList<AntenatalRangeData> getRanges() {
		return ranges;
	}

	public void setRanges(ArrayList<AntenatalRangeData> ranges) {
		this.ranges = ranges;
	}
	
	public boolean isAntenatalDataEnable() {
		return CollectionUtil.isValidate(ranges);
	}
}
