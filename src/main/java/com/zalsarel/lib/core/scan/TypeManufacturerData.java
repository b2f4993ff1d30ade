package com.zalsarel.lib.core.scan;

import java.util.Arrays;

/**
 * The payload of one manufacturer specific (0xFF) structure of an advertisement, company id
 * included.
 */
public class TypeManufacturerData {

	private final byte[] bytes;

	public TypeManufacturerData(byte[] data, int pos, int len) {
		this.bytes = Arrays.copyOfRange(data, pos, pos + len);
	}

	public byte[] getBytes() {
		return bytes;
	}
}
