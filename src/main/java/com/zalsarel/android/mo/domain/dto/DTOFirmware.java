/*
 * Holds a BAT value and a BTSW version object, and checks from that version whether the hardware
 * qualifies for display.
 */
package com.zalsarel.android.mo.domain.dto;

public class DTOFirmware extends BaseObject{
	
	private static final long serialVersionUID = 1L;
	private int BAT;
	private DTOFirmwareVersion BTSW;
	public int getBAT() {
		return BAT;
	}
	public void setBAT(int bAT) {
		BAT = bAT;
	}
	public DTOFirmwareVersion getBTSW() {
		return BTSW;
	}
	public void setBTSW(DTOFirmwareVersion bTSW) {
		BTSW = bTSW;
	}
	
	public boolean isHardwareVersionSatiesfiedForDisplay(){
		boolean result = true;
		try {
			// Gives false when BTSW or its file1 is missing, or when hwVersion parses to 7 or less
			// ("8" passes). A non-numeric version is caught and leaves true.
			if(BTSW==null || BTSW.getFile1()==null || Integer.valueOf(BTSW.getHwVersion()) <= 7) {
				result = false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
