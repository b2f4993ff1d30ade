package com.zalsarel.android.mo.domain.dto;

/**
 * Reply of the deprecated data point query; the app reads nothing from it.
 */
public class DTODataPointsRestResponse extends BaseObject {

	private static final long serialVersionUID = 1L;
}
