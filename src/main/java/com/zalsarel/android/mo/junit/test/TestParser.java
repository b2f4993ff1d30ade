/*
 * Instrumentation tests for formatting and parsing helpers. They run BinaryUtil on a hex string
 * and TextUtil.getDoubleFormat on a whole and a fractional double. They also run
 * ResourceReader.trans on a string resource with one argument and match the JDK time zone list
 * against TimeZoneController. Results go to stdout or stderr, and none is asserted.
 */
package com.zalsarel.android.mo.junit.test;

import android.test.AndroidTestCase;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOBaseZone;
import com.zalsarel.android.mo.repository.db.builtin.TimeZoneController;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;

import java.util.TimeZone;

public class TestParser extends AndroidTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testParserIsLastHistoryFromAscIIData() {
        String ascii = "C3FE001A6D558BB0CB0000000000000000014935";
        // The result is discarded, so this only shows that parsing does not throw.
        BinaryUtil.parserIsLastHistoryFromAscIIData(ascii);
    }

    public void testParserNuberFmt() {
        // 65d here and 47.75 in testDoubleFmt give a whole value and a value with two decimals, so
        // the printed output shows how getDoubleFormat treats each.
        Double d = 65d;
        String s = TextUtil.getDoubleFormat(d);
        System.err.println("formatted result: " + s);
    }

    public void testFormatArgs() {
        // "50" is the single format argument substituted into the resource string.
        String rst = ResourceReader.trans(R.string.device_dfu_hex_uploading, "50");
        System.err.println("formatted result: " + rst);
    }

    public void testDoubleFmt() {
        double value = 47.75;
        String result = TextUtil.getDoubleFormat(value);
        System.err.println(result);
    }

    public void testLocaleList() {
        String[] availableIDs = TimeZone.getAvailableIDs();
        for (String timezone : availableIDs) {
            System.out.println(timezone);
            TimeZone timeZone2 = TimeZone.getTimeZone(timezone);
            // getRawOffset is in milliseconds and ignores daylight saving, and getDisplayName uses
            // the default locale.
            System.err.println("dspName: " + timeZone2.getDisplayName() + ", offset: " + timeZone2.getRawOffset() + ", toString: " + timeZone2.toString());
        }
    }

    public void testDefaultTimeZone() {
        String zoneId = TimeZone.getDefault().getID();
        // The device's default zone id is looked up in the app's table, and the null check skips
        // the print when the lookup finds nothing.
        DTOBaseZone timezone = TimeZoneController.queryTimezoneById(zoneId);
        if (timezone != null) {
            String timeZoneCity = timezone.getTimeZoneCity();
            System.err.println("timeZoneCity = " + timeZoneCity);
        }

    }
}
