/*
 * Bundles one scale reading: the scale's MAC string, the weight, the impedance as a float, the
 * scale mode and an impedance flag. The single constructor takes all five values, and the setters
 * allow later changes.
 */
package com.zalsarel.android.mo.domain.dto;

public class ScaleResultBean extends BaseObject {

    private static final long serialVersionUID = 1L;
    
    private String mac;
    
    private double weight;
    
    private float imp;
    
    private DTOPersonalAnalyticsData.ScaleMode scaleMode;
    
    /**
     * This is a boxed Boolean, so it can be null as well as true or false. Unboxing a null, for
     * example in an if on getScaleImpFlag(), throws a NullPointerException.
     */
    private Boolean scaleImpFlag;
    
    public ScaleResultBean(String mac, double weight, float imp, DTOPersonalAnalyticsData.ScaleMode scaleMode, Boolean scaleImpFlag) {
        super();
        this.mac = mac;
        this.weight = weight;
        this.imp = imp;
        this.scaleMode = scaleMode;
        this.scaleImpFlag = scaleImpFlag;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public float getImp() {
        return imp;
    }

    public void setImp(float imp) {
        this.imp = imp;
    }
    public DTOPersonalAnalyticsData.ScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(DTOPersonalAnalyticsData.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public Boolean getScaleImpFlag() {
        return scaleImpFlag;
    }

    public void setScaleImpFlag(Boolean scaleImpFlag) {
        this.scaleImpFlag = scaleImpFlag;
    }

}
