/*
 * Waits for a Wi-Fi connection or brings up an access point, reporting each outcome only as a
 * broadcast. state is 1 during a Wi-Fi wait and 2 after an AP toggle is requested;
 * WifiConnectHandler or WifiApCallback reset it to 0.
 */
package com.X.android.framework.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.X.android.minisdk.callback.NetworkUtil;
import com.X.android.minisdk.callback.WifiApManager;

public final class WifiConnectManager {
	private WifiApManager ap;
	Context context;
	Handler handler = new WifiConnectHandler(this);
	int state = 0;

	public WifiConnectManager(Context paramContext) {
		this.context = paramContext;
	}

	final void broadcastAction(String paramString) {
		Intent localIntent = new Intent(paramString);
		this.context.sendBroadcast(localIntent);
	}

	public final void connectWifi() {
		if (NetworkUtil.isWifiConnected(this.context)) {
			broadcastAction("com.X.android.framework.core_wifi_is_connected");
		} else {
			this.state = 1;
			Log.d("WifiConnectManager", "to connect wifi");
			this.handler.sendEmptyMessage(1);
			// Message 1 polls now and then every 500 ms; message 2 fails the wait after 30 s if
			// Wi-Fi is still down.
			this.handler.sendEmptyMessageDelayed(2, 30000L);
		}
	}

	public final void establishAp() {
		if (this.ap == null)
			this.ap = new WifiApManager(this.context, new WifiApCallback(this));
		// If the access point is already enabled, nothing is toggled and no broadcast follows.
		if (this.ap.getWifiApState() != WifiApManager.STATE_ENABLED) {
			this.state = 2;
			Log.d("WifiConnectManager", "WifiAP tp established");
			this.ap.toggleWifiAp();
		}
	}

	public final int getState() {
		return this.state;
	}
}
