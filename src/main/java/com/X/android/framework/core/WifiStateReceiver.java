/*
 * Dispatches each of the four Wi-Fi broadcast actions registered by WifiStateMonitor to the
 * matching method of that monitor's current listener.
 */
package com.X.android.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiStateReceiver extends BroadcastReceiver {
	final WifiStateMonitor owner;

	WifiStateReceiver(WifiStateMonitor manager) {
		this.owner = manager;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent) {
		// After WifiStateMonitor.unregister the listener is null, so any broadcast arriving then
		// is ignored; an action outside the four matches no branch.
		if (owner.listener != null) {
			if (paramIntent.getAction().equals("com.X.android.framework.core_wifi_is_connected")) {
				this.owner.listener.onWifiConnected();
			} else if (paramIntent.getAction().equals("com.X.android.framework.core_wifi_connect_fail")) {
				this.owner.listener.onWifiConnectFail();
			} else if (paramIntent.getAction().equals("com.X.android.framework.core_wifi_ap_established")) {
				this.owner.listener.onApEstablished();
			} else if (paramIntent.getAction().equals("com.X.android.framework.core_wifi_ap_establish_fail")) {
				this.owner.listener.onApEstablishFail();
			}	    		
		}
	}
}
