/*
 * Wraps the F_SEX code and maps it to a FetusGender by ordinal.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.FetusGender;

public class DTOGenderResult extends BaseObject {
	
	private static final long serialVersionUID = 1L;
	private int F_SEX;
	 
	public int getF_SEX() {
		return F_SEX;
	}

	public void setF_SEX(int f_SEX) {
		F_SEX = f_SEX;
	}
	
	public FetusGender getGender(){
		// -1 is rewritten to 2 in the field itself, so -1 selects the third constant.
		F_SEX = F_SEX==-1 ? 2 : F_SEX;
		return FetusGender.values()[F_SEX];
	}
	 
}
