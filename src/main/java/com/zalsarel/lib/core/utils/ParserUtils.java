package com.zalsarel.lib.core.utils;

import android.bluetooth.BluetoothGattDescriptor;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;

/**
 * Text of GATT values for the connection log.
 */
public class ParserUtils {

	/**
	 * The descriptor's value as spaced hex bytes, e.g. "01 00" for enabled notifications.
	 */
	public static String parse(BluetoothGattDescriptor descriptor) {
		return BinaryUtil.byteArrayToString(descriptor.getValue());
	}
}
