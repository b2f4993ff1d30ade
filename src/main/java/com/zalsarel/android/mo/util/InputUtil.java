/*
 * Hides the soft keyboard and checks text against precompiled patterns for mobile numbers, e-mail
 * addresses and digit strings; every check returns false for null.
 */
package com.zalsarel.android.mo.util;

import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and input format checks.
 */
public final class InputUtil {

	/** Mainland China mobile number: 11 digits starting with 13-19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

	private InputUtil() {
	}

	public static void hideSoftInputFromWindow(Activity a) {
		View focus = a.getCurrentFocus();
		// With no focused view, the decor view's window token is used, so the keyboard is hidden
		// either way.
		View target = focus != null ? focus : a.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * Digits only, at least one.
	 */
	public static boolean isNumeric(String s) {
		// Unlike isMobile and isEmail this does not trim, so " 12" is false.
		return s != null && NUMERIC.matcher(s).matches();
	}
}
