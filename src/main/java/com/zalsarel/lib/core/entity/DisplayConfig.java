/*
 * Screen settings for a scale: weight and temperature units, time format, time zone, city, weather
 * layout, background theme, power-saving window and several refresh intervals, all with defaults.
 * The CONFIG_OPTION arrays list the string values the matching fields take. Two getters derive
 * output rather than return a field. getWeatherPttern turns the two show flags into a layout code,
 * and getPowerStart and getPowerEnd encode minute counts as a {minutes, hours} byte pair.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class DisplayConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String COLUMN_SCALE_MAC_ADDRESS = "scaleMacAddress";

    /**
     * Each default below is one of these options, e.g. weightUnit "KG" and timeFormat "24".
     */
    public static final String[] CONFIG_OPTION_TIME_FORMAT = new String[] { "12","24" };
    public static final String[] CONFIG_OPTION_TEMPRETURE_UNIT = new String[] { "C","F" };
    public static final String[] CONFIG_OPTION_WEIGHT_UNIT = new String[] { "KG","LB" };
    public static final String[] CONFIG_OPTION_BACKGROUND_THEME = new String[] { "W","B" };

    public String cityId = "2";
	public String weightUnit = "KG";
	public String tempUnit = "C";
	public String timeFormat = "24";
	public String timeZone = "480";
	/**
	 * These flags are Boolean wrappers; getWeatherPttern unboxes them, so a null here throws
	 * NullPointerException.
	 */
	public Boolean showInner = true;
	public Boolean showOutter = false;
	public Boolean enableBackgroundColor = false;

	private int timeSyncFreq = 7;
	private int baseTime;
	private int outdoorFreq = 60;
	private int indoorFreq = 5;
	
	private String scaleMacAddress;
	private long lastlastRetrieveTime;
	
	private String backgroundColor = "W";
	private int savePowerStart = 60;
	private int savePowerEnd = 60;
	
    public void setTimeSyncFreq(int timeSyncFreq) {
		this.timeSyncFreq = timeSyncFreq;
	}
    public void setBaseTime(int baseTime) {
		this.baseTime = baseTime;
	}
    public void setOutdoorFreq(int outdoorFreq) {
		this.outdoorFreq = outdoorFreq;
	}
    public void setIndoorFreq(int indoorFreq) {
		this.indoorFreq = indoorFreq;
	}
    
    public void setScaleMacAddress(String scaleMacAddress) {
		this.scaleMacAddress = scaleMacAddress;
	}
    public void setLastlastRetrieveTime(long lastlastRetrieveTime) {
		this.lastlastRetrieveTime = lastlastRetrieveTime;
	}
    public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
    public void setSavePowerStart(int savePowerStart) {
		this.savePowerStart = savePowerStart;
	}
    public void setSavePowerEnd(int savePowerEnd) {
		this.savePowerEnd = savePowerEnd;
	}
    
	public String getCityId() {
		return cityId;
	}
	public String getWeightUnit() {
		return weightUnit;
	}
	public String getTempUnit() {
		return tempUnit;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public Boolean getShowInner() {
		return showInner;
	}
	public Boolean getShowOutter() {
		return showOutter;
	}
	public Boolean getEnableBackgroundColor() {
		return enableBackgroundColor;
	}
	public int getTimeSyncFreq() {
		return timeSyncFreq;
	}
	public int getBaseTime() {
		return baseTime;
	}
	public int getOutdoorFreq() {
		return outdoorFreq;
	}
	public int getIndoorFreq() {
		return indoorFreq;
	}
	
	public String getScaleMacAddress() {
		return scaleMacAddress;
	}
    public long getLastlastRetrieveTime() {
		return lastlastRetrieveTime;
	}
    public String getBackgroundColor() {
		return backgroundColor;
	}
    
    public String getWeatherPttern() {
    	// Both shown gives "2", inner only "1", outer only "3", and neither falls back to "1".
    	if(showInner && showOutter){
    		return "2";
    	}else if(showInner){
    		return "1";
    	}else if(showOutter){
    		return "3";
    	}
		return "1";
	}
	
    public byte[] getPowerStart() {
		// With the default 60 minutes this yields {0, 1}.
		return toShortBytes(savePowerStart) ;
	}
	
    public byte[] getPowerEnd() {
		return toShortBytes(savePowerEnd);
	}
    
    // splits a minute count into {minutes, hours}
    private static byte[] toShortBytes(int minuteOfPeriod){
		// toHours truncates, e.g. 135 gives hours 2 and minutes 15, so {15, 2}; minutes stay in
		// 0–59 for non-negative input, and the byte cast wraps any hour count above 127.
		int hours = (int) TimeUnit.MINUTES.toHours(minuteOfPeriod);
		int minutes = minuteOfPeriod - hours * 60;
		return new byte[]{(byte)minutes,(byte)hours};
    }
}
