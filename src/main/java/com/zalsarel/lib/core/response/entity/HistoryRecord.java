/*
 * Holds one stored measurement as plain fields, set one by one through setters, and renders it for
 * logs. toString reads the declared fields by reflection and prints each one except the timestamp.
 * It then appends the timestamp twice: once as the raw seconds value and once as a local date-time
 * string built by the two static helpers.
 */
package com.zalsarel.lib.core.response.entity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class HistoryRecord {

	private byte dataSequence;
	
	private int scaleMode;
	private int scaleImpFlag;
	private int scalePower;
	
	/**
	 * Seconds since the epoch. toString multiplies this by 1,000 before formatting, so a value of
	 * 60 formats as one minute past the epoch, shown in the device's default time zone.
	 */
	private int utcTimeStamp;
	
	private int weight;
	private int impediance;
	
	public HistoryRecord() {
	}
	
	public byte getDataSequence() {
		return dataSequence;
	}

	public int getScaleMode() {
		return scaleMode;
	}

	public int getScaleImpFlag() {
		return scaleImpFlag;
	}
	
	public int getScalePower() {
		return scalePower;
	}
	
	public int getUtcTimeStamp() {
		return utcTimeStamp;
	}

	public int getWeight() {
		return weight;
	}

	public int getImpediance() {
		return impediance;
	}
	
	public void setDataSequence(byte dataSequence) {
		this.dataSequence = dataSequence;
	}

	public void setScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}

	public void setScaleImpFlag(int scaleImpFlag) {
		this.scaleImpFlag = scaleImpFlag;
	}

	public void setScalePower(int scalePower) {
		this.scalePower = scalePower;
	}

	public void setUtcTimeStamp(int utcTimeStamp) {
		this.utcTimeStamp = utcTimeStamp;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setImpediance(int impediance) {
		this.impediance = impediance;
	}

	@Override
	public String toString() {
		try {
			StringBuilder sb = new StringBuilder();
			
			// getDeclaredFields returns fields in no guaranteed order, so the printed order may
			// differ between runtimes. The timestamp is skipped in this loop so that it always
			// comes last, next to its formatted form.
			Field[] fields = this.getClass().getDeclaredFields();
	        for (Field field : fields) {
	        	if (!field.getName().equalsIgnoreCase("utcTimeStamp")) {
		            Object value = field.get(this);
		            sb.append("\n").append(field.getName()).append(": ").append(String.valueOf(value));
	        	}
	        }
        	sb.append("\n").append("utcTimeStamp").append(": ").append(this.utcTimeStamp);
        	long millionSeconds = TimeUnit.SECONDS.toMillis(utcTimeStamp);
        	String fmt = toYYMDHM(millionSeconds);
        	sb.append("\n").append("utcTimeStamp fmt").append(": ").append(fmt);
	        return sb.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only if a reflective read throws. It falls back to Object's class-name-and-hash
		// form.
		return super.toString();
	}
	
	static String toYYMDHM(long date) {
		return getSimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
	
	/**
	 * Each call builds a new formatter, so no SimpleDateFormat instance is shared between callers.
	 * The pattern uses HH, so hours run from 00 to 23.
	 */
	static SimpleDateFormat getSimpleDateFormat(String template) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		simpleDateFormat.applyPattern(template);
		simpleDateFormat.setTimeZone(TimeZone.getDefault());
		return simpleDateFormat;
	}
}
