/*
 * Shows the visitor screen by placing a VistorFragment into containerLayout of the act_vistor
 * layout; the class is marked deprecated.
 */
package com.zalsarel.android.mo;

import android.support.v4.app.FragmentTransaction;

import com.zalsarel.android.mo.fragment.VistorFragment;
import com.zalsarel.android.mo.framework.BaseActivity;

@Deprecated
public class VistorHomeModeActivity extends BaseActivity {

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_vistor);
	}

	@Override
	protected void onInitilizeView() 
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container, so the container holds only this
		// VistorFragment.
		transaction.replace(R.id.containerLayout, new VistorFragment());
		transaction.commit();
	}
}
