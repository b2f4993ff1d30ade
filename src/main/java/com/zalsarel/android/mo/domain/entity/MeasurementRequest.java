package com.zalsarel.android.mo.domain.entity;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOGuestInfo;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;

/**
 * Serves as the information transfer of measurement.
 *
 */
public class MeasurementRequest extends BaseObject {

	/**Generated serial version ID*/
	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the information of measure target.
	 */
	private Entity target;
	
	/**
	 * Serves as the information of measure specific mode.
	 */
	private Boolean specified;
	
	/**
	 * Serves as the information of guest.
	 */
	private DTOGuestInfo guest;
	
	/**
	 * Serves as the confirmation of valid measurement.
	 */
	private Boolean confirmed;
	
	/**
	 * Boxed: stays null until set, so unboxing an unset weight throws NullPointerException.
	 */
	private Double weight;
	
	/**
	 * Null until set, like weight; check before unboxing.
	 */
	private Float impedance;
	
	private Boolean scaleImpFlag;
	
	private DTOPersonalAnalyticsData.ScaleMode scaleMode;
	
	private String scaleMac;
	
	public String getScaleMac() {
		return scaleMac;
	}

	/**
	 * @return the target
	 */
	public Entity getTarget() {
		return target;
	}

	/**
	 * @return the specified
	 */
	public Boolean isSpecified() {
		// Returns the Boolean itself, null until setSpecified is called, so using it directly as a
		// condition can throw NullPointerException.
		return specified;
	}

	/**
	 * @return the confirmed
	 */
	public Boolean isConfirmed() {
		// Null until setConfirmed is called; unboxing it then throws NullPointerException.
		return confirmed;
	}

	public DTOGuestInfo getGuest() {
		return guest;
	}

	public Double getWeight() {
		return weight;
	}

	public Float getImpedance() {
		return impedance;
	}

	public DTOPersonalAnalyticsData.ScaleMode getScaleMode() {
		return scaleMode;
	}

	public Boolean isScaleImpFlag() {
		// Null until setScaleImpFlag is called; check before using as a condition.
		return scaleImpFlag;
	}

	public void setScaleMac(String scaleMac) {
		this.scaleMac = scaleMac;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(Entity target) {
		this.target = target;
	}

	/**
	 * @param specified the specified to set
	 */
	public void setSpecified(Boolean specified) {
		this.specified = specified;
	}

	/**
	 * @param confirmed the confirmed to set
	 */
	public void setConfirmed(Boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setGuest(DTOGuestInfo guest) {
		this.guest = guest;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public void setImpedance(Float impedance) {
		this.impedance = impedance;
	}

	public void setScaleMode(DTOPersonalAnalyticsData.ScaleMode scaleMode) {
		this.scaleMode = scaleMode;
	}

	public void setScaleImpFlag(Boolean scaleImpFlag) {
		this.scaleImpFlag = scaleImpFlag;
	}
}
