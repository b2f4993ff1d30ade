/*
 * Sets each city's upper-case initial from the first character of its pinyin name; null or empty
 * lists are skipped, while an empty name throws.
 */
package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.dto.DTOCityItem;

import java.util.List;

public class CommonCityPinyinUtils {
	public static void handleLetterToUpper(List<DTOCityItem> data){
		if(CollectionUtil.isValidate(data)){
			for(DTOCityItem bean:data){
				String sortStr = bean.getNamePy();
				char firstChar = sortStr.toUpperCase().charAt(0);
				bean.setUpperCase(new String(new char [] { firstChar }));
			}
		}
	}
}
