/*
 * Single-method callback that reports a state integer through changed.
 */
package com.zalsarel.android.mo.module.register;

public interface StateChangedListener {
	public void changed(int state);
}
