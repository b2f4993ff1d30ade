package com.zalsarel.android.mo.module.device.dfu.screen;

/**
 * 16-bit values split into and built from bytes, and hex text for the OTA log.
 */
public class Conversion {

	public static byte loUint16(short v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(short v) {
		return (byte) ((v >> 8) & 0xFF);
	}

	public static short buildUint16(byte hi, byte lo) {
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	/**
	 * The first len bytes as upper-case hex separated by spaces.
	 */
	public static String BytetohexString(byte[] b, int len) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b[i]));
		}
		return sb.toString();
	}
}
