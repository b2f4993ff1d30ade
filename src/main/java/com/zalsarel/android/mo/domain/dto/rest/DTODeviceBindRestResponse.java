/*
 * Carries a device-binding reply: the bound user device, whether Wi-Fi is configured, a click
 * count and a young-version flag.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;

public class DTODeviceBindRestResponse extends BaseObject {

  private static final long serialVersionUID = 1L;

  private DTOUserDevice userDevice;

  /**
   * Unset, this reads false and clickTimes reads 0, which matches the explicit false default on
   * isYoungVersion.
   */
  private boolean isWifiConfigured;

  private int clickTimes;
  
  private boolean isYoungVersion = false;

  public DTODeviceBindRestResponse() {
  }

  public DTOUserDevice getUserDevice() {
    return userDevice;
  }

  public void setUserDevice(DTOUserDevice userDevice) {
    this.userDevice = userDevice;
  }

  public boolean isWifiConfigured() {
    return isWifiConfigured;
  }

  /**
   * The setter name drops the "is" prefix of the field it writes, as setYoungVersion does too.
   */
  public void setWifiConfigured(boolean isWifiConfigured) {
    this.isWifiConfigured = isWifiConfigured;
  }

  public int getClickTimes() {
    return clickTimes;
  }

  public void setClickTimes(int clickTimes) {
    this.clickTimes = clickTimes;
  }

public boolean isYoungVersion() {
	return isYoungVersion;
}

public void setYoungVersion(boolean isYoungVersion) {
	this.isYoungVersion = isYoungVersion;
}

}
