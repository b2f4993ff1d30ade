package com.zalsarel.android.mo.util;

import java.util.UUID;

/**
 * Ids and the QR codes that carry them: a device code is DEVICE_QR_PREFIX + serial number, a
 * family member code is FAMILY_MEMBER_QR_PREFIX + user id.
 */
public final class IDHelper {

	public static final String DEVICE_QR_PREFIX = "mo://device/";

	public static final String FAMILY_MEMBER_QR_PREFIX = "mo://member/";

	private IDHelper() {
	}

	public static boolean isDeviceQRCode(String url) {
		return payload(url, DEVICE_QR_PREFIX) != null;
	}

	/**
	 * null when url is not a device code.
	 */
	public static String parserSerialNumber(String url) {
		return payload(url, DEVICE_QR_PREFIX);
	}

	public static boolean isFamilyMemberQRCode(String url) {
		return payload(url, FAMILY_MEMBER_QR_PREFIX) != null;
	}

	/**
	 * null when url is not a family member code.
	 */
	public static String parserUserId(String url) {
		return payload(url, FAMILY_MEMBER_QR_PREFIX);
	}

	private static String payload(String url, String prefix) {
		if (url == null) {
			return null;
		}
		String s = url.trim();
		if (!s.regionMatches(true, 0, prefix, 0, prefix.length())) {
			return null;
		}
		s = s.substring(prefix.length());
		return s.length() == 0 || s.indexOf('/') >= 0 ? null : s;
	}

	public static String generateNew() {
		return UUID.randomUUID().toString();
	}

	/**
	 * "x.y.z" to one byte per part; throws NumberFormatException on other text.
	 */
	public static byte[] parserFromSWVersion(String version) {
		String[] parts = version.trim().split("\\.");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			int v = Integer.parseInt(parts[i]);
			if (v < 0 || v > 255) {
				throw new NumberFormatException("version part out of range: " + parts[i]);
			}
			bytes[i] = (byte) v;
		}
		return bytes;
	}
}
