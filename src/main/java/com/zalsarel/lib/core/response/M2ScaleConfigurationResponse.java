/*
 * Builds the M2 scale configuration message with command 0x91 0x10 and an empty data body, so the
 * message holds only the header, checksum, command ID and a zero length.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.entity.M2ScaleConfiguration;

/**
 * M2秤ResponseId：0x91 0x10 推送配置到秤
 * 
 */
public class M2ScaleConfigurationResponse extends BaseAppResponseV2 {

	private M2ScaleConfiguration mWifiConfig;

	public M2ScaleConfigurationResponse(M2ScaleConfiguration mWifiConfig) {
		this.mWifiConfig = mWifiConfig;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x91, (byte) 0x10 };
	}

	@Override
	public byte[] getRealDataBody() {
		byte[] dataBody = new byte[] {};
		return dataBody;
	}

}
