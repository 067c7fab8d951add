/*
 * Service-side half of the Binder protocol for CoreMgrInterface. onTransact reads the call code,
 * checks the interface token, and rebuilds arguments from the incoming Parcel in the order
 * CoreMgrProxy wrote them. It then calls the abstract interface method that a subclass such as
 * LocalCoreMgrStub supplies, and writes a no-exception header followed by any result. asInterface
 * is the client's entry point: it returns the stub itself when caller and service share a process,
 * and wraps the binder in a CoreMgrProxy otherwise.
 */
package com.X.android.framework.core.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.X.android.framework.DeviceEntity;

import java.util.List;

public abstract class CoreMgrStub extends Binder implements CoreMgrInterface {

	/**
	 * Every proxy call writes this token and every case checks it; it also answers
	 * INTERFACE_TRANSACTION and keys attachInterface, so all three uses must stay equal.
	 */
	static final String DESCRIPTOR = "com.X.android.framework.core.services.ICoreMgr";

	// Binder transaction codes shared with CoreMgrProxy
	static final int TRANSACTION_startSearch = 1;
	/**
	 * Each code must be unique and must match the one CoreMgrProxy sends for the same method, or a
	 * call runs the wrong case.
	 */
	static final int TRANSACTION_cancelSearch = 2;
	static final int TRANSACTION_getDevices = 3;
	static final int TRANSACTION_connect = 4;
	static final int TRANSACTION_disconnect = 5;
	static final int TRANSACTION_sendMessage = 6;
	static final int TRANSACTION_login = 7;
	static final int TRANSACTION_getOnlineCount = 8;
	static final int TRANSACTION_connectWifi = 9;
	static final int TRANSACTION_establishAp = 10;
	static final int TRANSACTION_getWifiConnectState = 11;
	static final int TRANSACTION_clearDevices = 12;
	static final int TRANSACTION_getDeviceState = 13;
	static final int TRANSACTION_updateStatus = 14;
	static final int TRANSACTION_isReconnecting = 15;
	static final int TRANSACTION_getReconnectingCount = 16;
	static final int TRANSACTION_isSearching = 17;
	static final int TRANSACTION_disconnectAll = 18;
	static final int TRANSACTION_getConnectedDevices = 19;

	public CoreMgrStub() {
		// Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
		// find it from the same process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Example: in the service's own process queryLocalInterface returns this stub, so calls run
	 * directly with no Parcel. From another process it returns null and a CoreMgrProxy is built
	 * around the binder. A null binder gives null.
	 */
	public static CoreMgrInterface asInterface(IBinder obj) {
		CoreMgrInterface in = null;
		if (obj == null) {
			in = null;
		} else {
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof CoreMgrInterface)
				in = (CoreMgrInterface)iin;
			else
				in = new CoreMgrProxy(obj);
		}

		return in;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes not listed below fall through to Binder.onTransact after the switch.
		switch (code) {

			case IBinder.INTERFACE_TRANSACTION: {
			    // Answers the framework's descriptor query with no token check and no exception
			    // header.
			    reply.writeString(DESCRIPTOR);
			    return true;
			}

			case TRANSACTION_startSearch: {
			    // enforceInterface throws SecurityException if the token differs from DESCRIPTOR,
			    // so no argument is read from a mismatched call.
			    data.enforceInterface(DESCRIPTOR);
			    startSearch();
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_cancelSearch: {
			    data.enforceInterface(DESCRIPTOR);
			    cancelSearch();
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_getDevices: {
			    data.enforceInterface(DESCRIPTOR);
			    List result = getDevices();
			    reply.writeNoException();
			    // The list follows the exception header, matching the proxy's readException then
			    // createTypedArrayList; a null list is written as a null marker.
			    reply.writeTypedList(result);
			    return true;
			}

			case TRANSACTION_connect: {
			    data.enforceInterface(DESCRIPTOR);
			    DeviceEntity devEnt0;
			    // A nonzero flag means an entity follows and is rebuilt with CREATOR; 0 means the
			    // proxy sent null, which is passed on as null.
			    if (data.readInt() != 0) {
			        devEnt0 = (DeviceEntity) DeviceEntity.CREATOR.createFromParcel(data);
			    } else {
					devEnt0 = null;
			    }

			    connect(devEnt0);
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_disconnect: {
			    data.enforceInterface(DESCRIPTOR);
			    DeviceEntity devEnt0;
			    if (data.readInt() != 0) {
			        devEnt0 = (DeviceEntity) DeviceEntity.CREATOR.createFromParcel(data);
			    } else {
				devEnt0 = null;
			    }

			    disconnect(devEnt0);
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_sendMessage: {
			    data.enforceInterface(DESCRIPTOR);
			    DeviceEntity devEnt0;
			    if (data.readInt() != 0) {
			        devEnt0 = (DeviceEntity) DeviceEntity.CREATOR.createFromParcel(data);
			    } else {
			        devEnt0 = null;
			    }

			    // Read order is the entity, then the string, matching CoreMgrProxy.sendMessage.
			    sendMessage(devEnt0, data.readString());
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_login: {
			    data.enforceInterface(DESCRIPTOR);
			    DeviceEntity devEnt0;
			    if (data.readInt() != 0) {
					devEnt0 = (DeviceEntity) DeviceEntity.CREATOR.createFromParcel(data);
			    } else {
			    	devEnt0 = null;
			    }
			    login(devEnt0, data.readString());
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_getOnlineCount: {
				data.enforceInterface(DESCRIPTOR);
				int count = getOnlineCount();
				reply.writeNoException();
				reply.writeInt(count);
				return true;
			}
			
			case TRANSACTION_connectWifi: {
				data.enforceInterface(DESCRIPTOR);
				connectWifi();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_establishAp: {
				data.enforceInterface(DESCRIPTOR);
				this.establishAp();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getWifiConnectState: {
				data.enforceInterface(DESCRIPTOR);
				int state = getWifiConnectState();
				reply.writeNoException();
				reply.writeInt(state);
				return true;
			}

			case TRANSACTION_clearDevices: {
				data.enforceInterface(DESCRIPTOR);
				clearDevices();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getDeviceState: {
				data.enforceInterface(DESCRIPTOR);
				DeviceEntity devEnt0;
				if (data.readInt() != 0)
					devEnt0 = (DeviceEntity) DeviceEntity.CREATOR.createFromParcel(data);
				else
					devEnt0 = null;
				int state = getDeviceState(devEnt0);
				reply.writeNoException();
				reply.writeInt(state);
				return true;
			}

			case TRANSACTION_updateStatus: {
			    data.enforceInterface(DESCRIPTOR);
			    DeviceEntity devEnt0;
			    if (data.readInt() != 0)
			        devEnt0 = (DeviceEntity) DeviceEntity.CREATOR.createFromParcel(data);
			    else
			        devEnt0 = null;

			    // The int is read after the entity, in the order CoreMgrProxy.updateStatus wrote
			    // them.
			    updateStatus(devEnt0, data.readInt());
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_isReconnecting: {
			    data.enforceInterface(DESCRIPTOR);
			    DeviceEntity devEnt0;

			    if (data.readInt() != 0)
			        devEnt0 = (DeviceEntity) DeviceEntity.CREATOR.createFromParcel(data);
			    else
			        devEnt0 = null;

			    boolean isReconnecting = isReconnecting(devEnt0);
			    reply.writeNoException();
			    // The boolean crosses as 1 or 0, and the proxy treats any nonzero value as true.
			    reply.writeInt(isReconnecting ? 1 : 0);
			    return true;
			}

			case TRANSACTION_getReconnectingCount: {
			    data.enforceInterface(DESCRIPTOR);
			    int size = getReconnectingCount();
			    reply.writeNoException();
			    reply.writeInt(size);
			    return true;
			}

			case TRANSACTION_isSearching: {
			    data.enforceInterface(DESCRIPTOR);
			    boolean searching = isSearching();
			    reply.writeNoException();
			    reply.writeInt(searching ? 1 : 0);
			    return true;
			}

			case TRANSACTION_disconnectAll: {
			    data.enforceInterface(DESCRIPTOR);
			    disconnectAll();
			    reply.writeNoException();
			    return true;
			}

			case TRANSACTION_getConnectedDevices: {
			    data.enforceInterface(DESCRIPTOR);
			    List connectedDevices = getConnectedDevices();
				reply.writeNoException();
			    reply.writeTypedList(connectedDevices);
			    return true;
			}
		}

		return super.onTransact(code, data, reply, flags);
	}

}
