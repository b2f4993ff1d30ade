/*
 * Broadcast receiver that passes connectivity changes to one optional listener. No active network
 * is reported as lost, and any active network as connected. Broadcasts are dropped while no
 * listener is set.
 */
package com.zalsarel.android.mo.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateReceiver extends BroadcastReceiver {

	private NetWorkChangeListener netWorkChangeListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (netWorkChangeListener != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// Null active network info means no network. Any non-null info counts as connected,
			// whatever its state.
			if (activeNetInfo == null) {
				netWorkChangeListener.onNetWorkConnectionLost();
			} else {
				netWorkChangeListener.onNetWorkConnected();
			}
		}
	}

	public void setNetWorkChangeListener(
			NetWorkChangeListener netWorkChangeListener) {
		this.netWorkChangeListener = netWorkChangeListener;
	}

	public NetWorkChangeListener getNetWorkChangeListener() {
		return netWorkChangeListener;
	}

	public interface NetWorkChangeListener {

		void onNetWorkConnected();

		void onNetWorkConnectionLost();
	}

}
