/*
 * Supplies a fixed pair of device MAC address strings for tests; each call builds a new list, so
 * callers may modify it freely.
 */
package com.zalsarel.android.mo.junit.test;

import java.util.ArrayList;
import java.util.List;

public class TestHelper {

    public static List<String> getTestDeviceMacAddresses() {
        List<String> list = new ArrayList<String>();
        list.add("EC:F6:0F:70:66:35");
        list.add("EF:CC:D7:EC:E9:5F");
        return list;
    }

}
