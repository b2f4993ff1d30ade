/*
 * Serializable holder for one request to a scale: a target address, a command type, per-command
 * parameters (Wi-Fi credentials, display settings, auto-zero flag, hardware and software versions,
 * M2 configuration) and a retry counter. matchTarget compares the target address without regard to
 * case. shouldProceedRetry checks the counter, which is raised through setRetryTimes, against a
 * fixed limit.
 */
package com.zalsarel.lib.core;

import com.zalsarel.lib.core.entity.DisplayConfig;
import com.zalsarel.lib.core.entity.M2ScaleConfiguration;
import com.zalsarel.lib.core.response.BaseAppResponseV2;

import java.io.Serializable;

public class ConnectRequestInfo implements Serializable {
    private static final int FIXED_RETRY_TIMES = 5;
    private static final long serialVersionUID = 1L;
    
    private String mTargetDevice;
    /**
     * Starts at 0; nothing in this class increments it.
     */
    private int mRetryTimes = 0;
    private BaseAppResponseV2.ResponseCommandType mCommandType;
    /**
     * Two slots: index 0 is the SSID and index 1 is the password, both filled by setWifiParameter.
     */
    private String[] mWifiParameter = new String[2];
    private DisplayConfig mDisplayConfigParameter;
    private boolean autoZero;
    private int hwVersion;
    private byte[] swVersion;

    private M2ScaleConfiguration m2ScaleConfiguration;
    
    public ConnectRequestInfo(){
    }
    
    public ConnectRequestInfo(String targetScaleAddress ,BaseAppResponseV2.ResponseCommandType responseCommandType){
        mTargetDevice = targetScaleAddress;
        mCommandType = responseCommandType;
    }
    
    public int getRetryTimes() {
        return mRetryTimes;
    }
    public String getTargetDevice() {
        return mTargetDevice;
    }
    public BaseAppResponseV2.ResponseCommandType getCommandType() {
        return mCommandType;
    }

    public String[] getWifiParameter() {
        // Returns the internal array itself, so writes by a caller change this request.
        return mWifiParameter;
    }

	public DisplayConfig getDisplayConfigParameter() {
		return mDisplayConfigParameter;
	}

	public void setRetryTimes(int retryTimes) {
        mRetryTimes = retryTimes;
    }
    public void setTargetDevice(String targetDevice) {
        mTargetDevice = targetDevice;
    }
    public void setCommandType(BaseAppResponseV2.ResponseCommandType commandType) {
        mCommandType = commandType;
    }
    public void setWifiParameter(String ssid,String password) {
        mWifiParameter[0] = ssid;
        mWifiParameter[1] = password;
    }
    public void setAutoZeroParameter(boolean autoZero){
    	this.autoZero = autoZero;
    }
    public boolean isAutoZero(){
    	return this.autoZero;
    }
    public void setHwVersion(int hwVersion) {
        this.hwVersion = hwVersion;
    }
    public int getHwVersion() {
        return hwVersion;
    }
    public void setSwVersion(byte[] swVersion) {
        this.swVersion = swVersion;
    }
    public byte[] getSwVersion() {
        return swVersion;
    }
	public void setDisplayConfigParameter(DisplayConfig displayConfig) {
		mDisplayConfigParameter = displayConfig;
	}
	
	public boolean matchTarget(String scaleAddress){
	    // A null target never matches; letter case is ignored, so "aa:bb" matches "AA:BB".
	    return (mTargetDevice != null && mTargetDevice.equalsIgnoreCase(scaleAddress));
	}
	
    public boolean shouldProceedRetry(){
        // Values 0 through 5 return true, and 6 is the first value that stops retries.
        return mRetryTimes <= FIXED_RETRY_TIMES;
    }

    public void setM2ScaleConfiguration(M2ScaleConfiguration m2ScaleConfiguration) {
        this.m2ScaleConfiguration = m2ScaleConfiguration;
    }
    
    public M2ScaleConfiguration getM2ScaleConfiguration() {
        return m2ScaleConfiguration;
    }
}
