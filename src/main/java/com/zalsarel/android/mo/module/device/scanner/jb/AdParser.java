/*
 * Walks a BLE advertisement payload as a series of length-type-value records and returns the first
 * manufacturer-specific record (type 0xff), or null when there is none. parseManufacturer hands
 * the bytes to parseAdData, which collects every 0xff record in payload order and skips records of
 * any other type.
 */
package com.zalsarel.android.mo.module.device.scanner.jb;

import java.util.ArrayList;

/**
 * Advertisement data parser for Android 4.3+.
 * Only the manufacturer specific data records (type 0xff) are extracted.
 */
public class AdParser  {
	/**
	 * 从扫描得到的ad中解析出第一条manufacturer数据，没有时返回null
	 */
	public static TypeManufacturerData parseManufacturer(byte[] advData) {
		ArrayList<TypeManufacturerData> list = parseAdData(advData);
		if (list == null || list.isEmpty()) {
			return null;
		}

		// parseAdData adds only non-null elements, so index 0 is the earliest 0xff record in the
		// payload.
		final TypeManufacturerData m = list.get(0);
		if (m != null) {
			return m;
		}
		return null;
	}
	
	private static ArrayList<TypeManufacturerData> parseAdData(byte[] advData) {
		int pos = 0;
		int dlen = advData.length;
		ArrayList<TypeManufacturerData> list = new ArrayList<TypeManufacturerData>();
		// At least two bytes must remain: the length byte and the type byte.
		while (pos + 1 < dlen) {
			final int bpos = pos; // keep old position
			final int blen = advData[pos++] & 0xff;
			// A zero length byte ends the walk, and so does a record whose declared length runs
			// past the array; records found before it are kept. Example: with dlen 10, bpos 6 and
			// blen 4, 6+4+1=11 exceeds 10, so the loop stops.
			if (blen == 0 || bpos + blen + 1 > dlen)
				break; // end
			final int type = advData[pos++] & 0xff;
			TypeManufacturerData element = null;
			switch (type) {
			case 0xff: // manufacturer
				// The length byte counts the type byte, so the payload starts at pos and is blen-1
				// bytes long.
				element = new TypeManufacturerData(advData, pos, blen - 1);
				break;
			}
			if (element!=null) {
				list.add(element);
			}
			// The next record is found from the saved start rather than from pos. Example: bpos 0
			// and blen 3 put the next length byte at 4.
			pos = bpos + blen + 1;
		}
		return list;
	}

}
