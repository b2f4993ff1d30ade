package com.zalsarel.android.mo.framework;

/**
 * Foreground/background changes of the application.
 */
public class Foreground {

	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}
}
