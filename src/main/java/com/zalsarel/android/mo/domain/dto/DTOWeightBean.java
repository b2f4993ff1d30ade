/*
 * Pairs a history time with weight strings; the constructor starts the list empty rather than
 * null.
 */
package com.zalsarel.android.mo.domain.dto;

import java.util.ArrayList;

public class DTOWeightBean {
	public long historyTime;
	public ArrayList<String> weights;

	public DTOWeightBean() {
		weights = new ArrayList<String>();
	}
}
