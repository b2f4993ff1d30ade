package com.zalsarel.android.mo.domain.dto;

/**
 * A range that the server flags in submitted antenatal data; the app only checks whether any
 * exist.
 */
public class AntenatalRangeData extends BaseObject {

	private static final long serialVersionUID = 1L;
}
