/*
 * Walks a raw advertising record as a chain of length-prefixed structures and returns the first
 * manufacturer-specific one (type 0xFF), or null if there is none.
 */
package com.zalsarel.lib.core.scan;

import java.util.ArrayList;

class AdParser {

	public static TypeManufacturerData parseManufacturer(byte[] data) {
		ArrayList<TypeManufacturerData> manufacturerDatas = parseAdData(data);
		if (manufacturerDatas != null && !manufacturerDatas.isEmpty()) {
			TypeManufacturerData first = manufacturerDatas.get(0);
			if (first != null) {
				return first;
			}
		}
		return null;
    }
	
	private static ArrayList<TypeManufacturerData> parseAdData(byte[] data) {

		int pos = 0;
		int dlen = data.length;
		ArrayList<TypeManufacturerData> ld = new ArrayList<TypeManufacturerData>();

		while (pos + 1 < dlen) {
			int bpos = pos;
			int blen = (data[pos++] & 0xff);

			// Example: the bytes 03 FF AA BB give length 3, type 0xFF and a two-byte payload at
			// offset 2. A zero length, or a length that runs past the array, ends parsing.
			if (blen == 0 || bpos + 1 + blen > dlen)
				break;
			int btype = data[pos++] & 0xff;
			bpos += 2;
			blen--;

			TypeManufacturerData e = null;
			switch (btype) {
			case 0xFF: // manufacturer specific data
				e = new TypeManufacturerData(data, bpos, blen);
				break;
			}
			if (e != null) {
				ld.add(e);
			}

			pos = bpos + blen;
		}
		return ld;
	}
}
