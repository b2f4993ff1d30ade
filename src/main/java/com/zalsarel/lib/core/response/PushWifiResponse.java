/*
 * Builds the Wi-Fi push message with command 0x90 0x00; its data body is a length byte and the
 * SSID bytes, followed by a length byte and the password bytes.
 */
package com.zalsarel.lib.core.response;

import java.nio.ByteBuffer;

/**
 * ResponseId：0x90 0x00 推送WiFi配置到秤
 * 
 */
public class PushWifiResponse extends BaseAppResponseV2 {

  private String mSsid;
  private String mPassword;

  public PushWifiResponse(String ssid, String password) {
    this.mSsid = ssid;
    this.mPassword = password;
    initializeAuthResponse();
  }

  @Override
  public byte[] getResponseCommandId() {
    return new byte[] { (byte) 0x90, 0x00 };
  }

  @Override
  public byte[] getRealDataBody() {
    return parseDataResponseBody(this.mSsid, this.mPassword);
  }

  /**
   * getBytes uses the default charset, so multibyte characters count more than once; for example,
   * SSID net and password 12345 give 1+3+1+5 = 10 bytes, and a null string throws.
   */
  private final byte[] parseDataResponseBody(String ssid, String password) {
    int dataCapacity = 1 + ssid.getBytes().length + 1 + password.getBytes().length;
    ByteBuffer dataBuffer = ByteBuffer.allocate(dataCapacity);
    dataBuffer.put((byte) ssid.getBytes().length);
    dataBuffer.put(ssid.getBytes());
    dataBuffer.put((byte) password.getBytes().length);
    dataBuffer.put(password.getBytes());
    return dataBuffer.array();
  }

}
