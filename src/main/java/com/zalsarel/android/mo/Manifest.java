/*
 * Declares the name of the app's custom JPush message permission.
 */
package com.zalsarel.android.mo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalsarel.android.mo.permission.JPUSH_MESSAGE";
    }
}
