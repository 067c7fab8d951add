/*
 * Callbacks for the stages of a device search; found devices are not passed as arguments.
 */
package com.X.android.framework;

public abstract interface DeviceSearchListener {
	public abstract void onSearchStarted();

	public abstract void onDeviceFound();

	public abstract void onSearchFailed();

	public abstract void onSearchCompleted();

	public abstract void onSearchCanceled();
}
