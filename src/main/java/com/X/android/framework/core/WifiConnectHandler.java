package com.X.android.framework.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.X.android.minisdk.callback.NetworkUtil;

final class WifiConnectHandler extends Handler {
	final WifiConnectManager owner;

	WifiConnectHandler(WifiConnectManager manager) {
		this.owner = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (NetworkUtil.isWifiConnected(this.owner.context)) {
				this.owner.state = 0;
				// The timeout of this wait is removed, so it cannot end a later wait early.
				this.owner.handler.removeMessages(2);
				Log.d("WifiConnectManager", "Wifi connected");
				this.owner.broadcastAction("com.X.android.framework.core_wifi_is_connected");
			} else {
				// Polls every 500 ms. With the 30000 ms timeout that allows up to 60 checks before
				// message 2 ends the wait.
				this.owner.handler.sendEmptyMessageDelayed(1, 500L);
			}
			break;
		case 2:
			// The timeout does nothing once Wi-Fi is up.
			if (!(NetworkUtil.isWifiConnected(this.owner.context))) {
				// Pending polls are removed, so no success broadcast can follow the failure.
				this.owner.handler.removeMessages(1);
				this.owner.state = 0;
				Log.d("WifiConnectManager", "Wifi connected timeout");
				this.owner.broadcastAction("com.X.android.framework.core_wifi_connect_fail");
			}
		}
	}
}
