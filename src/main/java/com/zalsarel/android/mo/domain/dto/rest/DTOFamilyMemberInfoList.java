/*
 * Wraps a list of family members; the list is null until setFamilyMemberInfoList is called, and
 * the getter returns the same list that was set.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;

import java.util.List;

public class DTOFamilyMemberInfoList extends BaseObject {

	private static final long serialVersionUID = 1L;
	private List<DTOFamilyMember> familyMemberInfoList;
	
	public DTOFamilyMemberInfoList() {
	}
	
	public void setFamilyMemberInfoList (List<DTOFamilyMember> familyMemberInfoList){
		this.familyMemberInfoList = familyMemberInfoList;
	}
	
	public List<DTOFamilyMember> getFamilyMemberInfoList(){
		return familyMemberInfoList;
	}

}
