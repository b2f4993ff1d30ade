/*
 * Holds the values decoded from the V2 byte layout: display and scale flags, the raw weight,
 * impedance and battery power, the charge status as text and as decoded bits, a reserved byte and
 * a hex MAC string. ScanUtils fills it through the setters, and getRealWeight and getRealImp scale
 * the raw readings. toString lists the fields by reflection only when Trace.DEBUG_MODE is on.
 */
package com.zalsarel.lib.core.scan.protocal;

import com.zalsarel.lib.core.utils.Trace;

import java.lang.reflect.Field;

public class DTOScaleManafactureV2 extends DTOManafactureBase {

    private static final long serialVersionUID = 1L;

    /**
     * Display flags hold three- or two-bit groups parsed as hex digits, so values such as 257
     * (bits 101) occur.
     */
    private int displayWifiFlag;
    private int displayUpgradeFlag;
    private int displayFreshFlag;
    
    /**
     * Scale flags are single bits worth 0 or 1, except scaleModeFlag, which is a bit pair worth 0,
     * 1, 16 or 17.
     */
    private int scalePairFlag;
    private int scaleConnectFlag;
    private int scaleRecordFlag;
    private int scaleWeightFlag;
    private int scaleModeFlag;
    private int scaleLockedFlag;
    private int scaleImpedianceFlag;
    
    /**
     * Raw readings as read from the bytes; the getReal methods divide them into display units.
     */
    private double weight;
    private float impedance;

    /**
     * Raw two-byte battery value from bytes 6-7, not scaled.
     */
    private int scalePower;
    private byte reservedByte;
    
    private int scaleChargeState;
    private int scaleChargerPluged;
    private int scaleChargeProgress;
    
    private String mac;
    /**
     * Public and set directly by the parser rather than through a setter; it holds 0x followed by
     * the status byte in hex.
     */
    public String scaleChargeStatus;

    public int getDisplayWifiFlag() {
        return displayWifiFlag;
    }

    public int getDisplayUpgradeFlag() {
        return displayUpgradeFlag;
    }

    public int getDisplayFreshFlag() {
        return displayFreshFlag;
    }

    public int getScalePairFlag() {
        return scalePairFlag;
    }

    public int getScaleConnectFlag() {
        return scaleConnectFlag;
    }

    public int getScaleRecordFlag() {
        return scaleRecordFlag;
    }

    public int getScaleWeightFlag() {
        return scaleWeightFlag;
    }

    public int getScaleLockedFlag() {
        return scaleLockedFlag;
    }

    public int getScaleImpedianceFlag() {
        return scaleImpedianceFlag;
    }

    public int getScalePower() {
        return scalePower;
    }

    public byte getReservedByte() {
        return reservedByte;
    }

    public int getScaleChargeState() {
        return scaleChargeState;
    }

    public int getScaleChargerPluged() {
        return scaleChargerPluged;
    }

    public int getScaleChargeProgress() {
        return scaleChargeProgress;
    }

    public int getScaleModeFlag() {
        return scaleModeFlag;
    }

    public double getWeight() {
        return weight;
    }

    public float getImpedance() {
        return impedance;
    }

    public String getMac() {
        return mac;
    }

    public void setDisplayWifiFlag(int displayWifiFlag) {
        this.displayWifiFlag = displayWifiFlag;
    }

    public void setDisplayUpgradeFlag(int displayUpgradeFlag) {
        this.displayUpgradeFlag = displayUpgradeFlag;
    }

    public void setDisplayFreshFlag(int displayFreshFlag) {
        this.displayFreshFlag = displayFreshFlag;
    }

    public void setScalePairFlag(int scalePairFlag) {
        this.scalePairFlag = scalePairFlag;
    }

    public void setScaleConnectFlag(int scaleConnectFlag) {
        this.scaleConnectFlag = scaleConnectFlag;
    }

    public void setScaleRecordFlag(int scaleRecordFlag) {
        this.scaleRecordFlag = scaleRecordFlag;
    }

    public void setScaleWeightFlag(int scaleWeightFlag) {
        this.scaleWeightFlag = scaleWeightFlag;
    }

    public void setScaleLockedFlag(int scaleLockedFlag) {
        this.scaleLockedFlag = scaleLockedFlag;
    }

    public void setScaleImpedianceFlag(int scaleImpedianceFlag) {
        this.scaleImpedianceFlag = scaleImpedianceFlag;
    }

    public void setScalePower(int scalePower) {
        this.scalePower = scalePower;
    }

    public void setReservedByte(byte reservedByte) {
        this.reservedByte = reservedByte;
    }

    public void setScaleChargeState(int scaleChargeState) {
        this.scaleChargeState = scaleChargeState;
    }

    public void setScaleChargerPluged(int scaleChargerPluged) {
        this.scaleChargerPluged = scaleChargerPluged;
    }

    public void setScaleChargeProgress(int scaleChargeProgress) {
        this.scaleChargeProgress = scaleChargeProgress;
    }

    public void setScaleModeFlag(int scaleModeFlag) {
        this.scaleModeFlag = scaleModeFlag;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setImpedance(float impedance) {
        this.impedance = impedance;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        String result ;
        // Outside debug mode this falls back to Object.toString, which gives the class name and
        // hash, because the base class does not override it.
        if (!Trace.DEBUG_MODE) {
            result = super.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Parsed scanned manufacture info => ");
            try {
                // getDeclaredFields returns only this class's own fields, in no order the API
                // guarantees. Reading them works because the reflective access comes from this
                // class's code.
                Field[] declaredFields = getClass().getDeclaredFields();
                for (Field field : declaredFields) {
                    // The boxed type decides the output. int fields become Integer and print in
                    // hex, double prints in decimal and String prints as is. float, byte and long
                    // fields, such as impedance, reservedByte and serialVersionUID, and null
                    // Strings are skipped.
                    Object object = field.get(this);

                    if (object instanceof Integer) {
                        Integer value = field.getInt(this);
                        sb.append("\n + " + field.getName() + ":");
                        // Printed in hex, so a scalePower of 100 shows as 64.
                        String hex = Integer.toString(value, 16);
                        sb.append(hex);
                    }
                    if (object instanceof Double) {
                        Double value = field.getDouble(this);
                        sb.append("\n + " + field.getName() + ":");
                        String hex = Double.toString(value);
                        sb.append(hex);
                    }
                    if (object instanceof String) {
                        Object value = field.get(this);
                        sb.append("\n + " + field.getName() + ":");
                        sb.append(value);
                    }
                }
            } catch (IllegalArgumentException e) {
                // If reflection fails, the trace is printed and the text built so far is still
                // returned.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            result = sb.toString();
        }
        return result;
    }


    public double getRealWeight() {
        // Divides in floating point: a raw weight of 6550 gives 65.5.
        return this.getWeight() / 100f;
    }

    public float getRealImp() {
        // Divides by 10: a raw impedance of 5000 gives 500.0.
        return this.getImpedance() / 10f;
    }

}
