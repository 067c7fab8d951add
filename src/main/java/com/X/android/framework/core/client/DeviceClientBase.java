/*
 * Shared plumbing for the device clients: each instance holds one listener and one broadcast
 * receiver that hands intents to the subclass's dispatch. It can also hold a binding to the core
 * service that fills the service field. register must come before any remote call, and unregister
 * with the same listener object undoes both the receiver and the binding.
 */
package com.X.android.framework.core.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.util.Log;

import com.X.android.framework.core.services.CoreMgrInterface;
import com.X.android.framework.core.services.CoreMgrService;

public abstract class DeviceClientBase {
	protected Context context = null;
	Object listener = null;
	protected CoreMgrInterface service = null;
	private ServiceConnection connection = null;
	private BroadcastReceiver receiver = new ClientReceiver(this);

	public DeviceClientBase(Context paramContext) {
		this.context = paramContext;
	}

	abstract void dispatch(Object paramObject, Intent paramIntent);

	protected final void register(Object listener, IntentFilter filter) {

		if (listener == null || filter == null) {
			Log.e("DeviceMgrClientBase",
					"The pointer of listener is null");
			return;
		}

		// Only one listener per client: a second register is ignored rather than replacing the
		// first, so unregister must come before switching listeners.
		if (this.listener != null) {
			Log.e("DeviceMgrClientBase",
					"The listener already is registered");
			return;
		}
		// Set before the receiver is registered, so the first broadcast that gets through already
		// finds a listener to dispatch to.
		this.listener = listener;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(this.receiver, filter);
		}

		// Listeners that track the service lifecycle also get bound to the core service
		if (listener instanceof ServiceListener) {
			 Intent intent = new Intent(context, CoreMgrService.class);
			 if (null == connection)
		        connection = new ClientServiceConnection(this);
		        
		     // Flags 0 leave out BIND_AUTO_CREATE, so the connection callback only comes while the
		     // service is running for some other reason.
		     context.bindService(intent, connection, 0);
		}
	}

	public void unregister(Object listener) {

		if (listener == null) {
			Log.e("DeviceMgrClientBase",
					"The pointer of listener is null");
			return;
		}

		// This is an identity comparison, so an equal but different object is rejected.
		if (listener != this.listener) {
			Log.e("DeviceMgrClientBase",
					"The listener not existed");
			return;
		}

		context.unregisterReceiver(this.receiver);

		if (listener instanceof ServiceListener) {
			context.unbindService(this.connection);
		}
		this.listener = null;
		// Cleared here because unbindService does not trigger onServiceDisconnected.
		this.service = null;
	}

	public final CoreMgrInterface getService() {
		return this.service;
	}
}
