package com.zalsarel.android.mo.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.zalsarel.android.mo.framework.MoApplication;

/**
 * String checks and number formatting. Formatted numbers are plain digits with '.' as decimal
 * point, whatever the locale, so Double.valueOf reads them back.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * True only when there is at least one string and none is null or empty.
	 */
	public static boolean isValidate(String... s) {
		if (s == null || s.length == 0) {
			return false;
		}
		for (String item : s) {
			if (item == null || item.length() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when every string is null or empty.
	 */
	public static boolean isAllEmpty(String... s) {
		if (s != null) {
			for (String item : s) {
				if (item != null && item.length() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isBlankString(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * At most two decimals, trailing zeros dropped: 65.5 gives "65.5", 165.0 gives "165".
	 */
	public static String getDoubleFormat(double v) {
		return getDoubleFormat(v, false);
	}

	/**
	 * Two decimals; fixed keeps trailing zeros ("3.50"), otherwise they are dropped ("3.5").
	 */
	public static String getDoubleFormat(double v, boolean fixed) {
		return format(v, 2, !fixed);
	}

	/**
	 * Exactly the given number of decimals, rounded half up: (850, 1) gives "850.0".
	 */
	public static String getDoubleFormat(double v, int decimals) {
		return format(v, decimals, false);
	}

	/**
	 * At most one decimal, trailing zero dropped: 170.5 gives "170.5", 165.0 gives "165".
	 */
	public static String getDoubleFormat2(double v) {
		return format(v, 1, true);
	}

	private static String format(double v, int decimals, boolean trim) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return String.valueOf(v);
		}
		BigDecimal value = new BigDecimal(Double.toString(v)).setScale(decimals, RoundingMode.HALF_UP);
		if (trim) {
			value = value.stripTrailingZeros();
			if (value.scale() < 0) {
				value = value.setScale(0);
			}
		}
		return value.toPlainString();
	}

	/**
	 * 0 for null or unparsable text; a ',' decimal separator is accepted.
	 */
	public static double parseDoubleFromString(String s) {
		if (isBlankString(s)) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String trans(int resId) {
		return MoApplication.getApplication().getString(resId);
	}

	/**
	 * "" for null.
	 */
	public static String getValidString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * fallback when s is null or empty.
	 */
	public static String getValidString(String s, String fallback) {
		return isValidate(s) ? s : fallback;
	}
}
