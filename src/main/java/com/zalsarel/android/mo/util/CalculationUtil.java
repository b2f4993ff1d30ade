package com.zalsarel.android.mo.util;

/**
 * Body index calculations.
 */
public final class CalculationUtil {

	private CalculationUtil() {
	}

	/**
	 * BMI = kg / m²; 0 when the height (metres) is unknown.
	 */
	public static double calBmiValue(double weightKg, double heightM) {
		return heightM > 0 ? weightKg / (heightM * heightM) : 0;
	}
}
