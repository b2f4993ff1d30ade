package com.zalsarel.lib.core.scan.parser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers of the scale protocol: hex text, frame joining and the 2-byte checksum that leads
 * every content body (see BaseAppResponseV2.getResponseBody).
 */
public class BinaryUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Upper-case hex with no separators, e.g. {0x01, 0x2C} gives "012C".
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Hex bytes separated by spaces, for the connection log.
	 */
	public static String byteArrayToString(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * a followed by b; a may be null, then the result is a copy of b.
	 */
	public static byte[] combineArrays(byte[] a, byte[] b) {
		if (a == null) {
			return Arrays.copyOf(b, b.length);
		}
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * The unsigned sum of the first len bytes, kept to 16 bits, high byte first.
	 */
	public static byte[] checkSum(byte[] arr, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += arr[i] & 0xFF;
		}
		return new byte[] { (byte) ((sum >> 8) & 0xFF), (byte) (sum & 0xFF) };
	}

	/**
	 * A content body starts with the checksum of the bytes after it.
	 */
	public static boolean checkSumForRequestData(byte[] contentBody) {
		if (contentBody == null || contentBody.length < 2) {
			return false;
		}
		byte[] rest = Arrays.copyOfRange(contentBody, 2, contentBody.length);
		byte[] sum = checkSum(rest, rest.length);
		return sum[0] == contentBody[0] && sum[1] == contentBody[1];
	}

	/**
	 * The bytes as ASCII text, up to the first zero byte.
	 */
	public static String convert(byte[] bytes) {
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, StandardCharsets.US_ASCII);
	}

	/**
	 * A legacy 20-byte history record as hex text: the lowest bit of byte 17 marks the last record.
	 */
	public static boolean parserIsLastHistoryFromAscIIData(String hex) {
		int flag = Integer.parseInt(hex.substring(34, 36), 16);
		return (flag & 0x01) == 1;
	}
}
