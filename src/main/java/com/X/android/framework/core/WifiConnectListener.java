/*
 * Receives the four Wi-Fi outcomes that WifiStateReceiver decodes from WifiConnectManager
 * broadcasts.
 */
package com.X.android.framework.core;

public abstract interface WifiConnectListener {
	public abstract void onWifiConnected();

	public abstract void onWifiConnectFail();

	public abstract void onApEstablished();

	public abstract void onApEstablishFail();
}
