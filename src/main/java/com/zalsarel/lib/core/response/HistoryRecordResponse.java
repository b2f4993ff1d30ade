/*
 * Requests a history record from the scale with command 0x10 0x00 and a one-byte sequence number,
 * and parses the scale's reply into a HistoryRecord. The reply is validated by
 * BinaryUtil.checkSumForRequestData. After a six-byte prefix, the payload holds the sequence
 * number, a flag byte, voltage, timestamp, weight and impedance.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.utils.Trace;

import java.util.Arrays;

/**
 * 历史记录请求
 * 
 * @property dataSequence 数据序列号
 */
public class HistoryRecordResponse extends BaseAppResponseV2 {
	
	public byte dataSequence;

	public HistoryRecordResponse(byte dataSequence) {
		this.dataSequence = dataSequence;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[]{ 0x10, 0x00};
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] { dataSequence };
	}
	
	/**
	 * Always returns a record; if the checksum fails or the data is shorter than 18 bytes, the
	 * record is left unfilled and an error is logged.
	 */
	public static HistoryRecord parserFromRequestData(byte[] data) {
		HistoryRecord record = new HistoryRecord();
		boolean checkSum = BinaryUtil.checkSumForRequestData(data);
		if (checkSum && data.length < 6 + 12) {
			Trace.e("History record data too short:" + BinaryUtil.byteArrayToHexString(data));
		} else if (checkSum) {
			byte[] realData = Arrays.copyOfRange(data, 6, data.length);
			record.setDataSequence(realData[0]);
			byte[] scaleModeOrImpFlagByte = new byte[] { realData[1] };
			int scaleFlagInt = ScanUtils.readUnSignedValueFromByteArray(scaleModeOrImpFlagByte);
			// OR-ing in 0x100 forces a nine-digit binary string, and dropping the first digit
			// leaves eight digits with leading zeros, e.g. 5 becomes 00000101.
			String bnr = Integer.toBinaryString(((scaleFlagInt & 0xFF) | 0x100)).substring(1);
			// String digits 0 to 3 are the high nibble and give the flag; digits 4 to 7 are the
			// low nibble and give the mode.
			record.setScaleImpFlag(ScanUtils.getSubFlagValueAtIndex(bnr, 0, 1, 2, 3));
			record.setScaleMode(ScanUtils.getSubFlagValueAtIndex(bnr, 4, 5, 6, 7));
			byte[] voltageByte = new byte[] { realData[2], realData[3] };
			record.setScalePower(ScanUtils.readUnSignedValueFromByteArray(voltageByte));
			// Multi-byte fields keep payload order and are read as unsigned values by ScanUtils.
			byte[] timeStampByte = new byte[] { realData[4], realData[5], realData[6], realData[7] };
			record.setUtcTimeStamp(ScanUtils.readUnSignedValueFromByteArray(timeStampByte));
			byte[] weightByte = new byte[] { realData[8], realData[9] };
			record.setWeight(ScanUtils.readUnSignedValueFromByteArray(weightByte));
			byte[] impedianceByte = new byte[] { realData[10], realData[11] };
			record.setImpediance(ScanUtils.readUnSignedValueFromByteArray(impedianceByte));
		} else {
			Trace.e("CheckSum not satisfied for given data:" + BinaryUtil.byteArrayToHexString(data));
		}
		return record;
	}
}
