/*
 * Screen contract: launching targets and pushing or popping the screen stack.
 */
package com.zalsarel.android.mo.framework;

import android.os.Bundle;

public interface IBaseScreen {
	public void launchScreen(Class<?> target, Bundle... bd);

	public void addStack();

	public void popStack();
}
