/*
 * Requests a scale log entry with command 0x10 0x20 and a sequence byte, and parses the reply into
 * a ScaleLogEntity; the parser returns null when the checksum fails.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.utils.Trace;

import java.util.Arrays;

public class ScaleLogResponse extends BaseAppResponseV2 {
	
	public byte dataSequence;

	public ScaleLogResponse(byte dataSequence) {
		this.dataSequence = dataSequence;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[]{ 0x10, 0x20};
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] { dataSequence };
	}
	
	public static ScaleLogEntity parserFromRequestData(byte[] data) {
		ScaleLogEntity entity;
		boolean checkSum = BinaryUtil.checkSumForRequestData(data);
		if (checkSum) {
			// The payload starts after the six-byte prefix.
			byte[] realData = Arrays.copyOfRange(data, 6, data.length);
			// The first two payload bytes form the sequence field, but only the first is kept;
			// copyOfRange pads with zeros if the payload is shorter.
			byte[] dataSequenceBytes = Arrays.copyOfRange(realData, 0, 2);
			byte dataSequence = dataSequenceBytes[0];
			// Everything after the sequence field becomes the log text through BinaryUtil.convert.
			byte[] temp = Arrays.copyOfRange(realData, 2, realData.length);
			String content = BinaryUtil.convert(temp);
			entity = new ScaleLogEntity(dataSequence, content);
		} else {
			Trace.e("Check sum of ScaleLog cannot be validated!");
			entity = null;
		}
		return entity;
	}

}
