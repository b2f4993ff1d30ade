/*
 * Holds one device's record (identifier, type, name, maker, Bluetooth and Wi-Fi addresses, model,
 * a time value, battery levels, lifetimes and version flags) as plain get/set fields on a
 * BaseObject. Two battery fields, one for the scale and one for the screen, are mapped to drawable
 * resources by getScaleBatteryImage and getScreenBatteryImage, which share a single threshold
 * ladder in getBatteryImage.
 */
package com.zalsarel.android.mo.domain.entity;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.util.ResourceReader;

public class DTODevice extends BaseObject {
	
	private static final long serialVersionUID = 1L;
	private String id;
	private DeviceType type;
	private String name;
	private String manufacturer;
	private String btMac;
	private String wifiMac;
	private String model;
	private long time;
	/**
	 * Starts at 3 for every new instance until setClickTimes replaces it.
	 */
	private int clickTimes = 3;
	private double scaleBattery;
	private double screenBattery; //作为显示器电量
	private int scaleLifeTime;
	private int screenLifeTime;
	private boolean isNewVersion;
	private boolean isYoungVersion = false;
	
	public int getScaleLifeTime() {
		return scaleLifeTime;
	}

	public int getScreenLifeTime() {
		return screenLifeTime;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * @return the type
	 */
	public DeviceType getType() {
		return type;
	}
	
	public boolean isNewVersion() {
		return isNewVersion;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(DeviceType type) {
		this.type = type;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}
	
	/**
	 * @param manufacturer the manufacturer to set
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	/**
	 * @return the btMac
	 */
	public String getBtMac() {
		return btMac;
	}
	
	/**
	 * @param btMac the btMac to set
	 */
	public void setBtMac(String btMac) {
		this.btMac = btMac;
	}
	
	/**
	 * @return the wifiMac
	 */
	public String getWifiMac() {
		return wifiMac;
	}
	
	/**
	 * @param wifiMac the wifiMac to set
	 */
	public void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}
	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}
	
	/**
	 * @param model the model to set
	 */
	public void setModel(String model) {
		this.model = model;
	}
	
	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
	
	public int getClickTimes() {
		return clickTimes;
	}

	public void setClickTimes(int clickTimes) {
		this.clickTimes = clickTimes;
	}

	public double getScaleBattery() {
		return scaleBattery;
	}

	public void setScaleBattery(double scaleBattery) {
		this.scaleBattery = scaleBattery;
	}

	public double getScreenBattery() {
		return screenBattery;
	}

	public void setScreenBattery(double screenBattery) {
		this.screenBattery = screenBattery;
	}		
	
	public boolean isYoungVersion() {
		return isYoungVersion;
	}

	public void setYoungVersion(boolean isYoungVersion) {
		this.isYoungVersion = isYoungVersion;
	}
	/**
	 * Both battery-image getters pass their own field through the same ladder, so changing a
	 * threshold there changes both icons.
	 */
	public int getScaleBatteryImage() {
		return getBatteryImage(scaleBattery);
	}
	public int getScreenBatteryImage() {
		return getBatteryImage(screenBattery);
	}
	/**
	 * Checks the bands from low to high and returns at the first match: up to and including 10
	 * gives the first image, below 20 the second, up to 40 the third, up to 60 the fourth, up to
	 * 80 the fifth, and anything above that the sixth. The second bound is strict while the others
	 * are inclusive, so 19.5 gives the second image but exactly 20 gives the third. Negative
	 * values fall into the first band.
	 */
	private int getBatteryImage(double battery) {
		if(battery <= 10) {
			return R.drawable.battery_degress1;
		} else if(battery < 20) {
			return R.drawable.battery_degress2;
		} else if(battery <= 40) {
			return R.drawable.battery_degress3;
		} else if(battery <= 60) {
			return R.drawable.battery_degress4;
		} else if(battery <= 80) {
			return R.drawable.battery_degress5;
		} else {
			return R.drawable.battery_degress6;
		}
	}
	/**
	 * Always returns the same localized string resource; the manufacturer field is not read here.
	 */
	public String getDisplayedManufacturer() {
		return ResourceReader.trans(R.string.device_value_manufacturer);
	}
	public static enum DeviceType {
		SCALE, DISPLAY, FAT_CLIP;
	}
}
