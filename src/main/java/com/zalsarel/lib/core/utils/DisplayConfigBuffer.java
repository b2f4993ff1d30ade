package com.zalsarel.lib.core.utils;

import java.nio.ByteBuffer;

/**
 * Fixed-size buffer for the display configuration; numbers are written high byte first, like
 * ByteConvert.
 */
public class DisplayConfigBuffer {

	private final ByteBuffer buffer;

	public DisplayConfigBuffer(int capacity) {
		buffer = ByteBuffer.allocate(capacity);
	}

	public void putByte(byte value) {
		buffer.put(value);
	}

	public void putShort(short value) {
		buffer.putShort(value);
	}

	public void putInt(int value) {
		buffer.putInt(value);
	}

	public byte[] getBytes() {
		return buffer.array();
	}
}
