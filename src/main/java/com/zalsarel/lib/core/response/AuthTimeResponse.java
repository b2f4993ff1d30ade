/*
 * Builds the outgoing time message: command 0x10 0x10 with a four-byte body holding the current
 * Unix time in seconds.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.utils.ByteConvert;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * 当权威设备定时将当前的时间发送给秤
 * 
 * 
 */
public class AuthTimeResponse extends BaseAppResponseV2 {
	
	/**
	 * The whole message is built here, so the timestamp is fixed when the object is constructed,
	 * not when it is sent.
	 */
	public AuthTimeResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[]{0x10, 0x10};
	}

	@Override
	public byte[] getRealDataBody()  {
		return createTimeData();
	}
	
	private byte[] createTimeData(){
		ByteBuffer mBuffer = ByteBuffer.allocate(4);
		int time = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
		mBuffer.put(ByteConvert.intToBytes(time));
		return mBuffer.array();
	}
}
