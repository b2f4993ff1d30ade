/*
 * Declares an empty class with no fields or methods.
 */
package com.zalsarel.android.mo.module.device.scanner;

public class ScannerModelHandler {
}
