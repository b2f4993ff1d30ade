/*
 * Decodes a packed byte array of flag bytes, 16-bit readings and a six-byte address into scale DTO
 * objects, with one parse method per byte layout. Each parse method reads fixed offsets. Flag
 * bytes are expanded into an 8-character binary string and split into fields by
 * getSubFlagValueAtIndex. Two-byte numbers are assembled with their bytes swapped and read through
 * readUnSignedValueFromByteArray. The trailing six bytes become a hex MAC string. All methods are
 * static and keep no state, and the caller must pass an array long enough for the chosen layout.
 */
package com.zalsarel.lib.core.scan.parser;

import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV1;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV3;

import java.util.Arrays;

public class ScanUtils {

    /**
     * Layout V1: byte 0 holds display flags and byte 1 scale flags. Bytes 2-3 hold the weight and
     * 4-5 the impedance, low byte first, and bytes 6-11 hold the MAC. Indexes 0-5 are read
     * directly, so fewer than 6 bytes throws ArrayIndexOutOfBoundsException; with 6 to 11 bytes,
     * copyOfRange pads the MAC with zero bytes.
     */
    public static DTOScaleManafactureV1 parserMOManufacturerFromAdvertisement(byte[] mAsciiByte) {
        DTOScaleManafactureV1 mInfo = new DTOScaleManafactureV1();

        byte[] displayFlag = {mAsciiByte[0]};
        mInfo.setDisplayByte(mAsciiByte[0]);
        int displayFlagInt10 = readUnSignedValueFromByteArray(displayFlag);
        // Adding 0x100 gives toBinaryString a ninth leading 1, so leading zeros survive, and
        // substring(1) drops it: 0x05 becomes 100000101, then 00000101. String index 0 is the most
        // significant bit, so indexes 5, 6 and 7 below are bits 2, 1 and 0.
        String displayFlagBinary = Integer.toBinaryString((displayFlagInt10 & 0xFF) + 0x100).substring(1);
        mInfo.setDspFlag(getSubFlagValueAtIndex(displayFlagBinary, 5));
        mInfo.setTimeFlag(getSubFlagValueAtIndex(displayFlagBinary, 6));
        mInfo.setWifiFlag(getSubFlagValueAtIndex(displayFlagBinary, 7));

        byte[] scaleFlag = {mAsciiByte[1]};
        mInfo.setScaleByte(mAsciiByte[1]);
        int scaleFlagInt = readUnSignedValueFromByteArray(scaleFlag);
        String binaryScale = Integer.toBinaryString((scaleFlagInt & 0xFF) + 0x100).substring(1);
        // Indexes 2-3, 4-5 and 6-7 take bit pairs 5-4, 3-2 and 1-0. Each pair is parsed as hex
        // digits, so bits 1,0 yield 16 and bits 1,1 yield 17.
        mInfo.setScaleModeFlag(getSubFlagValueAtIndex(binaryScale, 2, 3));
        mInfo.setStatusFlag(getSubFlagValueAtIndex(binaryScale, 4, 5));
        mInfo.setDeviceFlag(getSubFlagValueAtIndex(binaryScale, 6, 7));

        // Putting byte 3 first reads the two bytes as a little-endian value: byte 2 = 0x96 and
        // byte 3 = 0x19 give 0x1996 = 6550.
        byte[] mWeight = {mAsciiByte[3], mAsciiByte[2]};
        int weight = readUnSignedValueFromByteArray(mWeight);
        mInfo.setWeight(weight);

        byte[] mImpedance = {mAsciiByte[5], mAsciiByte[4]};
        int impedance = readUnSignedValueFromByteArray(mImpedance);
        mInfo.setImpedance(impedance);

        byte[] mMac = Arrays.copyOfRange(mAsciiByte, 6, 12);
        String mac = BinaryUtil.byteArrayToHexString(mMac);
        mInfo.setMac(mac);

        return mInfo;
    }

    /**
     * Layout V2: bytes 0-1 hold flags, 2-3 the weight, 4-5 the impedance, 6-7 the battery power
     * (low byte first), 8 the charge status, 9 a reserved byte and 10-15 the MAC. At least 10
     * bytes are required, and a short MAC range is zero-padded by copyOfRange.
     */
    public static DTOScaleManafactureV2 parserManufacturerFromAdvertisement(byte[] mAsciiByte) {
        DTOScaleManafactureV2 mInfo = new DTOScaleManafactureV2();

        byte[] displayFlag = {mAsciiByte[0]};
        int displayFlagInt10 = readUnSignedValueFromByteArray(displayFlag);
        String displayFlagBinary = Integer.toBinaryString((displayFlagInt10 & 0xFF) + 0x100).substring(1);
        // Index 0 is the top bit, so the upgrade flag is bits 7-6, refresh is bits 5-3 and wifi is
        // bits 2-0. Three bits read as hex make 101 into 257.
        mInfo.setDisplayUpgradeFlag(getSubFlagValueAtIndex(displayFlagBinary, 0, 1));
        mInfo.setDisplayFreshFlag(getSubFlagValueAtIndex(displayFlagBinary, 2, 3, 4));
        mInfo.setDisplayWifiFlag(getSubFlagValueAtIndex(displayFlagBinary, 5, 6, 7));

        byte[] scaleFlag = new byte[1];
        scaleFlag[0] = mAsciiByte[1];
        int scaleFlagInt = readUnSignedValueFromByteArray(scaleFlag);
        String binaryScale = Integer.toBinaryString((scaleFlagInt & 0xFF) + 0x100).substring(1);
        // Single-bit flags come out as 0 or 1. Here the indexes run from the low end up, so pair
        // is bit 0 and impedance is bit 7.
        mInfo.setScalePairFlag(getSubFlagValueAtIndex(binaryScale, 7));
        mInfo.setScaleConnectFlag(getSubFlagValueAtIndex(binaryScale, 6));
        mInfo.setScaleRecordFlag(getSubFlagValueAtIndex(binaryScale, 5));
        mInfo.setScaleWeightFlag(getSubFlagValueAtIndex(binaryScale, 4));
        mInfo.setScaleModeFlag(getSubFlagValueAtIndex(binaryScale, 2, 3));
        mInfo.setScaleLockedFlag(getSubFlagValueAtIndex(binaryScale, 1));
        mInfo.setScaleImpedianceFlag(getSubFlagValueAtIndex(binaryScale, 0));

        byte[] mWeight = {mAsciiByte[3], mAsciiByte[2]};
        int weight = readUnSignedValueFromByteArray(mWeight);
        mInfo.setWeight(weight);

        byte[] mImpedance = {mAsciiByte[5], mAsciiByte[4]};
        int impedance = readUnSignedValueFromByteArray(mImpedance);
        mInfo.setImpedance(impedance);

        //电池电量
        byte[] scalePowerBytes = new byte[]{mAsciiByte[7], mAsciiByte[6]};
        int scalePower = readUnSignedValueFromByteArray(scalePowerBytes);
        mInfo.setScalePower(scalePower);

        //充电状态
        byte[] chargeStatusByte = {mAsciiByte[8]};
        // Keeps the raw status byte as text, such as 0x15, beside the bits decoded from it below.
        mInfo.scaleChargeStatus = "0x" + BinaryUtil.byteArrayToHexString(chargeStatusByte);
        int scaleChargeStatus = readUnSignedValueFromByteArray(chargeStatusByte);
        String binaryChargeStatus = Integer.toBinaryString((scaleChargeStatus & 0xFF) + 0x100).substring(1);
        // Progress is bit 3 and charger plugged is bit 2; the state takes bits 1-0 read as two hex
        // digits.
        mInfo.setScaleChargeProgress(getSubFlagValueAtIndex(binaryChargeStatus, 4));
        mInfo.setScaleChargerPluged(getSubFlagValueAtIndex(binaryChargeStatus, 5));
        mInfo.setScaleChargeState(getSubFlagValueAtIndex(binaryChargeStatus, 6, 7));

        //reservedByte
        mInfo.setReservedByte(mAsciiByte[9]);

        byte[] mMac = Arrays.copyOfRange(mAsciiByte, 10, 16);
        String mac = BinaryUtil.byteArrayToHexString(mMac);
        mInfo.setMac(mac);

        return mInfo;
    }

    //M2蓝牙秤解析方法
    public static DTOScaleManafactureV3 parserM2ManufacturerFromAdvertisement(byte[] mAsciiByte) {
        // Always returns null, so callers of the M2 method get no decoded data and must handle a
        // null result.
        return null;
    }

    /**
     * Joins the characters at the given indexes in argument order, then parses the result in base
     * 16, not base 2. With src 00010110, indexes 2,3 give 01 = 1 while indexes 3,4 give 10 = 16.
     * An index past the string end throws StringIndexOutOfBoundsException, and passing no indexes
     * leaves an empty string that Integer.valueOf rejects with NumberFormatException.
     */
    public static Integer getSubFlagValueAtIndex(String src, int... indexes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indexes.length; i++) {
            int index = indexes[i];
            sb.append(Character.toString(src.charAt(index)));
        }
        return Integer.valueOf(sb.toString(), 16);
    }

    /**
     * Renders the bytes as hex text via BinaryUtil and parses that text in base 16. The parse
     * methods pass the high byte first for this reason. A value too large for int makes parseInt
     * throw NumberFormatException.
     */
    public static int readUnSignedValueFromByteArray(byte[] bytes) {
        Integer uintValue = Integer.parseInt(BinaryUtil.byteArrayToHexString(bytes),16);
        return uintValue;
    }

    /**
     * Reads the bytes unsigned and keeps only the low 8 bits as a signed byte, so 0xFF gives -1
     * and 0x80 gives -128.
     */
    private static byte readSignedValueFromByteArray(byte[] bytes) {
        Integer uintValue = readUnSignedValueFromByteArray(bytes);
        Byte signedValue = uintValue.byteValue();
        return signedValue;
    }

    /**
     * 返回字节顺序反转后的新数组
     */
    public static byte[] reverseByte(byte[] bytes) {
        // Element k takes element length-1-k, so {1,2,3} becomes {3,2,1} and the input array is
        // not written to. An empty array gives an empty array, and null throws
        // NullPointerException.
        int length = bytes.length;
        byte[] reverseBytes = new byte[length];
        for (int k = 0; k < length; k++) {
            reverseBytes[k] = bytes[length - k - 1];
        }

        return reverseBytes;
    }
}
