/*
 * Parses a V2 manufacturer advert and frames a clear response, both on byte arrays written out in
 * the test.
 */
package com.zalsarel.lib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalsarel.lib.core.response.ScaleClearResponse;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scale's advert and frame format, on bytes made here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleProtocolTest {

	@Test
	public void parsesV2AdvertWeightFlagsAndMac() {
		// Layout as Scale.manufacturerData writes it: display flags, scale flags 0xC8 (impedance,
		// locked and weight bits set, connect bit clear), weight 0x1B74 and impedance 0x01F4
		// little-endian, power 0x0B40, charge 0x03, a reserved 0, then the MAC.
		byte[] advert = { 0x00, (byte) 0xC8, 0x74, 0x1B, (byte) 0xF4, 0x01, 0x40, 0x0B, 0x03, 0x00,
				(byte) 0xC8, 0x0F, 0x11, 0x22, 0x33, 0x44 };
		DTOScaleManafactureV2 m = ScanUtils.parserManufacturerFromAdvertisement(advert);
		assertEquals(0x1B74, (int) m.getWeight());
		// The impedance is the raw 0x01F4, that is 500, with no scaling.
		assertEquals(500f, m.getImpedance(), 0f);
		assertEquals(0x0B40, m.getScalePower());
		assertEquals(1, m.getScaleLockedFlag());
		assertEquals(1, m.getScaleWeightFlag());
		assertEquals(1, m.getScaleImpedianceFlag());
		assertEquals(0, m.getScaleConnectFlag());
		assertEquals("C80F11223344", m.getMac());
		assertEquals("0x03", m.scaleChargeStatus);
	}

	@Test
	public void responseFrameCarriesHeaderChecksumAndSplitsInto20ByteFrames() {
		ScaleClearResponse r = new ScaleClearResponse(true);
		byte[] all = r.getTotalResponseBody();
		// An 8-byte header (0xFE 0x01, 0, total length 15, command 0x7531, two zeros) and a 7-byte
		// content.
		assertEquals(15, all.length);
		assertArrayEquals(new byte[] { (byte) 0xFE, 0x01, 0x00, 15, 0x75, 0x31, 0x00, 0x00 },
				java.util.Arrays.copyOf(all, 8));
		byte[] content = java.util.Arrays.copyOfRange(all, 8, all.length);
		assertTrue(BinaryUtil.checkSumForRequestData(content));
		// Changing the content's last byte must break the checksum.
		content[6] = 0;
		assertFalse(BinaryUtil.checkSumForRequestData(content));

		// 15 bytes fit in one 20-byte frame, so one frame carries the whole response.
		BluetoothRequest request = new BluetoothRequest(r.getNextFrame());
		assertFalse(r.hasMoreFrame());
		assertEquals(15, request.getContentLength());
		assertEquals(0x7531, request.getCommandIdInt());
		assertFalse(request.hasMoreFrame());
	}
}
