/*
 * Encodes a DisplayConfig into the display settings message with command 0x90 0x30. Through a
 * DisplayConfigBuffer, the data body packs, in this order: a flag byte for units, clock format and
 * background, then the outdoor and indoor frequencies, city, time sync frequency, time zone, base
 * time, weather pattern, and the power start and power end times.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.entity.DisplayConfig;
import com.zalsarel.lib.core.utils.DisplayConfigBuffer;

public class DisplayConfigResponse extends BaseAppResponseV2 {

  private DisplayConfig displayConfig;

  public DisplayConfigResponse(DisplayConfig deviceConfig) {
    this.displayConfig = deviceConfig;
    initializeAuthResponse();
  }

  @Override
  public byte[] getResponseCommandId() {
    return new byte[] { (byte) 0x90, 0x30 };
  }

  @Override
  public byte[] getRealDataBody() {
    return createResponseData();
  }

  private byte[] createResponseData() {
    // 19 bytes: 1 flag byte, three shorts, 1 byte, a short, an int, 1 byte and two shorts.
    DisplayConfigBuffer buffer = new DisplayConfigBuffer(19);
    byte unit = 0;
    String weightUnit = displayConfig.getWeightUnit();
    // Bit 0 means pounds, bit 1 Fahrenheit, bit 2 a 12-hour clock and bit 3 background B; other
    // values leave the bit clear, so LB, C, 24 and W give 0x01.
    if ("LB".equalsIgnoreCase(weightUnit)) {
      unit = resetBitForByte(unit, 0);
    }

    String tempUnit = displayConfig.getTempUnit();
    if ("F".equalsIgnoreCase(tempUnit)) {
      unit = resetBitForByte(unit, 1);
    }

    String timeFormat = displayConfig.getTimeFormat();
    if ("12".equals(timeFormat)) {
      unit = resetBitForByte(unit, 2);
    }

    String backgroundColor = displayConfig.getBackgroundColor();
    if ("B".equals(backgroundColor)) {
      unit = resetBitForByte(unit, 3);
    }
    buffer.putByte(unit);
    // These strings are parsed with Integer.valueOf, which throws NumberFormatException on
    // non-numeric text, and are then narrowed to 16 bits.
    buffer.putShort((short) Integer.valueOf(displayConfig.getOutdoorFreq()).intValue());
    buffer.putShort((short) Integer.valueOf(displayConfig.getIndoorFreq()).intValue());
    buffer.putShort((short) Integer.valueOf(displayConfig.getCityId()).intValue());
    buffer.putByte((byte) displayConfig.getTimeSyncFreq());
    buffer.putShort(Integer.valueOf(displayConfig.getTimeZone()).shortValue());
    buffer.putInt(displayConfig.getBaseTime());
    buffer.putByte(Integer.valueOf(displayConfig.getWeatherPttern()).byteValue());
    buffer.putShort(byteToShort(displayConfig.getPowerStart()));
    buffer.putShort(byteToShort(displayConfig.getPowerEnd()));
    return buffer.getBytes();
  }
  
  /**
   * Joins two bytes little-endian, with b[0] as the low byte, e.g. {0x10, 0x02} gives 0x0210; the
   * array needs at least two elements.
   */
  public static short byteToShort(byte[] b) {  
    short s0 = (short) (b[0] & 0xff);
    short s1 = (short) (b[1] & 0xff); 
    s1 <<= 8; 
    return (short) (s0 | s1);
  } 

  /**
   * Sets bit pos of b and leaves the other bits as they are.
   */
  private static byte resetBitForByte(byte b, int pos) {
    return (byte) ((1 << pos) | b);
  }
}
