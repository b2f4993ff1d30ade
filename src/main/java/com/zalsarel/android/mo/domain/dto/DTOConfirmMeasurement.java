package com.zalsarel.android.mo.domain.dto;

/**
 * Reply to confirming a pending measurement; the app reads nothing from it.
 */
public class DTOConfirmMeasurement extends BaseObject {

	private static final long serialVersionUID = 1L;
}
