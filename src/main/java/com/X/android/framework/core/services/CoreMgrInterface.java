/*
 * Declares the calls a client makes on the device core service across a Binder boundary. These
 * cover search control, per-device connect, login and messaging, status and count queries, device
 * lists, and Wi-Fi or access-point set-up. CoreMgrProxy implements it on the client side by
 * writing each call into a Parcel. CoreMgrStub implements it on the service side by reading that
 * Parcel back and running the call.
 */
package com.X.android.framework.core.services;

import android.os.IInterface;
import android.os.RemoteException;

import com.X.android.framework.DeviceEntity;

import java.util.List;

public interface CoreMgrInterface extends IInterface {

	public abstract void startSearch() throws RemoteException;

	public abstract void connect(DeviceEntity device) throws RemoteException;

	public abstract void updateStatus(DeviceEntity device, int status) throws RemoteException;

	public abstract void sendMessage(DeviceEntity device, String message) throws RemoteException;

	public abstract void cancelSearch() throws RemoteException;

	public abstract void disconnect(DeviceEntity device) throws RemoteException;

	public abstract void login(DeviceEntity device, String password) throws RemoteException;

	public abstract int getDeviceState(DeviceEntity device) throws RemoteException;

	/**
	 * Raw list; when the call crosses processes, the proxy rebuilds its items as DeviceEntity
	 * objects.
	 */
	public abstract List getDevices() throws RemoteException;

	public abstract int getOnlineCount() throws RemoteException;

	public abstract boolean isReconnecting(DeviceEntity device) throws RemoteException;

	public abstract void connectWifi() throws RemoteException;

	public abstract void clearDevices() throws RemoteException;

	public abstract void establishAp() throws RemoteException;

	public abstract int getReconnectingCount() throws RemoteException;

	public abstract int getWifiConnectState() throws RemoteException;

	public abstract boolean isSearching() throws RemoteException;

	public abstract void disconnectAll() throws RemoteException;

	public abstract List getConnectedDevices() throws RemoteException;
}
