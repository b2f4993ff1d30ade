/*
 * Requests version and power information with command 0x10 0x30 and an empty body, and parses the
 * reply into a VersionPowerInfo. After the six-byte prefix, the payload holds the scale hardware
 * version, software version and power, then the same three for the display, then the display MAC
 * address, and an optional Wi-Fi version.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.utils.Trace;

import java.util.Arrays;

public class VersionInfoResponse extends BaseAppResponseV2 {

	public VersionInfoResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[]{ 0x10, 0x30};
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[]{};
	}

	public static VersionPowerInfo parserFromRequestData(byte[] data) {
		VersionPowerInfo info = new VersionPowerInfo();
		boolean checkSum = BinaryUtil.checkSumForRequestData(data);
		// Replies that are too short, and replies with a failed checksum, are logged and return an
		// info object with no fields set.
		if (checkSum && data.length < 6 + 14) {
			Trace.e("Version data too short:" + BinaryUtil.byteArrayToHexString(data));
		} else if (checkSum) {
			byte[] realData = Arrays.copyOfRange(data, 6, data.length);
			info.scaleHWVersion = parserStringWithBytes(realData[0], realData[1]);
			info.scaleSWVersion = parserStringWithBytes(realData[2], realData[3],realData[4]);
			// Power values are two-byte unsigned numbers read by ScanUtils.
			info.scalePower = ScanUtils.readUnSignedValueFromByteArray(new byte[]{realData[5],realData[6]});
			
			info.displayHWVersion = parserStringWithBytes(realData[7],realData[8]);
			info.displaySWVersion = parserStringWithBytes(realData[9],realData[10],realData[11]);
			info.displayPower = ScanUtils.readUnSignedValueFromByteArray(new byte[]{realData[12],realData[13]});
			info.displayMacAddress = BinaryUtil.byteArrayToHexString(Arrays.copyOfRange(realData, 14, 20));
			// The Wi-Fi version needs payload bytes 20 and 21, so it is read only when the payload
			// is longer than 21 bytes; otherwise it is set to Unsupported.
			if(realData.length > 21){
				info.wifiVersion = parserStringWithBytes(realData[20],realData[21]);
			}else{
				info.wifiVersion = "Unsupported";
			}
		} else {
			Trace.e("CheckSum not satisfied for given data:" + BinaryUtil.byteArrayToHexString(data));
		}
		return info;
	}
	
	/**
	 * Joins the signed decimal value of each byte with no separator, e.g. bytes 1, 2, 3 give 123,
	 * and 0x80 gives -128.
	 */
	private static String parserStringWithBytes(byte ...bytes){
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.valueOf(b));
		}
		return sb.toString();
	}
}
