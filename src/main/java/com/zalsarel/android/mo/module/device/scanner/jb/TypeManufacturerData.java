package com.zalsarel.android.mo.module.device.scanner.jb;

import java.util.Arrays;

/**
 * The data of one manufacturer specific (0xFF) structure of an advertisement, after its 2-byte
 * company id, as ScanRecord.getManufacturerSpecificData gives it to the other scanners.
 */
public class TypeManufacturerData {

	private final byte[] bytes;

	public TypeManufacturerData(byte[] data, int pos, int len) {
		this.bytes = Arrays.copyOfRange(data, pos + 2, pos + len);
	}

	public byte[] getBytes() {
		return bytes;
	}
}
