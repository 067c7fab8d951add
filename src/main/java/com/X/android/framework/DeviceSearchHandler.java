/*
 * Maps the DeviceSearchProxy notification codes carried in Message.what to the matching
 * DeviceSearchListener method.
 */
package com.X.android.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs listener calls on the looper's thread.
 */
final class DeviceSearchHandler extends Handler {
	final DeviceSearchProxy searchProxy;

	public DeviceSearchHandler(DeviceSearchProxy proxy, Looper looper) {
		super(looper);
		this.searchProxy = proxy;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The listener is read when each message is handled, not when it was posted, so a message
		// handled while it is null is dropped; unknown codes are ignored as well.
		if (this.searchProxy.mDeviceSearchListener != null)
			switch (msg.what) {
			case DeviceSearchProxy.DEVICE_SEARCH_NOTIFY_ID_NEW_DEVICE_FOUND:
				this.searchProxy.mDeviceSearchListener.onDeviceFound();
				break;
			case DeviceSearchProxy.DEVICE_SEARCH_NOTIFY_ID_SEARCH_COMPLETED:
				this.searchProxy.mDeviceSearchListener.onSearchCompleted();
				break;
			case DeviceSearchProxy.DEVICE_SEARCH_NOTIFY_ID_SEARCH_STARTED:
				this.searchProxy.mDeviceSearchListener.onSearchStarted();
				break;
			case DeviceSearchProxy.DEVICE_SEARCH_NOTIFY_ID_SEARCH_FAILED:
				this.searchProxy.mDeviceSearchListener.onSearchFailed();
				break;
			case DeviceSearchProxy.DEVICE_SEARCH_NOTIFY_ID_CANCELED:
				Log.d("DeviceSearchProxy",
						"DEVICE_SEARCH_NOTIFY_ID_CANCELED");
				// Cancellation is logged before the listener hears of it.
				this.searchProxy.mDeviceSearchListener.onSearchCanceled();
			}
	}
}
