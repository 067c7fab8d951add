/*
 * Listens for the four Wi-Fi outcome broadcasts and passes them to one WifiConnectListener through
 * WifiStateReceiver.
 */
package com.X.android.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class WifiStateMonitor {
	WifiConnectListener listener;
	private BroadcastReceiver receiver = new WifiStateReceiver(this);
	private Context context;

	public WifiStateMonitor(Context paramContext) {
		this.context = paramContext;
	}

	/**
	 * Call only after register, since Context.unregisterReceiver throws for a receiver that is not
	 * registered; clearing the listener makes any later delivery a no-op.
	 */
	public final void unregister() {
		this.context.unregisterReceiver(this.receiver);
		this.listener = null;
	}

	public final void register(WifiConnectListener paramWifiConnectListener) {
		// The listener is set before registration so the first delivered broadcast already has a
		// target.
		this.listener = paramWifiConnectListener;
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.X.android.framework.core_wifi_is_connected");
		localIntentFilter.addAction("com.X.android.framework.core_wifi_connect_fail");
		localIntentFilter.addAction("com.X.android.framework.core_wifi_ap_established");
		localIntentFilter.addAction("com.X.android.framework.core_wifi_ap_establish_fail");
		this.context.registerReceiver(this.receiver, localIntentFilter);
	}
}
