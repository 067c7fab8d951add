/*
 * Client for device search: start, cancel and query calls go to the bound core service. Progress
 * comes back as broadcasts that registerListener subscribes to and dispatch maps to
 * DeviceSearchListener callbacks. Those callbacks carry no data, so a listener reads the found
 * devices with getDevices.
 */
package com.X.android.framework.core.client;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.X.android.framework.DeviceSearchListener;

import java.util.List;

public final class DeviceSearchClient extends DeviceClientBase {
	public DeviceSearchClient(Context paramContext) {
		super(paramContext);
	}

	/**
	 * Returns null, not an empty list, when the remote call fails.
	 */
	public final List getDevices() {
		try {
			List localList = this.service.getDevices();
			return localList;
		} catch (RemoteException localRemoteException) {
			localRemoteException.printStackTrace();
		}
		return null;
	}

	public final void cancelSearch()
	{
		try
		{
			service.cancelSearch();
		}
		catch (RemoteException localRemoteException)
		{
			localRemoteException.printStackTrace();
		}
	}

	@Override
	final void dispatch(Object paramObject, Intent paramIntent)
	{
		DeviceSearchListener localDeviceSearchListener = 
				(DeviceSearchListener)paramObject;
		String str = paramIntent.getAction();
		// The five branches match the five actions registered in registerListener; any other
		// action is ignored.
		if (str.equals("com.X.android.framework.device_search_started")){
			localDeviceSearchListener.onSearchStarted();
		} else if (str.equals("com.X.android.framework.device_found")){
			localDeviceSearchListener.onDeviceFound();
		} else if (str.equals("com.X.android.framework.device_search_fail")){
			localDeviceSearchListener.onSearchFailed();
		} else if (str.equals("com.X.android.framework.device_search_completed")){
			localDeviceSearchListener.onSearchCompleted();
		} else if (str.equals("com.X.android.framework.device_search_canceled")){
			localDeviceSearchListener.onSearchCanceled();
		}
	}

	public final boolean isSearching()
	{
		try
		{
			boolean bool = this.service.isSearching();
			return bool;
		}
		catch (RemoteException localRemoteException)
		{
			localRemoteException.printStackTrace();
		}
		// Returns false when the remote call fails.
		return false;
	}

	public final void registerListener(Object paramObject)
	{
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.X.android.framework.device_search_started");
		localIntentFilter.addAction("com.X.android.framework.device_found");
		localIntentFilter.addAction("com.X.android.framework.device_search_fail");
		localIntentFilter.addAction("com.X.android.framework.device_search_completed");
		localIntentFilter.addAction("com.X.android.framework.device_search_canceled");
		super.register(paramObject, localIntentFilter);
	}

	public final void startSearch()
	{
		try
		{
			// Catches any Exception rather than only RemoteException, so every failure here is
			// printed and swallowed, including a service that is not set yet.
			service.startSearch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void unregister(Object paramObject)
	{
		super.unregister(paramObject);
	}
}
