/*
 * Reports the outcome of the access point toggle requested by WifiConnectManager.establishAp: both
 * outcomes reset the manager's state to 0 and broadcast success or failure, which WifiStateMonitor
 * turns into listener calls.
 */
package com.X.android.framework.core;

import android.util.Log;

import com.X.android.minisdk.callback.TaskCallback;

final class WifiApCallback implements TaskCallback {
	final WifiConnectManager owner;

	WifiApCallback(WifiConnectManager manager) {
		this.owner = manager;
	}

	@Override
	public final void onSuccess() {
		this.owner.state = 0;
		Log.d("WifiConnectManager", "WifiAP established");
		this.owner
				.broadcastAction("com.X.android.framework.core_wifi_ap_established");
	}

	@Override
	public final void onFailure() {
		this.owner.state = 0;
		Log.d("WifiConnectManager", "WifiAP establish fail");
		this.owner
				.broadcastAction("com.X.android.framework.core_wifi_ap_establish_fail");
	}
}
