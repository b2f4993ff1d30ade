/*
 * Static helpers for lists and collections: they wrap arrays, take the minimum or maximum of
 * floats, test for emptiness, and match family members or devices against each other. The matching
 * helpers only read the caller's lists; listEquals works on a private copy.
 */
package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtil {
	/**
	 * The result is a fixed-size view backed by arr, so add or remove throws, and element writes
	 * show through to the array.
	 */
	public static <T> List<T> arrayToList(T[] arr) {
		return Arrays.asList(arr);
	}
	
	/**
	 * Collections.max and min throw NoSuchElementException on an empty list.
	 */
	public static Float getMaxValue(List<Float> values){
		return Collections.max(values);
	}
	
	public static Float getMinValue(List<Float> values){
		return Collections.min(values);
	}

	/**
	 * True only for a collection that is both non-null and non-empty.
	 */
	public static boolean isValidate(Collection<?> families) {
		return families == null || families.isEmpty() ? false : true;
	}
	
	/**判断两个List的大小相同且元素都相互包含*/
	public static boolean listEquals(List<DTOFamilyMember> fms,List<DTOFamilyMember> familyMembers){
		if(fms == null && familyMembers==null){
			return true;
		}else{
			if(!(fms != null && familyMembers!=null&&fms.size()==familyMembers.size())){
				return false;
			}else{
				// Each element of familyMembers consumes one equal element of fms, so duplicates
				// must occur the same number of times in both lists.
				List<DTOFamilyMember> rest = new ArrayList<DTOFamilyMember>(fms);
				for (DTOFamilyMember fm : familyMembers) {
					if(!rest.remove(fm)){
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**判断新设备的mac地址是否都在本地设备列表中*/
	public static boolean deviceEquals(List<String> localDevices, List<DTOUserDevice> newDevices){
		// Matches by btMac string. An empty newDevices gives true, and extra local entries don't
		// matter.
		for (DTOUserDevice device : newDevices) {
			if(!localDevices.contains(device.getBtMac()))
				return false;
		}
		return true;
	}

	/**查找entityId包含指定id的家庭成员下标，未找到返回-1 */
	public static int checkFamilyContains(List<DTOFamilyMember> familyMembers,String id){
		for(int i=0;i<familyMembers.size();i++){
			DTOFamilyMember fm = familyMembers.get(i);
			// This is a substring match, not equality: id "12" matches entityId "A123".
			if(fm.getEntityId().contains(id)){
				return i;
			}
		}
		return -1;
	}
}
