/*
 * Single-method callback that passes a new state integer to onGuide.
 */
package com.zalsarel.android.mo.module.register;

public interface GuideListener {
	public void onGuide(int newState);
}
