/*
 * Base for the messages the app sends to the scale. A subclass supplies a command ID and a data
 * body, and initializeAuthResponse wraps them into one byte array: an eight-byte header, then a
 * checksum, the command ID, a zero byte, a one-byte length and the data. The result is handed out
 * in 20-byte frames through hasMoreFrame and getNextFrame, which share the frame counter. Subclass
 * constructors must set their own fields before calling initializeAuthResponse, because it calls
 * the abstract getters.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.utils.Trace;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class BaseAppResponseV2 {
	
	private int currentFrame = 0;
	private int totalFrames;
	private byte[] mtotalResponseBody;
	
	public enum ResponseCommandType{
		request_config_wifi,
		request_config_display,
		request_scale_FOA,
		request_history_data,
		request_pull_version_power,
		request_scale_reset,
		request_display_FOA,
		request_scale_log,
		request_scale_clear,
		request_M2_scale_wifi,
		request_M2_scale_config,
		request_M2_scale_upgradeWifi,
		request_M2_scale_upgradeBLE
	}
	
	protected final void initializeAuthResponse(){
		byte[] body = getResponseBody();
		// The length written into the header counts the eight header bytes as well as the
		// checksummed body.
		int mTotalContentLength = body.length + 8;
		byte[] header = getResponseHeaderWithLength(mTotalContentLength);
		this.mtotalResponseBody = BinaryUtil.combineArrays(header, body);
		// For example, a 45-byte message gives 2 full frames plus 5 leftover bytes, so 3 frames.
		this.totalFrames = parserTotalFrame(mTotalContentLength);
	}
	
	public final byte[] getResponseBody() {
		byte[] commandId = getResponseCommandId();
		byte[] dataBody = getRealDataBody();
		ByteBuffer byteSumBody = ByteBuffer.allocate(4 + dataBody.length);
		byteSumBody.put(commandId);
		byteSumBody.put((byte) 0);
		byteSumBody.put((byte)dataBody.length); //比较每段Data Body的长度，最后数组的最大长度为0xFF
		byteSumBody.put(dataBody);
		byte[] array = byteSumBody.array();
		// The checksum covers the command ID, length and data, and is placed in front of them.
		byte[] checkSum = BinaryUtil.checkSum(array, array.length);
		ByteBuffer contentBuffer = ByteBuffer.allocate(array.length + checkSum.length);
		contentBuffer.put(checkSum);
		contentBuffer.put(array);
		return contentBuffer.array();
	}
	
	public final byte[] getResponseHeaderWithLength(int mTotalLength){
		Trace.w("App push response lenght: " + mTotalLength);
		String s = Integer.toHexString(mTotalLength);
		byte[] header = new byte[8];
		header[0] = (byte) 0xFE;
		header[1] = 0x01;
		// Byte.parseByte reads the hex text as a signed value, so a total length above 0x7F throws
		// NumberFormatException; header bytes 2, 6 and 7 stay zero.
		header[3] = Byte.parseByte(s,16);
		header[4] = 0x75;
		header[5] = 0x31;
		return header;
	}
	
    private static int parserTotalFrame(int length) {
        int mod = length % 20;
        int totalFrame = length / 20 + ((mod > 0) ? 1 : 0);
        return totalFrame;
    }
    
    public final boolean hasMoreFrame(){
    	return currentFrame < totalFrames;
    }
    
    public final byte[] getTotalResponseBody(){
    	return mtotalResponseBody;
    }
    
    /**
     * Advances the counter before copying, so frame n covers bytes (n-1)*20 up to n*20, with the
     * last frame cut at the array end; call hasMoreFrame first, because a start past the end makes
     * copyOfRange throw.
     */
    public final byte[] getNextFrame(){
    	currentFrame++;
    	int start = (currentFrame-1)*20;
        int fullEnd = (currentFrame)*20;
        int bodyLength = mtotalResponseBody.length;
        byte[] result = Arrays.copyOfRange(mtotalResponseBody, start, Math.min(fullEnd, bodyLength));
        return result;
    }
	
    /**
     * The Unique Command ID decided by the request context
     */
	public abstract byte[] getResponseCommandId();
	
	/**
	 * The data generated from the phone
	 * 
	 */
	public abstract byte[] getRealDataBody();
}
