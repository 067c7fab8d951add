/*
 * Forwards each device search event as an app broadcast with its own action and no extras, sent
 * through the owning DeviceSearcher's context; the found devices themselves are read through
 * DeviceSearcher.getDevices.
 */
package com.X.android.framework;

import android.content.Intent;

final class DeviceSearchCallback implements DeviceSearchListener {
	final DeviceSearcher owner;

	DeviceSearchCallback(DeviceSearcher manager) {
		this.owner = manager;
	}


	@Override
	public final void onSearchStarted() {
		Intent localIntent = new Intent("com.X.android.framework.device_search_started");
		this.owner.context.sendBroadcast(localIntent);
	}


	@Override
	public final void onDeviceFound() {
		// No device data travels with this broadcast.
		Intent localIntent = new Intent("com.X.android.framework.device_found");
		this.owner.context.sendBroadcast(localIntent);
	}


	@Override
	public final void onSearchFailed() {
		Intent localIntent = new Intent("com.X.android.framework.device_search_fail");
		this.owner.context.sendBroadcast(localIntent);
	}


	@Override
	public final void onSearchCompleted() {
		Intent localIntent = new Intent("com.X.android.framework.device_search_completed");
		this.owner.context.sendBroadcast(localIntent);
	}


	@Override
	public final void onSearchCanceled() {
		Intent localIntent = new Intent("com.X.android.framework.device_search_canceled");
		this.owner.context.sendBroadcast(localIntent);
	}
}
