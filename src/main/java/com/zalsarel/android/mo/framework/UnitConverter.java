/*
 * Converts between stored metric values (kg, cm) and the values shown in the user's chosen unit.
 * It reads GlobalSettings.isUnitImperial on every call. Weight uses 2.2046 lb per kg; height uses
 * 0.3937 in per cm, and 2.54 cm per in going back.
 */
package com.zalsarel.android.mo.framework;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.TextUtil;

public class UnitConverter {

	private UnitConverter() {

	}

	public static String toDisplayedWeight(double originValueInKg) {
		String doubleFormat;
		if (GlobalSettings.isUnitImperial()) {
			// For example, 70 kg becomes 154.322 lb before formatting to 2 decimals.
			double lb = originValueInKg * 2.2046;
			doubleFormat = TextUtil.getDoubleFormat(lb, 2);
		} else {
			doubleFormat = TextUtil.getDoubleFormat(originValueInKg, 2);
		}
		return doubleFormat;
	}

	public static double getConvertedWeight(double originValueInKg) {
		return GlobalSettings.isUnitImperial() ? originValueInKg * 2.2046
				: originValueInKg;
	}

	public static int getWeightUnit() {
		return GlobalSettings.isUnitImperial() ? R.string.unit_lb
				: R.string.unit_kg;
	}

	public static double toRealWeightValue(double displayedValue) {
		return GlobalSettings.isUnitImperial() ? displayedValue / 2.2046
				: displayedValue;
	}

	/**
	 * Imperial fills index 0 with feet and index 1 with the remaining inches; metric fills only
	 * index 0. For example, 175 cm gives 68.8975 in, which splits into 5 ft and 8.8975 in.
	 */
	public static String[] toDisplayedHeight(double valueInCM) {
		String[] array = new String[2];
		if (GlobalSettings.isUnitImperial()) {
			double in = valueInCM * 0.3937;
			int ft = (int) (in / 12);
			if (ft > 0) {
				in = in - (ft * 12);
			}
			array[0] = ft + "";
			array[1] = TextUtil.getDoubleFormat(in, 2);
		} else {
			array[0] = TextUtil.getDoubleFormat(valueInCM, 2);
		}
		return array;
	}

	public static String toDisplayedHeightForIn(double valueInCM) {
		String s;
		if (GlobalSettings.isUnitImperial()) {
			// Adding 0.5 before the cast rounds to the nearest inch: 175 cm gives 68.8975 + 0.5 =
			// 69.3975, which becomes 69.
			int in = (int) (valueInCM * 0.3937 + 0.5f);
			s = in + "";
		} else {
			s = TextUtil.getDoubleFormat(valueInCM, 1);
		}
		return s;
	}

	/**
	 * Treats an imperial input as total inches, not feet.
	 */
	public static double toRealHeightValue(double diplayedValue) {
		return GlobalSettings.isUnitImperial() ? diplayedValue * 2.54
				: diplayedValue;
	}

	
	
	/**
	 * Converts only when the global setting is on and the unit is metric; otherwise the value is
	 * returned unchanged.
	 */
	public static double fromInToCm(double value) {
		return GlobalSettings.isGlobal() && !GlobalSettings.isUnitImperial() ?  value * 2.54 : value;
	}
	
	public static double fromLbToKg(double value) {
		return GlobalSettings.isGlobal() && !GlobalSettings.isUnitImperial() ? value / 2.2046 : value;
	}
}
