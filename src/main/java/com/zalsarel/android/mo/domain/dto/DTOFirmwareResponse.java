/*
 * Pairs the scale and screen firmware records that come back in one response. Either record may be
 * null.
 */
package com.zalsarel.android.mo.domain.dto;

public class DTOFirmwareResponse extends BaseObject{

	private static final long serialVersionUID = 1L;
	
	private DTOFirmware scaleFirmware;
	private DTOFirmware screenFirmware;
	
	
	public DTOFirmware getScaleFirmware() {
		return scaleFirmware;
	}


	public void setScaleFirmware(DTOFirmware scaleFirmware) {
		this.scaleFirmware = scaleFirmware;
	}


	public DTOFirmware getScreenFirmware() {
		return screenFirmware;
	}


	public void setScreenFirmware(DTOFirmware screenFirmware) {
		this.screenFirmware = screenFirmware;
	}


	/**
	 * True when scale or screen firmware is present.
	 */
	public boolean hasFirmware(){
		return scaleFirmware!=null || screenFirmware!=null;
	}
}
