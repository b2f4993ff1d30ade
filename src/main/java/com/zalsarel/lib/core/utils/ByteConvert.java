package com.zalsarel.lib.core.utils;

/**
 * Numbers to bytes for the frames sent to the scale: high byte first, as the scale's own frames
 * carry their numbers (see HistoryRecordResponse).
 */
public class ByteConvert {

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
