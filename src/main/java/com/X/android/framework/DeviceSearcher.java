/*
 * Holds at most one DeviceSearchProxy at a time and exposes its search state and found devices,
 * while events reach the app as broadcasts through DeviceSearchCallback. Each start tears down the
 * previous proxy and builds a new one, so getDevices then reads the new proxy's list.
 */
package com.X.android.framework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.X.android.minisdk.callback.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class DeviceSearcher {
	private final DeviceSearchListener listener = new DeviceSearchCallback(this);
	private DeviceSearchProxy deviceSearch;
	Context context;

	public DeviceSearcher(Context ctx) {
		this.context = ctx;
	}

	public final void startSearch() {
		// The old proxy is cancelled, detached from the listener and released before a new one
		// starts.
		stopSearch();
		release();
		Log.d("DeviceManger", "DeviceId:" + DeviceInfo.getDeviceId(this.context) + " brand:" + Build.BRAND);
		this.deviceSearch = new DeviceSearchProxy(DeviceInfo.getDeviceId(this.context), Build.BRAND);
		this.deviceSearch.setDeviceSearchListener(this.listener);
		this.deviceSearch.start();
	}

	public final void stopSearch() {
		if (this.deviceSearch != null)
			this.deviceSearch.cancel();
	}

	public final void release() {
		if (this.deviceSearch != null) {
			this.deviceSearch.cancel();
			this.deviceSearch.setDeviceSearchListener(null);
			this.deviceSearch.release();
			this.deviceSearch = null;
		}
	}

	/**
	 * Before startSearch or after release there is no proxy, and a new empty list is returned.
	 */
	public final List getDevices() {
		if (this.deviceSearch != null) {
			return this.deviceSearch.getDeviceEntityList();
		}
		return new ArrayList();
	}

	public final void clearDevices() {
		if (this.deviceSearch != null)
			this.deviceSearch.clearDeviceEntityList();
	}

	public final boolean isSearching() {
		if (this.deviceSearch != null)
			return this.deviceSearch.isSearching();
		return false;
	}

}
