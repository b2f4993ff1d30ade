/*
 * Wraps one decoded advertisement in the second scale format, to answer state questions and to
 * build a multi-line debug report. wrap is the only way to get an instance, and each call creates
 * a new one. Every method reads the wrapped object, so wrapping null makes them all throw
 * NullPointerException. The report pairs each raw flag with its label from FlagTranslator.
 */
package com.zalsarel.lib.core.scan.parser;

import android.content.Context;

import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;

public class ManufactureHandler {

	private DTOScaleManafactureV2 manufacturer;
	
	private ManufactureHandler() {
	}
	
	public static ManufactureHandler wrap(DTOScaleManafactureV2 manufacturer) {
		ManufactureHandler sInstance = new ManufactureHandler();
		sInstance.manufacturer = manufacturer;
		return sInstance;
	}

	public DTOScaleManafactureV2 getManufacturer() {
		return manufacturer;
	}
	
	public boolean isScaleConnectable() {
		// True when the connect flag is 0, the value FlagTranslator labels as having no
		// connection. Any other value, including unknown ones, gives false.
		return manufacturer.getScaleConnectFlag() == 0;
	}
	
	public boolean isWeightLocked() {
		// Only flag value 1 counts; 0 or any unlisted value gives false. The same rule holds for
		// isWeighting below.
		return manufacturer.getScaleLockedFlag() == 1;
	}
	
	public boolean isWeighting() {
		return manufacturer.getScaleWeightFlag() == 1;
	}
	
	/**
	 * The report lists the displayed flags, then the scale flags, power, charge flags, weight,
	 * impedance and MAC. For an unknown flag value the translator returns null, which StringBuffer
	 * appends as the text null. The three displayed-flag lookups need context for string
	 * resources.
	 */
	public String toDisplayedDebugString(Context context) {
		StringBuffer sb = new StringBuffer();
		sb.append("Displayed Flag:");
		
		int displayWifiFlag = manufacturer.getDisplayWifiFlag();
		sb.append("\n" + "\t\t==>wifiFlag:").append(displayWifiFlag).append( " --- ").append(FlagTranslator.transWifiFlag(context, displayWifiFlag));
		
		int displayUpgradeFlag = manufacturer.getDisplayUpgradeFlag();
		sb.append("\n" + "\t\t==>upgradeFlag:").append(displayUpgradeFlag).append( " --- ").append(FlagTranslator.transUpgradeFlag(context, displayUpgradeFlag));
		
		int displayFreshFlag = manufacturer.getDisplayFreshFlag();
		sb.append("\n" + "\t\t==>freshFlag:").append(displayFreshFlag).append( " --- ").append(FlagTranslator.transFreshFlag(context, displayFreshFlag));
		
		sb.append("\n\n" + "Scale Flag:");
		
		int scalePairFlag = manufacturer.getScalePairFlag();
		sb.append("\n" + "\t\t==>pairFlag:").append(scalePairFlag).append( " --- ").append(FlagTranslator.transScalePairFlag(scalePairFlag));
		
		int scaleConnectFlag = manufacturer.getScaleConnectFlag();
		sb.append("\n" + "\t\t==>connectFlag:").append(scaleConnectFlag).append( " --- ").append(FlagTranslator.transScaleConnectFlag(scaleConnectFlag));
		
		int scaleRecordFlag = manufacturer.getScaleRecordFlag();
		sb.append("\n" + "\t\t==>recordFlag:").append(scaleRecordFlag).append( " --- ").append(FlagTranslator.transScaleRecordFlag(scaleRecordFlag));
		
		int scaleWeightFlag = manufacturer.getScaleWeightFlag();
		sb.append("\n" + "\t\t==>weightFlag:").append(scaleWeightFlag).append( " --- ").append(FlagTranslator.transScaleWeightFlag(scaleWeightFlag));
		
		int scaleModeFlag = manufacturer.getScaleModeFlag();
		sb.append("\n" + "\t\t==>modeFlag:").append(scaleModeFlag).append( " --- ").append(FlagTranslator.transScaleModeFlag(scaleModeFlag));
		
		int scaleLockedFlag = manufacturer.getScaleLockedFlag();
		sb.append("\n" + "\t\t==>lockedFlag:").append(scaleLockedFlag).append( " --- ").append(FlagTranslator.transScaleLockedFlag(scaleLockedFlag));
		
		int scaleImpFlag = manufacturer.getScaleImpedianceFlag();
		sb.append("\n" + "\t\t==>impFlag:").append(scaleImpFlag).append( " --- ").append(FlagTranslator.transScaleImpFlag(scaleImpFlag));
		
		int scalePower = manufacturer.getScalePower();
		sb.append("\n\n" + "Scale Power==>: ").append(scalePower);
		
		// The heading shows the scaleChargeStatus field, read directly rather than through a
		// getter, before the three charge flags that follow.
		sb.append("\n\n" + "Scale Charge status flag (" + manufacturer.scaleChargeStatus +"):");
		int scaleChargeProgress = manufacturer.getScaleChargeProgress();
		sb.append("\n" + "\t\t==>scaleChargeProgress:").append(scaleChargeProgress).append( " --- ").append(FlagTranslator.transScaleChargeProgressFlag(scaleChargeProgress));
		
		int scaleChargerPluged = manufacturer.getScaleChargerPluged();
		sb.append("\n" + "\t\t==>scaleChargerPluged:").append(scaleChargerPluged).append( " --- ").append(FlagTranslator.transScaleChargePlugedFlag(scaleChargerPluged));
		
		int scaleChargeState = manufacturer.getScaleChargeState();
		sb.append("\n" + "\t\t==>scaleChargeState:").append(scaleChargeState).append( " --- ").append(FlagTranslator.transScaleChargeStateFlag(scaleChargeState));
		
		byte reservedByte = manufacturer.getReservedByte();
		// The byte is appended as a signed int, so 0xF0 prints as -16. It is followed by its hex
		// form.
		sb.append("\n" + "\t\t==>reservedByte:").append(reservedByte).append( " --- ").append("0x" + BinaryUtil.byteArrayToHexString(new byte[] {reservedByte}));
		
		double weight = manufacturer.getRealWeight();
		sb.append("\n" + "Scale Value==>: ").append(weight);
		
		double imp = manufacturer.getRealImp();
		sb.append("\n" + "Impediance Value==>: ").append(imp);
		
		String mac = manufacturer.getMac();
		sb.append("\n\n" + "Mac Address: ").append(mac);
		return sb.toString();
	}
}
