/*
 * One scale reading: weight, impedance, instant power, UTC time and device name, serializable and
 * printable for logs. getWeightInGram converts the weight to whole grams.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public class ScaleDataEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	private double weight;
	private double impedance;
	private double instantPower;
	
	private long utcTime;
	private String deviceName;

	public ScaleDataEntity(){
	}
	
	/**
	 * Argument order is weight, impedance, time and then power, which differs from the order the
	 * fields are declared in.
	 */
	public ScaleDataEntity(double kg,double z,long utc ,double ip) {
		weight = kg;
		impedance = z;
		utcTime = utc;
		instantPower = ip;
	}
	
	/**
	 * 获取体重
	 * @return
	 */
	public double getWeight() {
		return weight;
	}
	
	/**
	 * 设置体重
	 * @param weight
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	/**
	 * 获取阻抗
	 * @return
	 */
	public double getImpedance() {
		return impedance;
	}
	
	/**
	 * 设置阻抗
	 * @param impedance
	 */
	public void setImpedance(double impedance) {
		this.impedance = impedance;
	}
	
	/**
	 * 获取时间
	 * @return
	 */
	public long getUtcTime() {
		return utcTime;
	}
	
	/**
	 * 设置时间
	 * @param ctDate
	 */
	public void setUtcTime(long ctDate) {
		this.utcTime = ctDate;
	}
	
	/**
	 * 获取电量
	 * @return
	 */
	public double getInstantPower() {
		return instantPower;
	}
	
	/**
	 * 设置电量
	 * @param power
	 */
	public void setInstantPower(double power) {
		this.instantPower = power;
	}

	/**
	 * 设置设备名
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * 获取设备名
	 */
	public String getDeviceName() {
		return deviceName;
	}
	
	@Override
	public String toString() {
		// utcTime is read as epoch milliseconds, and java.sql.Date prints only the date, so the
		// time of day is dropped.
		return " weight => "+weight + ", "+ "\n" + " impedance => "+impedance
				 + ", " + "\n" +" instantPower => "+instantPower +"%" + ", " + "\n" +" utcTime => "+new Date(utcTime).toString();
	}

	public long getWeightInGram() {
		// Moves the decimal point three places, so kilograms become grams, and truncates: 72.3456
		// becomes 72345.6 and then 72345. BigDecimal.valueOf works from the double's shortest
		// decimal text, so 72.3 gives 72300 exactly.
		return BigDecimal.valueOf(weight).movePointRight(3).longValue();
	}
}
