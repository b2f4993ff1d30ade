/*
 * Holds the values decoded from the V1 byte layout: three display flags, three scale flags, the
 * raw weight and impedance, a hex MAC string and the two raw flag bytes. ScanUtils fills it
 * through the setters and readers use the getters. toString prints every field except the two raw
 * bytes, one per line.
 */
package com.zalsarel.lib.core.scan.protocal;

public class DTOScaleManafactureV1 extends DTOManafactureBase {
	private static final long serialVersionUID = 1L;
	
	private int dspFlag;
	private int timeFlag;
	private int wifiFlag;
	/**
	 * These three hold bit pairs parsed as hex digits, so each is 0, 1, 16 or 17, not 0 to 3.
	 */
	private int scaleModeFlag;
	private int statusFlag;
	private int deviceFlag;
	/**
	 * Unscaled 16-bit readings taken from bytes 2-5; the double and float types add no fraction to
	 * them.
	 */
	private double weight;
	private float impedance;
	private String mac;

	/**
	 * Bytes 0 and 1 as received, kept beside the flags decoded from them; toString leaves them
	 * out.
	 */
	private byte displayByte;
	private byte scaleByte;

	public int getWifiFlag() {
		return wifiFlag;
	}

	public void setWifiFlag(int wifiFlag) {
		this.wifiFlag = wifiFlag;
	}

	public int getTimeFlag() {
		return timeFlag;
	}

	public void setTimeFlag(int timeFlag) {
		this.timeFlag = timeFlag;
	}

	public int getDspFlag() {
		return dspFlag;
	}

	public void setDspFlag(int dspFlag) {
		this.dspFlag = dspFlag;
	}

	public int getScaleModeFlag() {
		return scaleModeFlag;
	}

	public void setScaleModeFlag(int scaleModeFlag) {
		this.scaleModeFlag = scaleModeFlag;
	}

	public int getStatusFlag() {
		return statusFlag;
	}

	public void setStatusFlag(int statusFlag) {
		this.statusFlag = statusFlag;
	}

	public int getDeviceFlag() {
		return deviceFlag;
	}

	public void setDeviceFlag(int deviceFlag) {
		this.deviceFlag = deviceFlag;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public float getImpedance() {
		return impedance;
	}

	public void setImpedance(float impedance) {
		this.impedance = impedance;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public byte getDisplayByte() {
		return displayByte;
	}

	public void setDisplayByte(byte displayByte) {
		this.displayByte = displayByte;
	}

	public byte getScaleByte() {
		return scaleByte;
	}

	public void setScaleByte(byte scaleByte) {
		this.scaleByte = scaleByte;
	}
	
	@Override
	public String toString() {
		return "Parsed scanned manufacture info => " + "\n" 
				+"dspFlag:" + dspFlag + "\n"
				+"timeFlag:" + timeFlag + "\n"
				+"wifiFlag:" + wifiFlag + "\n"
				+"scaleModeFlag:" + scaleModeFlag + "\n"
				+"statusFlag:" + statusFlag + "\n"
				+"deviceFlag:" + deviceFlag + "\n"
				+"weight:" + weight + "\n"
				+"mac address:" + mac + "\n"
				+"impedance:" + impedance;
	}
}
