/*
 * Wraps the native library loaded in the static block, so the library must be present when the
 * class first loads. toIntegerArray boxes each value of the native encoding, keeping its order and
 * length.
 */
package com.midenor.fc.wrapper;

/**
 * 对so文件的调用
 */
public class InterfaceNative {
	public InterfaceNative() {
	}

	/**
	 * SmartLink编码
	 */
	public native int[] SmartLinkEncode(byte[] data);

	/**
	 * 获取数据传送时检验码
	 */
	public native byte CalCrcBytes(byte[] data);

	/**
	 * 对数据进行SmartLink编码，并将结果转换为Integer数组
	 */
	public final Integer[] toIntegerArray(byte[] data) {
		int[] encoded = SmartLinkEncode(data);
		
		Integer[] result = new Integer[encoded.length];
		
		int j = 0;
		int i = 0;
		int k = encoded.length;

		while (j < k) {
			result[i] = Integer.valueOf(encoded[j]);

			j++;
			i++;
		}

		return result;
	}

	static {
		System.loadLibrary("ez1101-jni");
	}
}
