/*
 * Declares an empty class with no fields or methods.
 */
package com.zalsarel.android.mo.module.device.dfu.scale;

public class DfuSettings {
}
