/*
 * Concrete stub that forwards each CoreMgrInterface call straight to the CoreMgrService that built
 * it, through a weak reference. CoreMgrStub.onTransact calls these methods after unpacking a
 * remote call, and same-process clients call them directly through asInterface. In both cases no
 * argument is checked or changed on the way.
 */
package com.X.android.framework.core.services;

import com.X.android.framework.DeviceEntity;

import java.lang.ref.WeakReference;
import java.util.List;

public final class LocalCoreMgrStub extends CoreMgrStub {

	/**
	 * Weak, so holding this stub, as bound clients do, does not by itself keep the service object
	 * reachable; each method below expects get() to still return the service.
	 */
	private WeakReference serviceRef;

	/**
	 * CoreMgrService's constructor creates this and passes itself.
	 */
	public LocalCoreMgrStub(CoreMgrService service) {
		serviceRef = new WeakReference(service);
	}

	@Override
	public final void startSearch() {
		((CoreMgrService)serviceRef.get()).startSearch();
	}

	@Override
	public final void connect(DeviceEntity device) {
		((CoreMgrService)serviceRef.get()).connect(device);
	}

	@Override
	public final void updateStatus(DeviceEntity device, int state) {
		((CoreMgrService)serviceRef.get()).updateStatus(device, state);
	}

	@Override
	public final void sendMessage(DeviceEntity device, String message) {
		((CoreMgrService)serviceRef.get()).sendMessage(device, message);
	}

	@Override
	public final void cancelSearch() {
		((CoreMgrService)serviceRef.get()).cancelSearch();
	}

	@Override
	public final void disconnect(DeviceEntity device) {
		((CoreMgrService)serviceRef.get()).disconnect(device);
	}

	@Override
	public final void login(DeviceEntity device, String password) {
		((CoreMgrService)serviceRef.get()).login(device, password);
	}

	@Override
	public final int getDeviceState(DeviceEntity device) {
		// Results pass back unchanged, and onTransact then writes them into the reply.
		return ((CoreMgrService)serviceRef.get()).getDeviceState(device);
	}

	@Override
	public final List getDevices() {
		// Hands back the searcher's own list object to a same-process caller; a remote caller gets
		// a copy that the proxy rebuilds from the parcel.
		return ((CoreMgrService)serviceRef.get()).getDevices();
	}

	@Override
	public final int getOnlineCount() {
		return ((CoreMgrService)serviceRef.get()).getOnlineCount();
	}

	@Override
	public final boolean isReconnecting(DeviceEntity device) {
		return ((CoreMgrService)serviceRef.get()).isReconnecting(device);
	}

	@Override
	public final void connectWifi() {
		((CoreMgrService)serviceRef.get()).connectWifi();
	}

	@Override
	public final void clearDevices() {
		((CoreMgrService)serviceRef.get()).clearDevices();
	}

	@Override
	public final void establishAp() {
		((CoreMgrService)serviceRef.get()).establishAp();
	}

	@Override
	public final int getReconnectingCount() {
		return ((CoreMgrService)serviceRef.get()).getReconnectingCount();
	}

	@Override
	public final int getWifiConnectState() {
		return ((CoreMgrService)serviceRef.get()).getWifiConnectState();
	}

	@Override
	public final boolean isSearching() {
		return ((CoreMgrService)serviceRef.get()).isSearching();
	}

	@Override
	public final void disconnectAll() {
		((CoreMgrService)serviceRef.get()).disconnectAll();
	}

	@Override
	public final List getConnectedDevices() {
		return ((CoreMgrService)serviceRef.get()).getConnectedDevices();
	}
}
