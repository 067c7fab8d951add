package com.X.android.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs listener calls on the looper's thread. Codes: 1 started, 2 failed, 3 completed, 4 found, 5
 * canceled.
 */
final class DeviceSearchHandler extends Handler {
	final DeviceSearchProxy searchProxy;

	public DeviceSearchHandler(DeviceSearchProxy proxy, Looper looper) {
		super(looper);
		this.searchProxy = proxy;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages are dropped while no listener is set, and unknown codes have no effect.
		if (this.searchProxy.mDeviceSearchListener != null)
			switch (msg.what) {
			case 4:
				this.searchProxy.mDeviceSearchListener.onDeviceFound();
				break;
			case 3:
				this.searchProxy.mDeviceSearchListener.onSearchCompleted();
				break;
			case 1:
				this.searchProxy.mDeviceSearchListener.onSearchStarted();
				break;
			case 2:
				this.searchProxy.mDeviceSearchListener.onSearchFailed();
				break;
			case 5:
				Log.d("DeviceSearchProxy",
						"DEVICE_SEARCH_NOTIFY_ID_CANCELED");
				this.searchProxy.mDeviceSearchListener.onSearchCanceled();
			}
	}
}
