/*
 * Declares an address search plus two shared constants for implementations.
 */
package com.zalsarel.android.mo.dfu.internal.scanner;

public interface BootloaderScanner {

	int ADDRESS_DIFF = 1;

	long TIMEOUT = 5000;

	String searchFor(final String initial_address);

}
