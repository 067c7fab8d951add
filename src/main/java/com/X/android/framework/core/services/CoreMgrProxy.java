/*
 * Client-side marshalling for CoreMgrInterface: each method packs its arguments into a pooled
 * Parcel, sends it through the held IBinder with the transaction code from CoreMgrStub, and
 * unpacks the reply. Every call writes the interface token first and reads the reply's exception
 * header before any result, and recycles both parcels in a finally block. The write order in each
 * method must match the read order in the matching CoreMgrStub.onTransact case, and the result
 * reads must match what that case writes.
 */
package com.X.android.framework.core.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.X.android.framework.DeviceEntity;

import java.util.List;

/**
 * Built by CoreMgrStub.asInterface when queryLocalInterface on the binder yields no
 * CoreMgrInterface; the constructor is package-private, so only code in this package creates one.
 */
final class CoreMgrProxy implements CoreMgrInterface {

	/**
	 * Remote end of every transaction below; also what asBinder hands back.
	 */
	private IBinder remoteBinder;

	CoreMgrProxy(IBinder binder) {
		remoteBinder = binder;
	}

	@Override
	public final void startSearch() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			// The token comes first so CoreMgrStub can check it with enforceInterface before
			// reading anything else.
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			// Flags 0 makes the call synchronous: transact blocks until the stub's onTransact has
			// filled the reply.
			remoteBinder.transact(CoreMgrStub.TRANSACTION_startSearch, data, reply, 0);
			// Reads the header the stub writes with writeNoException; if the service side wrote an
			// exception instead, it is rethrown here in the caller.
			reply.readException();
		} finally {
			// Both parcels go back to the pool even when transact or readException throws, and
			// neither may be touched after recycle.
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final void connect(DeviceEntity device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			// A leading int marks presence: 1 followed by the entity's own fields, or 0 alone for
			// null, which the stub turns back into a null argument.
			if (device != null) {
				data.writeInt(1);
			    device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remoteBinder.transact(CoreMgrStub.TRANSACTION_connect, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}
	
	@Override
	public final void updateStatus(DeviceEntity device, int state) throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try {
		    data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
		    if (device != null) {
			    data.writeInt(1);
			    device.writeToParcel(data, 0);
			} else {
			    data.writeInt(0);
			}
			// The state int goes after the entity, because the stub's updateStatus case reads the
			// entity first and then the int.
			data.writeInt(state);
		    remoteBinder.transact(CoreMgrStub.TRANSACTION_updateStatus, data, reply, 0);
		    reply.readException();
		} finally {
		    reply.recycle();
			data.recycle();
		}
		return;
	}

	@Override
	public final void sendMessage(DeviceEntity device, String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// writeString accepts null, and readString on the stub side hands it back as null.
			data.writeString(message);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_sendMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final IBinder asBinder() {
		// Returns the remote binder, not this proxy, so the object can be passed on as an IBinder.
		return remoteBinder;
	}

	@Override
	public final void cancelSearch() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_cancelSearch, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final void disconnect(DeviceEntity device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remoteBinder.transact(CoreMgrStub.TRANSACTION_disconnect, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final void login(DeviceEntity device, String password) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// The password travels as a plain string after the entity, in the order the stub's
			// login case reads them.
			data.writeString(password);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_login, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final int getDeviceState(DeviceEntity device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			if (device != null) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remoteBinder.transact(CoreMgrStub.TRANSACTION_getDeviceState, data, reply, 0);
			reply.readException();
			// The value is read before the finally block runs, so the reply is still valid when
			// readInt executes.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final List getDevices() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_getDevices, data, reply, 0);
			reply.readException();
			// Rebuilds each item with DeviceEntity.CREATOR into a new ArrayList owned by the
			// caller, or yields null if the stub wrote a null list.
			return reply.createTypedArrayList(DeviceEntity.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getOnlineCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			// No arguments besides the token; the single int the stub writes after the exception
			// header is the count.
			remoteBinder.transact(CoreMgrStub.TRANSACTION_getOnlineCount, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isReconnecting(DeviceEntity device) throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try {
		    data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
		    if (device != null) {
			    data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remoteBinder.transact(CoreMgrStub.TRANSACTION_isReconnecting, data, reply, 0);
			reply.readException();
			// The stub encodes the boolean as 1 or 0, and any nonzero value counts as true, so 1
			// gives true and 0 gives false.
			int code = reply.readInt();
			return code != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void connectWifi() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_connectWifi, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final void clearDevices() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_clearDevices, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final void establishAp() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_establishAp, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return;
	}

	@Override
	public final int getReconnectingCount() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try {
		    data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_getReconnectingCount, data, reply, 0);
			reply.readException();
			int ret = reply.readInt();
			return ret;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getWifiConnectState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
			remoteBinder.transact(CoreMgrStub.TRANSACTION_getWifiConnectState, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isSearching() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try {
	    	data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
	        remoteBinder.transact(CoreMgrStub.TRANSACTION_isSearching, data, reply, 0);
	        reply.readException();
	        return reply.readInt() != 0;
	    } finally {
	        reply.recycle();
	        data.recycle();
	    }
	}

	@Override
	public final void disconnectAll() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try {
	    	data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
	    	remoteBinder.transact(CoreMgrStub.TRANSACTION_disconnectAll, data, reply, 0);
	    	reply.readException();
	    } finally {
	    	reply.recycle();
	    	data.recycle();
	    }
	    return;
	}

	@Override
	public final List getConnectedDevices() throws RemoteException {
	    Parcel data = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try {
	        data.writeInterfaceToken(CoreMgrStub.DESCRIPTOR);
	        remoteBinder.transact(CoreMgrStub.TRANSACTION_getConnectedDevices, data, reply, 0);
	        reply.readException();
	        // Same decoding as getDevices, against the stub's getConnectedDevices case.
	        return reply.createTypedArrayList(DeviceEntity.CREATOR);
	    } finally {
	        reply.recycle();
	        data.recycle();
	    }
	}
}
