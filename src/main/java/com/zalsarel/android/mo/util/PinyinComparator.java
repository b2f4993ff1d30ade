/*
 * Orders city items by pinyin name with String.compareTo, which compares UTF-16 code units and is
 * case-sensitive.
 */
package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.dto.DTOCityItem;

import java.util.Comparator;

/**
 * Compares city items by their pinyin name
 */
public class PinyinComparator implements Comparator<DTOCityItem> {
    @Override
    public int compare(DTOCityItem item1, DTOCityItem item2) {
        return item1.getNamePy().compareTo(item2.getNamePy());
    }
}
